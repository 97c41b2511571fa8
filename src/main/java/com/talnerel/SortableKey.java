/*
 * Comparable key with a sortOrder field, whose comparison treats every pair of instances as equal.
 */
package com.talnerel;

public final class SortableKey implements Comparable {
    public int sortOrder;

    @Override
    public final int compareTo(Object other) {
        ((SortableKey) other).getClass();
        return 0;
    }
}
