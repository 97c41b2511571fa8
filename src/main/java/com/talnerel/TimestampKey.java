/*
 * Comparable key that orders by ascending timestamp. The stored priority plays no part in the
 * comparison.
 */
package com.talnerel;

public final class TimestampKey implements Comparable {

    public final int priority;
    public final long timestamp;

    public TimestampKey(int priority, long timestamp) {
        this.timestamp = timestamp;
        this.priority = priority;
    }

    public final int compareTimestamp(TimestampKey other) {
        if (timestamp == other.timestamp) {
            return 0;
        } else {
            // Comparing rather than subtracting keeps the result at -1, 0 or 1, even for
            // timestamps too far apart to fit in an int.
            return timestamp < other.timestamp ? -1 : 1;
        }
    }

    @Override
    public final int compareTo(Object other) {
        return compareTimestamp((TimestampKey) other);
    }
}
