/*
 * Plain holder for start and end times, a count and three lists.
 */
package com.talnerel;

import java.util.ArrayList;

public final class SelectionState2 {
    public long startTime;
    public long endTime;
    public int count;
    public ArrayList history;
    public ArrayList pending;
    public ArrayList entries;
}
