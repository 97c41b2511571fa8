package com.talnerel;

/**
 * The selected row of a list page: its item and position.
 */
public final class ItemSelection {
    public ListItem item;
    public int position;
}
