/*
 * Carries the streams, source parser, target directory, file name and size of one download, and
 * closes its streams when it ends.
 */
package com.talnerel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DownloadParams {
    public FileOutputStream output;
    public InputStream input;
    public StreamHeaderParser source;
    public String directory;
    public String fileName;
    public long totalSize;

    /**
     * Closes output, then input, nulling each so a second call skips it. Returns false if a close
     * throws, which leaves input open when closing output fails.
     */
    public final boolean closeStreams() {
        boolean closed = false;
        try {
            FileOutputStream output = this.output;
            if (output != null) {
                output.close();
                this.output = null;
            }
            InputStream input = this.input;
            if (input != null) {
                input.close();
                this.input = null;
            }
            closed = true;
        } catch (IOException iOException) {
        }
        return closed;
    }
}
