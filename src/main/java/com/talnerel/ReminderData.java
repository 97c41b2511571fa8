package com.talnerel;

/**
 * Plain mutable holder with no behaviour of its own.
 */
public final class ReminderData {
    public long timestamp;
    public int values[];
    public String label;
}
