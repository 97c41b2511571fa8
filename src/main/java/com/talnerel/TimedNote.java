/*
 * ListItem that also keeps a long sort key and an int position. The constructor passes the base
 * class attributes, stamp, row id, setting 149's value and two Long.MIN_VALUE fields.
 */
package com.talnerel;

public final class TimedNote extends ListItem {
    public final long sortKey;
    public final int position;

    public TimedNote(long rowId, int attrs, int stamp, long longStamp, String text, int cycle) {
        super(
                attrs,
                stamp,
                rowId,
                SettingsStore.getIntFrom(149, 16774101, SettingsStore.settingsDb),
                Long.MIN_VALUE,
                Long.MIN_VALUE,
                text
        );
        this.position = cycle;
        this.sortKey = longStamp;
    }
}
