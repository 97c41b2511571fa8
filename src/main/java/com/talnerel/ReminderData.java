/*
 * Plain holder of a work total, an array of item ids and a database path.
 */
package com.talnerel;

public final class ReminderData {
    public long totalWork;
    public int itemIds[];
    public String databasePath;
}
