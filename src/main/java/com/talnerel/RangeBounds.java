package com.talnerel;

public final class RangeBounds {
    public int firstIndex = -1;
    /**
     * Inverted sentinels: any real date lowers minStamp and raises maxStamp.
     */
    public long maxStamp = Long.MIN_VALUE;
    public int lastIndex = -1;
    public long minStamp = Long.MAX_VALUE;
    public NoteSummary[] entries = null;
    public int depth = 4;
}
