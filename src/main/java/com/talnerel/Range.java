package com.talnerel;

/**
 * One row of the tag query in ReminderSaveTask: a value and its type (type 3 is reported).
 */
public final class Range {

    public int value;
    public int type;
}
