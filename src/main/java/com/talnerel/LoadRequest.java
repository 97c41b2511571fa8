package com.talnerel;

import android.text.PrecomputedText;

/**
 * What PageLoadTask loads: from the database file databasePath, the item listId with its
 * neighbours, or, when noteId is not -1, the single record noteId. textParams, when set, lets
 * the task precompute the text of the current item.
 */
public final class LoadRequest {
    public String databasePath;
    public int listId;
    public int noteId;
    public PrecomputedText.Params textParams;
}
