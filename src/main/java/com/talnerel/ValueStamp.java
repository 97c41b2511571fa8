package com.talnerel;

/**
 * Pairs a long timestamp with an int count.
 */
public final class ValueStamp {
    public long timestamp;
    public int count;
}
