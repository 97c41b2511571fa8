package com.talnerel;

/**
 * Sizes of one book in bytes, filled by AbstractPagerActivity.loadDbStats for the export and the
 * backup options (dialog 23): the whole book, what the chosen options leave of it, the notes and
 * the copies parts, the data.db file and what the export writes.
 */
public final class TimingCounters {
    public long bytesReceived;
    public long firstSeen;
    public long lastSeen;
    public long fixCount;
    public long bytesSent;
    public long errorCount;
}
