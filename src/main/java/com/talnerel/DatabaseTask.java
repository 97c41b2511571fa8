/*
 * An AsyncTask that copies the records listed in an ImportJob cursor from the named database into
 * the alias database, or back into the source when there is no alias. setItem starts it on the
 * thread pool. doInBackground sums column 3 of the cursor into totalSize and registers this task
 * as the progress sink. It then writes each record, and database progress flows through onProgress
 * and publishProgress to onProgressUpdate, which turns it into a percentage for up to two
 * listeners. onPostExecute shows a toast, tells the listeners on success and releases the slot
 * stored by setMode.
 */
package com.talnerel;

import android.content.Context;
import android.database.AbstractCursor;
import android.os.AsyncTask;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;

import tasks.ProgressSink;
import app.base.AppUtils;

public final class DatabaseTask extends AsyncTask implements SelectionHost, ProgressSink {
    /**
     * Static, so every instance shares it. The last task to sum its cursor sets the divisor that
     * all percentage calculations use.
     */
    public static long totalSize;
    public ListenerHolder primaryListener;
    public ListenerHolder secondaryListener;
    public int resultCode = -1;
    /**
     * Bit 1 lets a listener with id 0 be stored and bit 2 lets any other id be stored. With the
     * value 3, both are accepted.
     */
    public final int listenerFlags = 3;

    @Override
    public final int count() {
        return -1;
    }

    @Override
    public final void clear() {
    }

    @Override
    public final void onProgress(long j) {
        // Called during writes on the background thread. publishProgress delivers the value to
        // onProgressUpdate on the UI thread.
        publishProgress(new Long[]{j});
    }

    @Override
    public final int getPosition() {
        return 1179392;
    }

    @Override
    public final int getType() {
        return 512;
    }

    @Override
    public final int size() {
        return 8;
    }

    @Override
    public final void setItem(Object obj) {
        // obj must be an ImportJob. The thread pool executor lets several imports run at once
        // rather than one after another.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ImportJob[]{(ImportJob) obj});
    }

    @Override
    public final void setMode(int i) {
        // Kept until onPostExecute passes it to releaseSlot, whatever the outcome.
        this.resultCode = i;
    }

    @Override
    public final void addListener(IdentifiedListener changedListener) {
        int id = changedListener.getId();
        int i = this.listenerFlags;
        // Listeners are stored by id, one per slot: id 0 goes in the secondary slot and any other
        // id in the primary slot. Adding a second listener with the same id replaces the first.
        if (id == 0) {
            if ((i & 1) != 0) {
                this.secondaryListener = (ListenerHolder) changedListener;
            }
        } else if ((i & 2) != 0) {
            this.primaryListener = (ListenerHolder) changedListener;
        }
    }

    @Override
    public final void removeListener(IdentifiedListener changedListener) {
        int id = changedListener.getId();
        if (id == 0) {
            // Removal goes by id alone, so the slot is cleared even if a different listener object
            // with that id was stored.
            this.secondaryListener = null;
        } else {
            this.primaryListener = null;
        }
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        ImportJob[] jobs = (ImportJob[]) objArr;
        // If the source cannot be opened, result stays -1 and the outcome reports -1 with the job
        // name.
        AbstractDatabase source = SettingsStore.openDatabase(jobs[0].name);
        int result = -1;
        if (source != null) {
            MemDatabase database = (MemDatabase) source;
            String alias = jobs[0].alias;
            AbstractDatabase target;
            if (alias != null) {
                // ImportJob keeps an alias only when it differs from the name, so target is either
                // a separate database or null.
                target = SettingsStore.openDatabase(alias);
            } else {
                target = null;
            }
            AbstractCursor cursor = jobs[0].cursor;
            if (cursor != null) {
                // sum the sizes of all records to scale the progress
                if (cursor.moveToFirst()) {
                    // The total is reset only when the cursor has a row. An empty cursor leaves
                    // the total from an earlier task.
                    totalSize = 0L;
                    do {
                        long sum = totalSize;
                        totalSize = jobs[0].cursor.readLong(3) + sum;
                    } while (jobs[0].cursor.moveToNext());
                }
                if (jobs[0].cursor.moveToFirst()) {
                    // Passes one hundredth of the total as the progress step, for example 50 for a
                    // total of 5000.
                    source.setProgress(this, totalSize / 100L);
                    int copied = 0;
                    result = 0;
                    do {
                        int recordId = jobs[0].cursor.getInt(0);
                        // The target handle is 0 when there is no alias. A negative code skips the
                        // follow-up reads and is kept as is.
                        int code = database.writeValue(target == null ? 0L : target.handle, recordId, jobs[0].cursor.getInt(2), jobs[0].cursor.getInt(1));
                        if (code >= 0) {
                            // For a non-negative code, a read result of 0 leads to readBlobPart,
                            // and only a 0 from that counts the record as copied. Any other read
                            // result becomes the code.
                            int check = database.readIntValue(code);
                            if (check == 0) {
                                code = database.readBlobPart(code, jobs[0].cursor.getInt(1));
                                if (code == 0) {
                                    copied++;
                                }
                            } else {
                                code = check;
                            }
                        }
                        // Each non-zero code overwrites result, so result ends as the last failure
                        // code, or 0 only if every record succeeded.
                        if (code != 0) {
                            result = code;
                        }
                    } while (jobs[0].cursor.moveToNext());
                    // processFlags(1) runs on whichever database received the records, and only
                    // when at least one record was copied.
                    if (copied > 0) {
                        if (target != null) {
                            target.processFlags(1);
                        } else {
                            source.processFlags(1);
                        }
                    }
                }
                jobs[0].cursor.close();
            }
            AbstractDatabase.progressTask = null;
            // Handles are closed whether or not a cursor was supplied.
            database.closeHandle(false);
            if (target != null) {
                ((MemDatabase) target).closeHandle(false);
            }
        }
        ImportJob job = jobs[0];
        LabeledInt outcome = new LabeledInt();
        outcome.code = result;
        outcome.label = job.name;
        return outcome;
    }

    @Override
    public final void onProgressUpdate(Object[] objArr) {
        // Scales the reported value to a percentage of totalSize, for example 2500 of 5000 gives
        // 50.
        int longValue = (int) ((((Long[]) objArr)[0].longValue() * 100L) / totalSize);
        ListenerHolder listenerHolder = this.secondaryListener;
        if (listenerHolder != null) {
            ((IdentifiedListener) listenerHolder).onResult(this, longValue);
        }
        ListenerHolder listenerHolder2 = this.primaryListener;
        if (listenerHolder2 != null) {
            ((IdentifiedListener) listenerHolder2).onResult(this, longValue);
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        LabeledInt labeledInt = (LabeledInt) obj;
        Context context = MyContext.getContext();
        int i = labeledInt.code;
        String str = labeledInt.label;
        // Only code 0 counts as success. Failures show an error toast with the job name followed
        // by ":3" and do not notify the listeners.
        if (i == 0) {
            AppUtils.showToastAndLog(context, context.getResources().getString(2131820631, str));
            ListenerHolder listenerHolder = this.secondaryListener;
            if (listenerHolder != null) {
                ((IdentifiedListener) listenerHolder).onEvent(this, labeledInt);
            }
            ListenerHolder listenerHolder2 = this.primaryListener;
            if (listenerHolder2 != null) {
                ((IdentifiedListener) listenerHolder2).onEvent(this, labeledInt);
            }
        } else {
            AppUtils.showErrorToast(context, str + ":3", i);
        }
        // The slot is released on both success and failure.
        DataUtils.defaults.releaseSlot(this.resultCode);
    }
}
