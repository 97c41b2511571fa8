/*
 * Listener contract: an integer id plus result and event callbacks.
 */
package com.talnerel;

public interface IdentifiedListener {
    int getId();

    void onResult(Object source, Integer value);

    void onEvent(Object source, Object data);
}
