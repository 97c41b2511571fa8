/*
 * Holds a snapshot of a MemDatabase's state. The constructor fills in defaults (-1, 255, 0), and
 * they stay until loadFrom copies in a duration and count from the change record, then a level,
 * size and flags.
 */
package com.talnerel;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

public final class DatabaseStatus {
    public final AbstractPagerActivity activity;
    public int count;
    public long durationMillis;
    public int level;
    public int mode;
    public int state;

    public DatabaseStatus(AbstractPagerActivity activity) {
        this.activity = activity;
        this.state = -1;
        this.mode = -1;
        this.level = 255;
        this.durationMillis = 0L;
        this.count = 0;
    }

    public final void loadFrom(AbstractDatabase db) {
        MemDatabase database = (MemDatabase) db;
        int changeCount = database.getChangeCount();
        if (changeCount != -1) {
            this.durationMillis = 0L;
            // This runs only when a change count exists. The duration is reset to 0 first, so if
            // the query returns no row the duration becomes 0 while count keeps its earlier value.
            RSetCursor cursor = database.queryCursor(database.buildExecCommand(40, "" + changeCount));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column 2 is multiplied by 1000 as a long, for example 5 becomes 5000.
                    this.durationMillis = cursor.getInt(2) * 1000L;
                    this.count = cursor.getInt(5);
                }
                cursor.close();
            }
        }
        int status = database.getStatus();
        // A status of -1 becomes 0, and any other status keeps only its low 8 bits, for example
        // 300 becomes 44.
        this.level = (status == -1 ? 0 : status) & 0xff;
        this.state = database.getDataFileSize();
        this.mode = database.getFlags(false);
    }
}
