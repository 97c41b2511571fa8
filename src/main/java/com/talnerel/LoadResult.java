package com.talnerel;

/**
 * What an image load reports: the status (0 done, negative error), the cache index and request
 * tag it was made for, the record, and its cache slot.
 */
public final class LoadResult {
    public final int status;
    public final int cacheIndex;
    public final int requestTag;
    public final CacheRecord2 item;
    public final int priority;

    public LoadResult(int status, int cacheIndex, int requestTag, CacheRecord2 item, int priority) {
        this.status = status;
        this.cacheIndex = cacheIndex;
        this.requestTag = requestTag;
        this.item = item;
        this.priority = priority;
    }
}
