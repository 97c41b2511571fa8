package com.talnerel;

/**
 * One export of a book, queued by AbstractPagerActivity.exportDatabase for a ProgressCallback:
 * the export mode bits, the book's name, the target folder and the target path without its
 * "data.db" suffix.
 */
public final class ExportRequest {
    public final int mode;
    public final String dbName;
    public final String output;
    public final String fileName;

    public ExportRequest(int mode, String dbName, String output, String fileName) {
        this.mode = mode;
        this.dbName = dbName;
        this.output = output;
        this.fileName = fileName;
    }
}
