package com.talnerel;

import android.content.Context;
import android.os.AsyncTask;

import app.base.AppUtils;
import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;

import tasks.ProgressSink;

import java.io.File;

/**
 * Runs one ExportRequest on a pool thread: the engine writes the book's export file
 * (runWithProgress, reporting progress here), which is then moved to the target path. An
 * existing target is replaced in the app's own folder only; elsewhere the result then has id
 * -57, and the screen asks whether to replace it. The result is a FileInfo (id 0 on success)
 * with the book's name, the target folder and the export mode.
 */
public final class ProgressCallback extends AsyncTask implements SelectionHost, ProgressSink {
    public ListenerHolder secondaryListener;
    public ListenerHolder primaryListener;
    public int mode;
    public int flags = 3;

    @Override
    public final void setItem(Object object) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ExportRequest[]{(ExportRequest) object});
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
    public final void onProgress(long percent) {
        publishProgress(new Integer[]{(int) percent});
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        ExportRequest request = ((ExportRequest[]) objects)[0];
        File target = new File(request.fileName + "data.db");
        if (target.exists() && !new File(request.output).equals(MyContext.getContext().getExternalFilesDir(null))) {
            return new FileInfo(-57L, request.dbName, request.output, request.mode);
        }
        long result = -1L;
        AbstractDatabase db = SettingsStore.openDatabase(request.dbName);
        if (db != null) {
            MemDatabase memDb = (MemDatabase) db;
            result = memDb.runWithProgress(this, -1L, request.mode);
            // The engine leaves the export in the book's folder (getFilePath) as <name>data.db.
            File exported = new File(memDb.getFilePath(), request.dbName + "data.db");
            memDb.closeHandle(false);
            if (result >= 0L && !exported.renameTo(target)) {
                result = -1L;
            }
        }
        return new FileInfo(result >= 0L ? 0L : result, request.dbName, request.output, request.mode);
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        Integer percent = ((Integer[]) values)[0];
        if (primaryListener != null) {
            ((IdentifiedListener) primaryListener).onResult(this, percent);
        }
        if (secondaryListener != null) {
            ((IdentifiedListener) secondaryListener).onResult(this, percent);
        }
    }

    @Override
    public final void onPostExecute(Object object) {
        FileInfo fileInfo = (FileInfo) object;
        Context context = MyContext.getContext();
        if (fileInfo.id == 0L) {
            AppUtils.showToastAndLog(context, context.getString(R.string.backup_saved_as, fileInfo.path + "/" + fileInfo.name + "data.db"));
        } else if (fileInfo.id != -57L) {
            AppUtils.showToastAndLog(context, context.getString(2131820829));
        }
        if (primaryListener != null) {
            ((IdentifiedListener) primaryListener).onEvent(this, fileInfo);
        }
        if (secondaryListener != null) {
            ((IdentifiedListener) secondaryListener).onEvent(this, fileInfo);
        }
        DataUtils.defaults.releaseSlot(mode);
    }

    @Override
    public final void clear() {
    }

    @Override
    public final int count() {
        return -1;
    }

    @Override
    public final void addListener(IdentifiedListener listener) {
        // Id 0 is kept if bit 0 of flags is set, any other id if bit 1 is set.
        if (listener.getId() == 0) {
            if ((flags & 1) != 0) {
                primaryListener = (ListenerHolder) listener;
            }
        } else if ((flags & 2) != 0) {
            secondaryListener = (ListenerHolder) listener;
        }
    }

    @Override
    public final int getType() {
        return 131072;
    }

    @Override
    public final int getPosition() {
        return 1703680;
    }

    @Override
    public final void removeListener(IdentifiedListener listener) {
        if (listener.getId() == 0) {
            primaryListener = null;
        } else {
            secondaryListener = null;
        }
    }
}
