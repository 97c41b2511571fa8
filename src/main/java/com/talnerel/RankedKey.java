/*
 * Orders keys by timestamp, with zero timestamps sorting before any nonzero one and among
 * themselves by score.
 */
package com.talnerel;

public final class RankedKey implements Comparable {
    public final float score;
    public final long  timestamp;
    public final String label;
    public final int rank;

    public RankedKey(long timestamp, float name, int rank, String label) {
        this.timestamp = timestamp;
        this.score = name;
        this.rank  = rank;
        this.label = label;
    }

    /**
     * A zero timestamp against 5 gives -1; two zero timestamps with scores 1 and 3 give -1; rank
     * and label never affect the order.
     */
    public final int compareKey(RankedKey other) {
        if (timestamp == 0L || other.timestamp == 0L) {
            if (timestamp == 0 && other.timestamp == 0L)
                return score == other.score ? 0 :
                        score < other.score ? -1 : 1;
            return timestamp == 0L && other.timestamp != 0 ? -1 : 1;
        }

        return timestamp == other.timestamp ? 0 :
                timestamp < other.timestamp ? -1 :  1;
    }

    @Override
    public final int compareTo(Object other) {
        return compareKey((RankedKey)other);
    }
}
