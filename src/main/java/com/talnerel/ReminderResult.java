package com.talnerel;

import java.util.ArrayList;

/**
 * What ReminderSaveTask reports to its listeners: the result code (0 ok, -1000 nothing written,
 * else an error), the message flags, the database, the markup written as title, done/total tag
 * counts with the names that failed, the reminder to schedule, and the tag rows read back.
 */
public final class ReminderResult {

    public int flags;
    public int result;
    public String databaseName;
    public String title;
    public int doneCount;
    public int totalCount;
    public String failedNames;
    public ListItem reminder;
    public int position;
    public ArrayList tagCounts;
    public int noteFlags;
}
