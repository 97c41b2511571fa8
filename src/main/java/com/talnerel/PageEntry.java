package com.talnerel;

import android.net.Uri;

/**
 * One attachment to store as a blob: the plurals id for the summary, the type code, the item
 * (or listId when there is none), the database, the source (text path or uri), its size in bytes
 * and its name. flags 4 asks for the new id, 8 also for a rule under target.
 */
public final class PageEntry {
    public int pluralsRes;
    public int kind;
    public ListItem item;
    public int listId;
    public String dbName;
    public String text;
    public long size;
    public String name;
    public int flags;
    public int target;
    public String label;
    public Uri uri;

    public PageEntry() {
    }

    public PageEntry(int pluralsRes, int kind, ListItem item, int listId, String dbName, String text, long size, String name) {
        this.pluralsRes = pluralsRes;
        this.kind = kind;
        this.item = item;
        this.listId = listId;
        this.dbName = dbName;
        this.text = text;
        this.size = size;
        this.name = name;
    }
}
