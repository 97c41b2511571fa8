/*
 * Orders keys by ascending time alone; index plays no part, so equal times compare equal.
 */
package com.talnerel;

public final class OrderKey implements Comparable {
    public long   time;
    public int    index;

    @Override
    public final int compareTo(Object o) {
        long object = ((OrderKey) o).time;
        return time == object ? 0 : time < object ? -1 : 1;
    }
}
