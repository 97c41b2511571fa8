/*
 * ListItem that adds a title and a slot number; all seven constructor values go to ListItem
 * unchanged.
 */
package com.talnerel;

public final class NoteItem extends ListItem {

    public String title;

    public int slot;

    public NoteItem(int id, int state, long mtime, int position, long utc, long revision, String body) {
        super(id, state, mtime, position, utc, revision, body);
    }
}
