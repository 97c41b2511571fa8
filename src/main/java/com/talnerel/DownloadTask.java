/*
 * Runs a download on the thread-pool executor: setItem starts it with one DownloadParams.
 * doInBackground copies input to output through DataUtils.copyStream and, when the source parser
 * announces another file, opens that file inside the target directory. Byte progress arriving at
 * onProgress becomes a percentage that reaches a primary and a secondary listener on the UI
 * thread. onPostExecute shows a toast from the returned FileInfo, notifies both listeners, clears
 * two bits of CacheRecord2.instanceCount and releases the slot chosen by mode.
 */
package com.talnerel;

import android.content.Context;
import android.os.AsyncTask;

import app.base.AppUtils;

import logging.Logger;

import tasks.ProgressSink;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DownloadTask extends AsyncTask implements SelectionHost, ProgressSink {
    /**
     * Each listener slot is filled only when the matching bit of flags allows it; see addListener.
     */
    public ListenerHolder secondaryListener;
    public ListenerHolder primaryListener;
    public int mode;
    public int flags;
    public long totalBytes;

    @Override
    public final void setItem(Object object) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new DownloadParams[]{(DownloadParams) object});
    }

    @Override
    public final int size() {
        return 8;
    }

    @Override
    public final void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onProgress(long bytes) {
        // A total of 0 means no known size, so nothing is published and division by zero is
        // avoided. For 512 of 2048 bytes the value is 512*100/2048 = 25. The long product keeps
        // large sizes from overflowing before the division.
        long total = totalBytes;
        if (total != 0L) {
            publishProgress(new Integer[]{(int) (bytes * 100L / total)});
        }
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        boolean success = true;
        DownloadParams[] paramsArray = (DownloadParams[]) objects;
        DownloadParams params = paramsArray[0];
        FileOutputStream output = params.output;
        InputStream input = params.input;
        StreamHeaderParser source = params.source;
        // Stored in the field so onProgress can compute percentages from it.
        totalBytes = params.totalSize;
        int fileCount = 1;
        // The loop repeats only after a new file is opened; every other path breaks once the
        // streams are closed.
        while (true) {
            try {
                if (!DataUtils.copyStream(this, input, output, source)) {
                    long position;
                    // A false result from copyStream still counts as done when the source is not
                    // plain and its position has reached a non-zero dataLength; 100 percent is
                    // then published.
                    boolean complete = !source.isPlain && (position = source.position) > 0L && position == source.dataLength;
                    if (complete) {
                        publishProgress(new Integer[]{100});
                        fileCount++;
                    } else {
                        success = false;
                    }
                } else if (!source.isPlain) {
                    // The stream announced a further file: continue writing into a new one
                    String fileName = source.readString();
                    fileCount++;
                    output.close();
                    // Bit 0 of CacheRecord2.instanceCount is cleared when the second file starts;
                    // onPostExecute later clears bits 0 and 1.
                    if (fileCount == 2) {
                        CacheRecord2.instanceCount &= ~1;
                    }
                    File file = new File(params.directory, fileName);
                    // The name read from the stream must resolve under the target directory. For
                    // directory /d and name ../x, the canonical path /x fails the check, and the
                    // IOException ends the download as a failure.
                    if (!isInsideDirectory(file, params.directory)) {
                        throw new IOException("Invalid file name: " + fileName);
                    }
                    output = new FileOutputStream(file);
                    // params must hold the current stream, so that closeStreams closes this one
                    // and not the earlier, already closed one.
                    params.output = output;
                    continue;
                } else {
                    success = false;
                }
            } catch (Exception e) {
                // Exceptions mark the download failed; other throwables, such as errors, are
                // rethrown after the streams are closed.
                params.closeStreams();
                success = false;
                break;
            } catch (Throwable t) {
                params.closeStreams();
                throw t;
            }
            // A failed close is reported as a failed download even when copying succeeded.
            if (!params.closeStreams()) {
                success = false;
            }
            break;
        }
        // FileInfo carries 0 on success and -1 on failure; onPostExecute tests the id against 0 to
        // pick the toast text.
        long result = 0L;
        if (!success) {
            Logger.log("MWM_163 " + fileCount);
            result = -1L;
        }
        return new FileInfo(result, params.fileName, params.directory, 0);
    }

    /**
     * A separator is appended to the canonical directory so that a sibling such as /d2 does not
     * match the prefix /d.
     */
    private static boolean isInsideDirectory(File file, String directory) throws IOException {
        String base = new File(directory, ".").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    public final void clear() {
    }

    @Override
    public final int count() {
        return -1;
    }

    @Override
    public final void addListener(IdentifiedListener identifiedListener) {
        // Id 0 goes to the primary slot only when flags bit 0 is set, and any other id goes to the
        // secondary slot only when bit 1 is set. Otherwise the listener is ignored.
        int id = identifiedListener.getId();
        int flags = this.flags;
        if (id == 0) {
            if ((flags & 1) != 0) {
                primaryListener = (ListenerHolder) identifiedListener;
            }
        } else if ((flags & 2) != 0) {
            secondaryListener = (ListenerHolder) identifiedListener;
        }
    }

    @Override
    public final int getPosition() {
        return 1703680;
    }

    @Override
    public final void removeListener(IdentifiedListener identifiedListener) {
        if (identifiedListener.getId() == 0) {
            primaryListener = null;
        } else {
            secondaryListener = null;
        }
    }

    @Override
    public final void onPostExecute(Object object) {
        FileInfo fileInfo = (FileInfo) object;
        Context context = MyContext.getContext();
        if (fileInfo.id == 0L) {
            AppUtils.showToastAndLog(context, context.getString(2131820878, fileInfo.name));
        } else {
            AppUtils.showToastAndLog(context, context.getString(2131820840));
        }
        ListenerHolder primaryListener = this.primaryListener;
        if (primaryListener != null) {
            ((IdentifiedListener) primaryListener).onEvent(this, fileInfo);
        }
        ListenerHolder secondaryListener = this.secondaryListener;
        if (secondaryListener != null) {
            ((IdentifiedListener) secondaryListener).onEvent(this, fileInfo);
        }
        // After the listeners have run, bits 0 and 1 of the shared counter are cleared and the
        // slot held for mode is freed.
        CacheRecord2.instanceCount &= ~3;
        DataUtils.defaults.releaseSlot(mode);
    }

    @Override
    public final void onProgressUpdate(Object[] objectArray) {
        Integer[] integerArray = (Integer[]) objectArray;
        ListenerHolder primaryListener = this.primaryListener;
        if (primaryListener != null) {
            ((IdentifiedListener) primaryListener).onResult(this, integerArray[0]);
        }
        ListenerHolder secondaryListener = this.secondaryListener;
        if (secondaryListener != null) {
            ((IdentifiedListener) secondaryListener).onResult(this, integerArray[0]);
        }
    }

    @Override
    public final int getType() {
        return 1024;
    }
}
