/*
 * Holds a database path, folder name and error, moved and total counts.
 */
package com.talnerel;

public final class ItemInfo {
    public String databasePath;
    public String folderName;
    public int firstError, movedCount;
    public int totalCount;
}
