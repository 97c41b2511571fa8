package com.talnerel;

import android.text.PrecomputedText;

import java.util.ArrayList;

/**
 * What PageLoadTask found for one LoadRequest: the items of a list with their page numbers
 * (listIds: 0 the one before, 1 the item itself, 2 the one after) and the current item's
 * precomputed text, or, for a single record, the record and the head item.
 */
public final class LoadResult2 {
    public String databasePath;
    public int noteId;
    public ArrayList<Integer> listIds;
    public ArrayList<ListItem> listItems;
    public CacheRecord2[] records;
    public ListItem[] headItem;
    public PrecomputedText precomputedText;
}
