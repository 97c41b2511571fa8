/*
 * Imports one page entry per task into a database blob, from either the entry's text or a content
 * URI, and then runs a formatted command that records the blob. Static counters shared by every
 * instance describe the current batch: task count, finished and successful tasks, total bytes and
 * bytes done. Constructors add a task's bytes to the batch, and setItem starts the task on the
 * thread pool. doInBackground writes the blob and returns a SelectionState, while progress deltas
 * become a batch percentage for up to two listeners. onPostExecute counts the outcome, reports
 * errors and, once the last task ends with any success, shows a summary and notifies the
 * listeners.
 */
package com.talnerel;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.braladex.AbstractDatabase;
import com.braladex.Int.DBBLOB$BlobOpenResult;
import com.braladex.MemDatabase;

import java.io.IOException;
import java.io.InputStream;
import app.base.AppUtils;

public final class DbBlobTask extends AsyncTask implements SelectionHost, tasks.ProgressSink {

    /**
     * These batch counters are static, so parallel tasks update them together; doneBytes grows
     * only from published progress deltas.
     */
    public static int taskCount;
    public static int doneCount;
    public static int successCount;
    public static long totalBytes;
    public static long doneBytes;
    public ListenerHolder secondaryListener;
    public ListenerHolder primaryListener;
    public int pendingId = -1;
    public long lastProgress = 0L;
    public int progressScale = 1;
    /**
     * Both constructors set 3, so the flag checks in addListener for bit 1 (primary) and bit 2
     * (secondary) both pass.
     */
    public final int flags;

    public DbBlobTask(long bytes) {
        this.flags = 3;
        addTotalBytes(bytes);
    }

    /**
     * When sticky is false the bytes are always appended to the current batch, with no check for a
     * running task and no reset.
     */
    public DbBlobTask(boolean sticky, long bytes) {
        this.flags = 3;
        if (sticky) {
            addTotalBytes(bytes);
        } else {
            taskCount++;
            totalBytes += bytes;
        }
    }

    /**
     * If DataUtils.defaults reports a task of type 256 (the value getType returns), the bytes join
     * that batch; otherwise a new batch of one starts, e.g. bytes 5000 gives taskCount 1,
     * totalBytes 5000 and zero done counts.
     */
    public static void addTotalBytes(long bytes) {
        if (DataUtils.defaults.hasTaskOfType(256)) {
            taskCount++;
            totalBytes += bytes;
        } else {
            taskCount = 1;
            successCount = 0;
            doneCount = 0;
            totalBytes = bytes;
            doneBytes = 0L;
        }
    }

    // --- SelectionHost ---

    @Override
    public final void setItem(Object item) {
        PageEntry entry = (PageEntry) item;
        // Runs on the thread pool executor, so several tasks can be importing at once.
        executeOnExecutor(THREAD_POOL_EXECUTOR, new PageEntry[]{entry});
    }

    @Override
    public final void setMode(int id) {
        // Held until onPostExecute hands it to releaseSlot; it stays -1 if never set.
        this.pendingId = id;
    }

    @Override
    public final int size() { return 8; }

    @Override
    public final int getType() { return 256; }

    @Override
    public final int getPosition() { return 1179392; }

    @Override
    public final int count() { return -1; }

    @Override
    public final void addListener(IdentifiedListener listener) {
        long total = totalBytes;
        // Batch percentage, with a zero total giving 0 instead of dividing by zero; e.g. 250 of
        // 1000 bytes gives 25.
        int pct = total > 0L ? (int) (doneBytes * 100L / total) : 0;
        int listenerId = listener.getId();
        // Id 0 fills the primary slot and any other id the secondary slot, yet removeListener
        // clears the secondary slot only for id 1; a newly added listener gets the current
        // percentage at once.
        if (listenerId == 0) {
            if ((flags & 1) != 0) {
                primaryListener = (ListenerHolder) listener;
                listener.onResult(this, pct);
            }
        } else if ((flags & 2) != 0) {
            secondaryListener = (ListenerHolder) listener;
            listener.onResult(this, pct);
        }
    }

    @Override
    public final void removeListener(IdentifiedListener listener) {
        if (listener.getId() == 0) {
            primaryListener = null;
        } else if (listener.getId() == 1) {
            secondaryListener = null;
        }
    }

    @Override
    public final void clear() { }

    @Override
    public final void onProgress(long bytesRead) {
        // The database reports a running total, which is turned into a delta against lastProgress;
        // e.g. scale 3, 900 bytes gives 300, and with lastProgress 120 the delta is 180.
        long prog = bytesRead / (long) progressScale;
        publishProgress(new Long[]{prog - lastProgress});
        lastProgress = prog;
    }

    @Override
    public final Object doInBackground(Object[] args) {
        PageEntry[] entries = (PageEntry[]) args;
        PageEntry entry = entries[0];
        long len = entry.size;
        int resultIndex = 0;

        // An empty entry fails with -1 before any database is opened.
        if (len == 0L) {
            resultIndex = -1;
        } else {
            AbstractDatabase dbObj = SettingsStore.openDatabase(entry.dbName);
            if (dbObj == null) {
                resultIndex = -1;
            } else {
                boolean useProgress = false;
                // Database progress callbacks are used only for text entries over 3,000,000 bytes,
                // with one hundredth of the length passed to setProgress.
                if (entries[0].text != null && len > 3000000L) {
                    progressScale = dbObj.tripleProgress ? 3 : 1;
                    dbObj.setProgress(this, len / 100L);
                    useProgress = true;
                }

                // Only while the batch has no bytes done, a zero delta is published so listeners
                // see 0% early.
                if (doneBytes == 0L) {
                    publishProgress(new Long[]{0L});
                }

                int sqlResult = -1;
                MemDatabase memDb = (MemDatabase) dbObj;

                // The owner is the item id when an item is present, else listId; the command below
                // uses the same choice.
                DBBLOB$BlobOpenResult result = memDb.openBlob(
                        entries[0].item != null ? entries[0].item.id : entries[0].listId,
                        entries[0].name, len, entries[0].kind, useProgress ? 1 : 0);

                // Only a zero length goes on to write; any other value becomes the result index at
                // the end.
                if (result.length == 0) {
                    // Build the mode bits for the insert command
                    int mode = entries[0].item != null ? 0 : 1;
                    // Mode bit 2 needs the item's flags to have no bit set from bit 31 upward;
                    // e.g. flags 0x80000000 leave it clear.
                    if (entries[0].item != null && (entries[0].item.flags & ~0x7fffffffL) == 0L) {
                        mode |= 2;
                    }

                    String mediaStr;
                    // The entry name is the media string when entry flag 4 is set or when there is
                    // no item.
                    if ((entries[0].flags & 4) == 0 && mode != 1) {
                        mediaStr = "";
                    } else {
                        if ((entries[0].flags & 4) != 0) {
                            mode |= 4;
                        }
                        mediaStr = "" + entries[0].name;
                    }

                    if ((entries[0].flags & 16) != 0) {
                        mode |= 16;
                    }

                    // For mode 5, owner 42 and handle 7 this builds "5,42,7,%s", and formatCommand
                    // receives the %s placeholder together with the media string.
                    StringBuilder sb = new StringBuilder("").append(mode).append(",");
                    sb.append(entries[0].item != null ? entries[0].item.id : entries[0].listId).append(",");
                    sb.append(result.fileHandle).append(",%s");
                    String cmd = sb.toString();

                    String filterStr = memDb.formatCommand(26, cmd, mediaStr);

                    if (entries[0].text != null) {
                        result.length = memDb.writeString(result.fileHandle, entries[0].text);
                    } else if (entries[0].uri != null) {
                        InputStream stream = null;
                        try {
                            ContentResolver resolver = MyContext.getContext().getContentResolver();
                            stream = resolver.openInputStream(entries[0].uri);
                        } catch (SecurityException e) {
                            // A permission failure is kept as -57. Other open failures set the
                            // length to -1 and write nothing.
                            result.length = -57;
                        } catch (Exception e) {
                            e.printStackTrace();
                            result.length = -1;
                        }

                        // A null stream leaves the length at its error value from the catch, or at
                        // 0.
                        if (stream != null) {
                            try {
                                stream.available();
                            } catch (IOException e) {
                                // ignore
                            }

                            // Copy the stream into the blob in chunks of at most 1 MB
                            int writeResult = -1;
                            try {
                                // The buffer follows available(): 0 falls back to 4096 bytes, and
                                // 3,000,000 is capped to 1 MB.
                                int bufSize = stream.available();
                                if (bufSize == 0) {
                                    bufSize = 4096;
                                } else if (bufSize > 1048576) {
                                    bufSize = 1048576;
                                }

                                byte[] buf = new byte[bufSize];
                                int bytesRead;
                                // The loop stops at end of stream or at the first nonzero
                                // readBytes result; each chunk's delta also goes into
                                // lastProgress, so the final publish sends only the remainder.
                                while ((bytesRead = stream.read(buf)) > 0) {
                                    writeResult = memDb.readBytes(buf, result.fileHandle, bytesRead);
                                    if (writeResult != 0) {
                                        break;
                                    }
                                    long prog = (long) bytesRead / (long) this.progressScale;
                                    this.lastProgress += prog;
                                    publishProgress(new Long[]{prog});
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                writeResult = -1;
                            } finally {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    // ignore
                                }
                            }

                            if (writeResult != 0) {
                                Log.i("BralaDexLib", "MWME_51 ");
                            }
                            // If the first read already ends the stream, writeResult keeps -1, so
                            // an empty stream gives -1.
                            result.length = writeResult;
                        }
                    }

                    // The second argument is 1 only when the write succeeded, and a nonzero result
                    // replaces the length only when there was no earlier error.
                    int partResult = memDb.readBlobPart(result.fileHandle, result.length == 0 ? 1 : 0);
                    if (partResult != 0 && result.length == 0) {
                        result.length = partResult;
                    }

                    int finalResult;
                    // With entry flag 4 the command is run as a query whose id replaces the
                    // entry's item, and -1 means failure; flag 8 then queries an import id with
                    // "8,<id>" and updates the rule if that id is found.
                    if ((entries[0].flags & 4) != 0) {
                        int imgId = memDb.queryInt(filterStr);
                        if (imgId != -1) {
                            entries[0].item = new ListItem(imgId, 0, 0L, 0, 0L, 0L, "");
                            finalResult = 0;
                            if ((entries[0].flags & 8) != 0) {
                                String importIdCmd = memDb.buildExecCommand(26, "8," + imgId);
                                int importId = memDb.queryInt(importIdCmd);
                                if (importId != -1) {
                                    SettingsStore.updateRule(entries[0].target, dbObj.getFileName(), imgId, importId, true);
                                }
                            }
                        } else {
                            finalResult = -1;
                        }
                    } else {
                        finalResult = memDb.exec(filterStr);
                    }
                    sqlResult = finalResult;

                    if (result.length == 0 && finalResult >= 0) {
                        // processFlags gets 1, plus 4 when the batch holds more than one task.
                        dbObj.processFlags(1 | (taskCount > 1 ? 4 : 0));
                    }
                    // Brings this task's done bytes up to len; e.g. len 10000 after 9000 reported
                    // publishes 1000.
                    publishProgress(new Long[]{len - lastProgress});
                }

                // A failed command with no blob error gives -1; otherwise the blob length (0 on
                // success, else its error code) is the result.
                if (sqlResult < 0 && result.length == 0) {
                    resultIndex = -1;
                } else {
                    resultIndex = result.length;
                }
                // doneCount is raised only in onPostExecute, so doneCount + 1 == taskCount picks
                // the batch's last task; a nonzero database status then turns success into -54.
                if (resultIndex == 0 && doneCount + 1 == taskCount && memDb.getStatus() != 0) {
                    resultIndex = -54;
                }
                if (useProgress) {
                    // Clears the static progress task that setProgress registered.
                    AbstractDatabase.progressTask = null;
                }
                memDb.closeHandle(false);
            }
        }

        SelectionState sel = new SelectionState();
        sel.index = resultIndex;
        // offset carries the plurals resource used for the summary, key the database name and
        // sorter the item, which may be the new one built above.
        sel.offset = entries[0].pluralsRes;
        sel.key = entries[0].dbName;
        sel.sorter = entries[0].item;
        return sel;
    }

    @Override
    public final void onProgressUpdate(Object[] progress) {
        Long[] p = (Long[]) progress;
        doneBytes = p[0] + doneBytes;
        // Adds the delta to the batch total before working out the percentage sent to both
        // listeners.
        int pct = (int) (doneBytes * 100L / totalBytes);
        if (primaryListener != null) {
            ((IdentifiedListener) primaryListener).onResult(this, pct);
        }
        if (secondaryListener != null) {
            ((IdentifiedListener) secondaryListener).onResult(this, pct);
        }
    }

    @Override
    public final void onPostExecute(Object sel) {
        doneCount++;
        SelectionState state = (SelectionState) sel;
        Context ctx = MyContext.getContext();

        // -54 counts as a success; any other nonzero index shows an error toast keyed by the
        // database name with ":2".
        if (state.index == 0 || state.index == -54) {
            successCount++;
        } else {
            AppUtils.showErrorToast(ctx, state.key + ":2", state.index);
        }

        // The summary and listener events come only after the last task finishes with at least one
        // success, and the -54 warning only if that task gave -54; otherwise every tenth finished
        // task notifies the secondary listener alone.
        if (doneCount == taskCount && successCount > 0) {
            String msg = ctx.getResources().getQuantityString(state.offset, successCount,
                    successCount, taskCount, state.key);
            AppUtils.showToastAndLog(ctx, msg);

            if (state.index == -54) {
                String warnMsg = ctx.getString(R.string.mwme_54);
                AppUtils.showToastAndLog(ctx, warnMsg);
            }

            if (primaryListener != null) {
                ((IdentifiedListener) primaryListener).onEvent(this, sel);
            }
            if (secondaryListener != null) {
                ((IdentifiedListener) secondaryListener).onEvent(this, sel);
            }
        } else if (doneCount % 10 == 0 && successCount > 0 && secondaryListener != null) {
            ((IdentifiedListener) secondaryListener).onEvent(this, sel);
        }

        // Hands back the id stored by setMode.
        DataUtils.defaults.releaseSlot(pendingId);
    }
}
