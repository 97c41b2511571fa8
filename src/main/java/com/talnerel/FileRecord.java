/*
 * Plain mutable record pairing a path with a page index, flags and start and end offsets.
 */
package com.talnerel;

public final class FileRecord {
    public String path;
    public int pageIndex;
    public int recordFlags;
    public int endOffset;
    public int startOffset;
}
