package com.talnerel;

/**
 * One note or reminder row as the lists read it: id, type, flag bits, colour, date, second date
 * (Long.MIN_VALUE when unset) and text. chkFlags carries the editor's check state.
 */
public class ListItem {
    public int id;
    public int type;
    public long flags;
    public int color;
    public long date;
    public long date2;
    public String text;
    public int chkFlags;

    public ListItem(int id, int type, long flags, int color, long date, long date2, String text) {
        this.id = id;
        this.type = type;
        this.flags = flags;
        this.color = color;
        this.date = date;
        this.date2 = date2;
        this.text = text;
    }
}
