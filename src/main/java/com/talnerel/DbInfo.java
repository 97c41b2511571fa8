package com.talnerel;

import com.braladex.AbstractDatabase;

import dbcore.Checksum;

/**
 * The other book an item is copied or linked from (AbstractPagerActivity.cachedState): its file
 * name, the item id and its settings key, the requested access level (option), the card type
 * text with the book held open for it, and the last sync time.
 */
public final class DbInfo {
    public int id;
    public String name;
    public String key;
    public String text;
    public int option;
    public AbstractDatabase database;
    public long timestamp;

    /**
     * Opens the book with password (empty for none) and holds it. Returns 0, -14 when the book
     * is locked and the password is wrong, or another error code.
     */
    public final int validate(String password) {
        if (database != null && database.handle != 0L) {
            return 0;
        }
        int code = Checksum.openSetup(SettingsStore.dbPath, name, password, password != null && password.length() > 0);
        if (code == 0) {
            database = Checksum.findOpenDatabase(name);
        }
        return code;
    }
}
