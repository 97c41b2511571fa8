/*
 * Holds a cache row's id, flags, key and timestamp as fixed fields, plus a mutable hit counter
 * that starts at zero; the constructor leaves instanceCount unchanged.
 */
package com.talnerel;

public final class CacheRecord2 {
    public static int instanceCount;

    public final int rowId;
    public final int flags;
    public final String key;
    public final long timestamp;
    public int hits;

    public CacheRecord2(long timestamp, int rowId, String key, int flags) {
        this.rowId = rowId;
        this.flags = flags;
        this.key = key;
        this.timestamp = timestamp;
        this.hits = 0;
    }
}
