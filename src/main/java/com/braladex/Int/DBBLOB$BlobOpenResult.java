/*
 * Carries a file handle and a byte length; only the length can change after construction.
 */
package com.braladex.Int;

public class DBBLOB$BlobOpenResult {
    public DBBLOB$BlobOpenResult(int fd, int length1, int error1) {
        fileHandle = fd;
        length = length1;
    }

    public final int fileHandle;
    public int length;
}
