package com.talnerel;

/**
 * What an image load reports: the status (0 done, negative error), the request's record id and
 * flags, the record, and the cache index the image went to.
 */
public final class LoadResult {
    public final int status;
    public final int recordId;
    public final int flags;
    public final CacheRecord2 item;
    public final int cacheIndex;

    public LoadResult(int status, int recordId, int flags, CacheRecord2 item, int cacheIndex) {
        this.status = status;
        this.recordId = recordId;
        this.flags = flags;
        this.item = item;
        this.cacheIndex = cacheIndex;
    }
}
