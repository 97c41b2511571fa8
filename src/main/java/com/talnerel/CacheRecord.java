/*
 * Mutable record holding a path, a title, a timestamp and a reference count.
 */
package com.talnerel;

public final class CacheRecord {

    public int mRefCount;
    public String path;
    public String title;
    public long timestamp;
}
