/*
 * Pairs a CacheRecord2 with an integer position; neither can change after construction.
 */
package com.talnerel;

public final class IndexedSource
{
    public final CacheRecord2 source;
    public final int index;

    public IndexedSource(CacheRecord2 record, int position) {
        source = record;
        index = position;
    }
}
