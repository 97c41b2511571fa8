package model;

/**
 * What a deep link opens (NoteDeepLinksActivity.parseDeepLink): the link id, the note oid, the
 * editor mode (WCNMode) and the database name.
 */
public final class BitmapInfo {

    public int kind;
    public int oid;
    public int mode;
    public String dbName;

    public static BitmapInfo create(int kind, int oid, int mode, String dbName) {
        BitmapInfo info = new BitmapInfo();
        info.kind = kind;
        info.oid = oid;
        info.mode = mode;
        info.dbName = dbName;
        return info;
    }
}
