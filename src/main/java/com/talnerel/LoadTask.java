package com.talnerel;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Reads the sizes of files shared to the main screen all at once (AbstractPagerActivity's preview
 * of several files, on DataUtils.defaults): the total byte count goes to both listeners, whose
 * progress bar it ends. position is the preview's place in the queue (-1: none).
 */
public final class LoadTask extends AsyncTask implements SelectionHost {
    public ListenerHolder listenerA;
    public ListenerHolder listenerB;
    public int priority = -1;
    public int position;

    @Override
    public final void setItem(Object item) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AttachmentTaskParams[]{(AttachmentTaskParams) item});
    }

    @Override
    public final Object doInBackground(Object[] params) {
        ArrayList uris = ((AttachmentTaskParams) params[0]).uris;
        long total = 0L;
        for (int i = 0; uris != null && i < uris.size(); i++) {
            total += AbstractPagerActivity.queryFileInfo(MyContext.getContext(), (Uri) uris.get(i)).size;
        }
        return total;
    }

    @Override
    public final void onPostExecute(Object total) {
        if (listenerA != null) {
            ((IdentifiedListener) listenerA).onEvent(this, total);
        }
        if (listenerB != null) {
            ((IdentifiedListener) listenerB).onEvent(this, total);
        }
        DataUtils.defaults.releaseSlot(priority);
    }

    @Override
    public final void setMode(int mode) {
        priority = mode;
    }

    @Override
    public final void addListener(IdentifiedListener listener) {
        // Id 0 is the main screen, any other id the second listener.
        if (listener.getId() == 0) {
            listenerA = (ListenerHolder) listener;
        } else {
            listenerB = (ListenerHolder) listener;
        }
    }

    @Override
    public final void removeListener(IdentifiedListener listener) {
        if (listener.getId() == 0) {
            listenerA = null;
        } else {
            listenerB = null;
        }
    }

    @Override
    public final int size() {
        return 16;
    }

    @Override
    public final int count() {
        return -1;
    }

    @Override
    public final void clear() {
    }

    @Override
    public final int getPosition() {
        return position;
    }

    @Override
    public final int getType() {
        return 16384;
    }
}
