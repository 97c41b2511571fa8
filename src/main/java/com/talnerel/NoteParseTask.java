/*
 * Runs SearchResultsFragment.loadSearchResults for one SortState request on the thread pool and
 * passes itself as the ProgressSink, so its onProgress calls become percentage updates.
 * doInBackground publishes 0 before the search and 100 after it, then copies the request's fields,
 * the returned list and a status into an ItemRecord2. The status is 0, or -50 if clear ran.
 * onPostExecute delivers the record only on status 0, sends a final onResult with null, or shows
 * an error toast when no listener is attached. It then releases the cache slot numbered by
 * priority.
 */
package com.talnerel;

import android.content.Context;
import android.os.AsyncTask;

import app.base.AppUtils;
import tasks.ProgressSink;

import java.util.ArrayList;

public final class NoteParseTask extends AsyncTask implements SelectionHost, ProgressSink {
    public ListenerHolder listener;
    public volatile boolean cancelled;
    public final ProgressState state = new ProgressState();
    /**
     * Stays -1 until setMode runs; it is the slot passed to releaseSlot.
     */
    public int priority = -1;
    /**
     * Starts with bit 2 set, so addListener accepts id-1 listeners by default.
     */
    public int flags = 2;

    @Override
    public final int count() {
        return -1;
    }

    @Override
    public final void setItem(Object item) {
        SortState[] requests = new SortState[1];
        requests[0] = (SortState) item;
        executeOnExecutor(THREAD_POOL_EXECUTOR, requests);
    }

    @Override
    public final void setMode(int mode) {
        this.priority = mode;
    }

    @Override
    public final int size() {
        return 0;
    }

    @Override
    public final void clear() {
        this.cancelled = true;
        this.state.release();
    }

    @Override
    public final int getType() {
        return 1048576;
    }

    @Override
    public final int getPosition() {
        return 1654530;
    }

    @Override
    public final void removeListener(IdentifiedListener searchRequest) {
        // Only a listener with id 1 is detached; any other id leaves the current listener
        // attached.
        if (searchRequest.getId() == 1) {
            this.listener = null;
        }
    }

    @Override
    public final void addListener(IdentifiedListener searchRequest) {
        if (searchRequest.getId() == 1 && (this.flags & 2) != 0) {
            this.listener = (ListenerHolder) searchRequest;
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        SortState[] requests = (SortState[]) params;
        publishProgress(new Long[]{0L});
        ArrayList sortedIndices = SearchResultsFragment.loadSearchResults(requests[0], this);
        int status = 0;
        // The search result is kept even when cancelled; only the status marks the cancellation.
        if (this.cancelled) {
            status = -50;
        }
        publishProgress(new Long[]{100L});
        SortState request = requests[0];
        ItemRecord2 record = new ItemRecord2();
        record.itemId = status;
        record.label = request.query;
        record.childIds = sortedIndices;
        record.tags = request.matches;
        record.links = request.sections;
        record.position = request.sortMode;
        record.level = request.scope;
        record.depth = request.loadMode;
        record.priority = request.matchCount;
        // request.documents must not be null.
        record.rank = request.documents.length;
        return record;
    }

    @Override
    public final void onProgress(long progressData) {
        Long[] lArr = new Long[1];
        // Scales a 0 to 2000 range to percent, multiplying first to keep precision: 1000 gives
        // 100000 / 2000 = 50. Inputs above 2000 give values above 100.
        lArr[0] = Long.valueOf((progressData * 100) / 2000);
        publishProgress(lArr);
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        int progress = ((Long[]) values)[0].intValue();
        if (this.listener != null) {
            ((IdentifiedListener) this.listener).onResult(this, progress);
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        ItemRecord2 details = (ItemRecord2) result;
        Context applicationContext = MyContext.getContext();
        if (this.listener != null) {
            if (details.itemId == 0) {
                ((IdentifiedListener) this.listener).onEvent(this, details);
            }
            ((IdentifiedListener) this.listener).onResult(this, null);
        } else {
            // The status is passed to the toast even when it is 0.
            AppUtils.showErrorToast(applicationContext, null, details.itemId);
        }
        DataUtils.defaults.releaseSlot(this.priority);
    }
}
