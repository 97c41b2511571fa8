/*
 * Contract for an object that holds an item, a mode, a size, a count, a type, a position and
 * identified listeners.
 */
package com.talnerel;

public interface SelectionHost {

    void setItem(Object item);

    int size();

    void setMode(int mode);

    void clear();

    int count();

    void addListener(IdentifiedListener listener);

    int getType();

    int getPosition();

    void removeListener(IdentifiedListener listener);

}
