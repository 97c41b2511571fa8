/*
 * Immutable description of a file: its id, name, path and integer size.
 */
package com.talnerel;

public final class FileInfo {
    public final int size;
    public final long id;
    public final String name, path;

    public FileInfo(long id, String name, String path, int size) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.size = size;
    }
}
