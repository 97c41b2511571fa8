/*
 * Mutable holder of a key, an index, an offset and a ListItem sorter.
 */
package com.talnerel;

public final class SelectionState {
    public int offset;
    public String key;
    public ListItem sorter;
    public int index;
}
