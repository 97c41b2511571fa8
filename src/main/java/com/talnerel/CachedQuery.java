package com.talnerel;

/**
 * The last attachment query of a note page (ComplexNoteFragment.loadCachedNotes): page, the
 * database handle it was read from, and the rows (null when there were none).
 */
public final class CachedQuery {

    public int pageId;
    public long databaseId;
    public Object result;

    public CachedQuery(int ignored) {
    }
}
