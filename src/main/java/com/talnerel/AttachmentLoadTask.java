/*
 * Runs an attachment export on AsyncTask's thread pool. The query names a database by title and
 * lists IndexedSource items, and each item's source record is passed, with a temporary file path,
 * to MemDatabase calls. doInBackground opens the database and sums the items' timestamp values as
 * the progress total. It then handles the items in order until one fails or the task is cancelled,
 * and returns an ItemEntry holding the status plus either one path or the labels array. Progress
 * and completion go to two ListenerHolder slots; onPostExecute shares the output or shows an error
 * toast, then frees the task's queue slot.
 */
package com.talnerel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.talnerel.light.ComplexNoteActivityLight;

import java.io.File;
import java.util.ArrayList;
import app.base.AppUtils;

public final class AttachmentLoadTask extends AsyncTask<SearchQuery, Long, ItemEntry> implements SelectionHost, tasks.ProgressSink {
    /**
     * Filled for each item in the background loop with the looked-up database, its handle and the
     * writeIntAt result; id goes back to 0 after each item, and clear() releases it.
     */
    public final ProgressState progressState = new ProgressState();
    /**
     * Set through setMode and handed to DataUtils.defaults.releaseSlot when the task finishes.
     */
    public int queueIndex = -1;
    public int flags = 0;
    /**
     * Volatile so that a clear() made from another thread is seen by the background loop; once
     * set, the final status becomes -50.
     */
    public volatile boolean cancelled = false;
    /**
     * The sum of the items' source.timestamp values, used as the denominator for percentage
     * progress.
     */
    public long totalBytes = 0;
    public ListenerHolder secondaryListener;
    public ListenerHolder uiListener;

    public AttachmentLoadTask() {
        this.flags = 2;
    }

    @Override
    public final int size() {
        return 0;
    }

    @Override
    public final void setItem(Object item) {
        // Runs on the shared pool so several loads can proceed at once; as with any AsyncTask, a
        // second execute on the same instance throws.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (SearchQuery) item);
    }

    @Override
    public final void setMode(int index) {
        this.queueIndex = index;
    }
    
    @Override
    public final void onProgress(long progress) {
        // Turns raw progress into a percentage of totalBytes, so 500 of 2000 publishes 25.
        publishProgress(progress * 100l / this.totalBytes);
    }

    @Override
    public final ItemEntry doInBackground(SearchQuery... params) {
        AbstractDatabase lmdb = null;
        String tmpPath = null;
        CacheRecord2 attachment = null;
        int result = -1;
        // A null database skips all work, so the status stays -1 unless cancellation turns it into
        // -50.
        lmdb = SettingsStore.openDatabase(params[0].title);
        if (lmdb != null && params[0].items != null) {
            int nObjects = params[0].items.size();
            if (nObjects > 0) {
                totalBytes = 0;
                for (int i = 0; i < nObjects; ++i) {
                    totalBytes += ((IndexedSource) params[0].items.get(i)).source.timestamp;
                }
                // Registers this task as the database's progress sink and reports 0% before any
                // item is handled.
                lmdb.setProgress(this, totalBytes / 100l);
                publishProgress((long) 0);
                for (int i = 0; i < nObjects; ++i) {
                    attachment = ((IndexedSource) params[0].items.get(i)).source;
                    // A non-negative result is passed on as the second argument to
                    // writeStringField and getFieldCount.
                    result = ((MemDatabase) lmdb).writeIntAt(attachment.rowId, 8192, 1);
                    // Failed or cancelled items stop the loop, so a negative result survives to
                    // the end and is reported as the error.
                    if (result < 0 || cancelled) break;
                    progressState.handle = dbcore.Checksum.findOpenDatabase(lmdb.getFileName());
                    progressState.id = lmdb.handle;
                    progressState.kind = result;
                    File outfile = DataUtils.getTempFile(params[0].context, attachment.key, attachment.flags);
                    if (outfile != null) {
                        tmpPath = outfile.getAbsolutePath();
                        int error = ((MemDatabase) lmdb).writeStringField(tmpPath, result, 1);
                        int error2 = MemDatabase.getFieldCount(result, lmdb.handle);
                        // A -50 from getFieldCount is handled like a cancel: the file is deleted
                        // and the loop ends.
                        if ((error2 == -50)) {
                            cancelled = true;
                        }
                        // error2 replaces error when it is non-zero and either error is 0 or
                        // error2 is -65: 0 and -3 give -3, -7 and -65 give -65, and -7 and -3 keep
                        // -7.
                        if ((error != 0 && error2 != -65) || error2 == 0) {
                        } else {
                            error = error2;
                        }
                        // Failed or cancelled exports leave no file; successful ones are recorded
                        // in the shared tempFiles list while holding its lock.
                        if (error != 0 || cancelled) {
                            outfile.delete();
                        } else {
                            synchronized (DataUtils.defaults) {
                                if (DataUtils.defaults.tempFiles == null) {
                                    DataUtils.defaults.tempFiles = new ArrayList<ResourceRef>();
                                }
                                ResourceRef newAttachment = new ResourceRef();
                                newAttachment.resId = 1;
                                newAttachment.resName = tmpPath;
                                DataUtils.defaults.tempFiles.add(newAttachment);
                            }
                        }
                        result = error;
                    } else {
                        result = MemDatabase.getFieldCount(result, lmdb.handle);
                    }
                    progressState.id = 0L;
                    // With no labels array only the first item is exported; with one, each path is
                    // stored at its item's own index until an item fails.
                    if (result != 0 || params[0].labels == null) {
                        break;
                    }
                    params[0].labels[((IndexedSource) params[0].items.get(i)).index] = tmpPath;
                }
                // Clears the static progress hook whether the loop finished or broke early.
                AbstractDatabase.progressTask = null;
            }
            ((MemDatabase) lmdb).closeHandle(false);
        }
        if (cancelled) {
            result = -50;
        }
        ItemEntry res = new ItemEntry();
        res.type = result;
        res.title = params[0].title;
        res.parent = attachment;
        // Exactly one of path and tags carries the output: path for a single export, tags for the
        // labels array.
        res.path = (params[0].labels == null) ? tmpPath : null;
        res.tags = params[0].labels;

        return res;
    }

    @Override
    public final int getType() {
        return 8192;
    }

    @Override
    public final void clear() {
        cancelled = true;
        progressState.release();

    }

    @Override
    public final int count() {
        return -1;
    }

    @Override
    public final void addListener(IdentifiedListener listener) {
        int state = listener.getId();
        // A listener with id 0 is never stored here, and none is stored unless bit 2 of flags is
        // set, which the constructor does.
        if ((state != 0) && ((this.flags & 2) != 0)) {
            this.uiListener = (ListenerHolder) listener;
        }
    }

    @Override
    public final int getPosition() {
        return (1048576 | 131072);
    }

    @Override
    public final void removeListener(IdentifiedListener listener) {
        // Only ids 0 and 1 clear a slot; any other id leaves both slots set.
        if (listener.getId() == 0) {
            this.secondaryListener = null;
        } else if (listener.getId() == 1) {
            this.uiListener = null;
        }
    }

    @Override
    public final void onPostExecute(ItemEntry result) {
        Intent intent;
        CacheRecord2 x = result.parent;
        Context context = MyContext.getContext();
        // the UI listener, when present, is the host used for sharing
        ListenerHolder host;
        // Each listener present gets onResult with a null value, unlike the integer percentages
        // sent during progress.
        if (this.secondaryListener != null) {
            ((IdentifiedListener) this.secondaryListener).onResult(this, null);
            host = this.secondaryListener;
        } else {
            host = null;
        }
        if (this.uiListener != null) {
            ((IdentifiedListener) this.uiListener).onResult(this, null);
            host = this.uiListener;
        }
        String title = result.title;
        if (result.type == 0) {
            String tmpPath = result.path;
            if(tmpPath!= null) {
                int nTypeEx = x.flags;
                // The low 16 bits give the type passed to getMimeType, and masking with 0xfff0
                // drops the low nibble, so flags 0x45 give nType 0x45 and nTypeEx 64, taking the
                // first branch.
                int nType = (nTypeEx & 0xffff);
                nTypeEx &= 0xfff0;
                if (nTypeEx == 64 || nTypeEx == 80) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (host != null) {
                        MWMFileProvider.shareFileWithType(host, tmpPath, MediaUtils.getMimeType(nType, x.key), intent, context.getResources().getText(R.string.share_via));
                    }
                } else if (MediaUtils.isGravityCenterVertical(nType) || MediaUtils.isGravityFillVertical(nType)) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (host != null) {
                        MWMFileProvider.shareFileWithType(host, tmpPath, MediaUtils.getMimeType(nType, x.key), intent, context.getResources().getText(R.string.share_via));
                    }
                } else {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (host != null) {
                        MWMFileProvider.shareFileWithType(host, tmpPath, MediaUtils.getMimeType(-1, x.key), intent, context.getResources().getText(R.string.share_via));
                    }
                }
            } else {
                // A multi-item export shares the whole labels array instead of a single file.
                ComplexNoteActivityLight.shareFiles(host, result.tags);
            }
        } else {
            // Any non-zero status, including -1 for an unopened database and -50 for a cancel,
            // produces an error toast built from the title.
            AppUtils.showErrorToast(context, title + ":" + 5, result.type);
        }
        DataUtils.defaults.releaseSlot(this.queueIndex);
    }

    @Override
    public final void onProgressUpdate(Long... v) {
        // Percentages from onProgress are narrowed to int and forwarded to each listener present.
        int i = v[0].intValue();
        if (this.secondaryListener != null) {
            ((IdentifiedListener) this.secondaryListener).onResult(this, i);
        }
        if (this.uiListener != null) {
            ((IdentifiedListener) this.uiListener).onResult(this, i);
        }
    }
}
