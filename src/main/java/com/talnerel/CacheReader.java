/*
 * Reads note records and thumbnails for a list, either from one database file or from a stored
 * list of entries that each name their own file. The mode fixed at construction picks the behavior
 * in every overridden method. Both modes keep one open database in database3 and reopen it only
 * when the wanted file changes, and refresh closes it. In mode 0, getCount reloads the entry list
 * from the settings value at position into path and counts it, and readItem then parses that same
 * path, so getCount should run before readItem. In other modes, path names the database and
 * position goes into each count and read query.
 */
package com.talnerel;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

public final class CacheReader extends SettingsStore {
    /**
     * 0 selects the entry-list behavior; any other value selects the single-database behavior.
     */
    public final int mode;
    /**
     * In mode 0 this is the entry list string, overwritten on every getCount call; in other modes
     * it is the database file name, opened on first use.
     */
    public String path;
    /**
     * The database kept open between calls. Before another file is opened it is closed with
     * closeHandle(false) and set to null, so at most one handle is held; refresh does the same.
     */
    public AbstractDatabase database3;
    /**
     * In mode 0 this is the settings key of the entry list, which is also where entries whose
     * record is gone get removed. In other modes it is the list id put into the count and read
     * query strings, and -1 makes getCount return 0.
     */
    public int position;

    public CacheReader(int mode) {
        super();
        this.mode = mode;
    }

    /**
     * In mode 0 the path argument names the file to read from, and the cached database is swapped
     * when its file name differs. This mode passes expectedMediaType where the other mode passes
     * position, with 257 as the last argument. Other modes open this.path once, pass position and
     * 256, and return null when the file can't be opened.
     */
    @Override
    public final DispatchCallbacks createThumbnail(int position, int expectedMediaType, int requestId, String path) {
        AbstractDatabase db;
        switch (this.mode) {
            case 0:
                db = this.database3;
                if (db == null || !db.getFileName().equals(path)) {
                    db = this.database3;
                    if (db != null) {
                        ((MemDatabase) db).closeHandle(false);
                        this.database3 = null;
                    }
                    this.database3 = SettingsStore.openDatabase(path);
                }
                return SettingsStore.loadThumbnail(this.database3, expectedMediaType, requestId, 257);
            default:
                if (this.database3 == null) {
                    this.database3 = openDatabase(this.path);
                }
                db = this.database3;
                DispatchCallbacks mi = null;
                if (db != null) {
                    mi = SettingsStore.loadThumbnail(db, position, requestId, 256);
                }
                return mi;
        }
    }

    /**
     * In mode 0 this picks the entry at position from the list and reads its record by id from the
     * entry's file. It then stamps the entry's numbers onto the record, or removes the entry from
     * the stored list when the record is gone. Other modes read the item at position of list
     * this.position from the single database.
     */
    @Override
    public final NoteSummary readItem(int position) {
        switch (this.mode) {
            case 0: {
                String sourcePath = this.path;
                // Entries look like ";name id order;name id order;..."; pick the one at the requested position
                if (sourcePath != null && sourcePath.length() > 0 && sourcePath.charAt(0) == ';') {
                    // Once the leading separator is dropped, each remaining ';' ends exactly one
                    // entry.
                    sourcePath = sourcePath.substring(1);
                    int sep = sourcePath.indexOf(";");
                    int skipped = 0;
                    // Skip position entries. For example, with "a 3 5;b 4 6;" and position 1, one
                    // pass leaves "b 4 6;". Past the last entry the loop stops on an empty string,
                    // which later gives a null file name.
                    while (sep != -1 && skipped < position) {
                        skipped++;
                        sourcePath = sourcePath.substring(sep + 1);
                        sep = sourcePath.indexOf(";");
                    }
                    // Cut off the trailing separator, which turns "b 4 6;" into "b 4 6".
                    int end = sourcePath.indexOf(";");
                    if (end != -1) {
                        sourcePath = sourcePath.substring(0, end);
                    }
                }
                NoteSummary result = null;
                String fileName;
                int sourceMediaId;
                int entrySavedPosition;
                int space;
                // Split "b 4 6" into file "b", id 4 and saved order 6. An entry with one space
                // gets 0 for both numbers, and one with no space gets a null file name. A
                // non-numeric field makes Integer.parseInt throw NumberFormatException, which
                // leaves this method.
                if (sourcePath != null && sourcePath.length() > 0 && (space = sourcePath.indexOf(" ")) != -1) {
                    fileName = sourcePath.substring(0, space);
                    String rest = sourcePath.substring(space + 1);
                    int space2 = rest.indexOf(" ");
                    if (space2 != -1) {
                        sourceMediaId = Integer.parseInt(rest.substring(0, space2));
                        entrySavedPosition = Integer.parseInt(rest.substring(space2 + 1));
                    } else {
                        entrySavedPosition = 0;
                        sourceMediaId = 0;
                    }
                } else {
                    fileName = null;
                    entrySavedPosition = 0;
                    sourceMediaId = 0;
                }
                AbstractDatabase db = this.database3;
                // Only an entry naming a different file swaps the handle, so consecutive entries
                // of one file reuse it.
                if (db == null || !db.getFileName().equals(fileName)) {
                    AbstractDatabase db2 = this.database3;
                    if (db2 != null) {
                        ((MemDatabase) db2).closeHandle(false);
                        this.database3 = null;
                    }
                    this.database3 = openDatabase(fileName);
                }
                db = this.database3;
                // The list key is read here for both the cleanup of a missing record and the
                // removal of a file that fails to open.
                int listPosition = this.position;
                if (db != null) {
                    // Command 51 is built with "4,<id>", and queryItem fills sourceRead. A
                    // non-null cursor is taken as a found record and is closed at once; only the
                    // filled summary is kept.
                    String readCmd = ((MemDatabase) db).buildExecCommand(51, "4," + sourceMediaId);
                    NoteSummary sourceRead = new NoteSummary();
                    RSetCursor c = queryItem(db, readCmd, sourceRead);
                    if (c != null) {
                        c.close();
                        result = sourceRead;
                    }
                    if (result != null) {
                        // The entry's id and saved order override the record's values and revision
                        // becomes 1. A saved order of -1 keeps what the database returned.
                        if (entrySavedPosition != -1) {
                            result.revision = 1;
                            result.colorIndex = sourceMediaId;
                            result.sortOrder = entrySavedPosition;
                        }
                    } else {
                        // The record no longer exists: drop its entry from the stored list
                        String stored = SettingsStore.getValue(listPosition);
                        // The entry is rebuilt from the parsed fields, with both separators, so it
                        // can be found in the stored list.
                        String token = ";" + fileName + " " + sourceMediaId + " " + entrySavedPosition + ";";
                        if (stored != null) {
                            int at = stored.indexOf(token);
                            if (at != -1) {
                                int after = token.length() + at;
                                // This keeps the token's first ';' and drops everything up to just
                                // after its last one, so the next entry keeps a separator. For
                                // example, ";a 3 5;b 4 6;" minus ";a 3 5;" becomes ";b 4 6;".
                                SettingsStore.setValue(listPosition, stored.substring(0, at + 1) + stored.substring(after));
                            }
                        }
                    }
                } else {
                    // The file could not be opened, so the list drops every entry of this file.
                    removeRulesFor(listPosition, fileName);
                }
                return result;
            }
            default: {
                // The file named by path is opened on first use. A failed open leaves database3
                // null, so the next call tries again.
                if (this.database3 == null) {
                    this.database3 = openDatabase(this.path);
                }
                AbstractDatabase db = this.database3;
                NoteSummary mi = null;
                if (db != null) {
                    // The query string is "2,<list id>,<position>", so the first item of list 7 is
                    // asked for with "2,7,0".
                    String s = "2," + this.position + "," + position;
                    String readCmd = ((MemDatabase) db).buildExecCommand(51, s);
                    NoteSummary sourceRead = new NoteSummary();
                    RSetCursor c = queryItem(db, readCmd, sourceRead);
                    if (c != null) {
                        c.close();
                        mi = sourceRead;
                    }
                    // If bit 32 of updated is set (the 4294967296L mask) or the body is empty,
                    // revision is set to 1.
                    if (mi != null && ((mi.updated & 4294967296L) != 0 || mi.body.isEmpty())) {
                        mi.revision = 1;
                    }
                }
                return mi;
            }
        }
    }

    /**
     * Both modes drop the cached handle, so the next call opens its file again.
     */
    @Override
    public final void refresh() {
        AbstractDatabase db;
        switch (this.mode) {
            case 0:
                db = this.database3;
                if (db != null) {
                    ((MemDatabase) db).closeHandle(false);
                    this.database3 = null;
                }
                break;
            default:
                db = this.database3;
                if (db != null) {
                    ((MemDatabase) db).closeHandle(false);
                    this.database3 = null;
                }
                break;
        }
    }

    /**
     * Mode 0 reloads the entry list from settings and counts it; other modes ask the database for
     * the count of list position.
     */
    @Override
    public final int getCount() {
        switch (this.mode) {
            case 0: {
                this.path = SettingsStore.getValue(this.position);
                int count = 0;
                String path = this.path;
                // Count the separators after the leading one, so ";a 3 5;b 4 6;" gives 2. A value
                // without a leading ';', or a null value, counts as 0.
                if (path != null && path.length() > 0 && path.charAt(0) == ';') {
                    path = path.substring(1);
                    int sep = path.indexOf(";");
                    while (sep != -1) {
                        ++count;
                        int offset = sep + 1;
                        path = path.substring(offset);
                        sep = path.indexOf(";");
                    }
                }
                return count;
            }
            default: {
                int count = 0;
                if (this.database3 == null) {
                    this.database3 = SettingsStore.openDatabase(this.path);
                    // A freshly opened database whose getFlags(false) is below 5 is closed and
                    // dropped. The count then stays 0 and the next call tries to open the file
                    // again.
                    if (this.database3 != null && ((MemDatabase) this.database3).getFlags(false) < 5) {
                        ((MemDatabase) this.database3).closeHandle(false);
                        this.database3 = null;
                    }
                }
                if (this.database3 != null && this.position != -1) {
                    MemDatabase database = (MemDatabase) this.database3;
                    // Command 51 is built with "1,<list id>", and the count is the first column of
                    // the first row. A result with no fields leaves the count at 0.
                    RSetCursor c = database.queryCursor(database.buildExecCommand(51, "1," + this.position));
                    if (c != null) {
                        if (c.rset.fieldCount > 0) {
                            c.moveToFirst();
                            count = c.getInt(0);
                        }
                        c.close();
                    }
                }
                return count;
            }
        }
    }
}
