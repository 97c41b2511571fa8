/*
 * Holder for a note's display fields; revision starts at 0 and the rest at Java defaults.
 */
package com.talnerel;

public final class NoteSummary {

    public String title;
    public String body;
    public long updated;
    public int priority;
    public int colorIndex;
    public long created;
    public int sortOrder;

    public int revision = 0;
}
