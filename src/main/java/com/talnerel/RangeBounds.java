package com.talnerel;

public final class RangeBounds {
    public int currentIndex = -1;
    /**
     * Inverted sentinels: any real date lowers minDate and raises maxDate.
     */
    public long maxDate = Long.MIN_VALUE;
    public int overflowIndex = -1;
    public long minDate = Long.MAX_VALUE;
    public NoteSummary[] entries = null;
    public int depth = 4;
}
