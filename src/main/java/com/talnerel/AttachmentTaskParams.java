package com.talnerel;

import java.util.ArrayList;

/**
 * Several picked uris to attach: the plurals id for the summary, the item (or the page id in
 * listId when there is none), the database name and the uris.
 */
public final class AttachmentTaskParams {
    public final int pluralsRes;
    public final ListItem item;
    public final int listId;
    public final String dbName;
    public final ArrayList uris;

    public AttachmentTaskParams(int pluralsRes, ListItem item, int listId, String dbName, ArrayList uris) {
        this.pluralsRes = pluralsRes;
        this.item = item;
        this.listId = listId;
        this.dbName = dbName;
        this.uris = uris;
    }
}
