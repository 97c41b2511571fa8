/*
 * A ListItem with an extra mutable label; the constructor passes every argument to ListItem.
 */
package com.talnerel;

public final class LabeledNote extends ListItem {
    public String label;
    public LabeledNote(int kind, int flags, long date1, int radius, long loc_timestamp, long id, String text) {
        super(kind, flags, date1, radius, loc_timestamp, id, text);
    }
}
