/*
 * Runs on a worker thread and keeps sending message 1 to the activity's position handler. It does
 * this while the activity's thread field is non-null and the refresher's row still exists in the
 * refresher's database. It then closes that database and clears both the database and the thread
 * fields.
 */
package com.talnerel;

import android.os.Handler;

import com.braladex.MemDatabase;

import java.util.ArrayList;

public final class DbPollRunnable implements Runnable {
	public long rowId;
	public final GeoLocationActivity this_;
	public MemDatabase database;

	public DbPollRunnable(GeoLocationActivity activity) {
		this_ = activity;
		database = null;
		rowId = 0L;
	}

	@Override
	public final void run() {
		ArrayList crumbs = GeoLocationActivity.fences;

		// The breadcrumb is turned off only when the activity is neither editing nor holding a
		// saved selection; the flag travels as arg1, 1 or 0.
		boolean showBreadcrumb = true;
		if (!this_.isEditingSelected()) {
			if (!this_.hasSavedSelection(true)) {
				showBreadcrumb = false;
			}
		}

		if (this_.locationRefresher.database != null) {
			// Keep stepping while the worker thread is alive, notifying the UI after each step
			while (this_.locationThread != null) {
				DbPollRunnable poll = this_.locationRefresher;
				if (!poll.database.hasRecord(poll.rowId)) {
					break;
				}
				Handler handler = this_.positionListener;
				handler.sendMessage(handler.obtainMessage(1, showBreadcrumb ? 1 : 0, 0));
			}

			// Nulling the database after closing it makes a later run skip the loop entirely.
			this_.locationRefresher.database.closeHandle(true);
			this_.locationRefresher.database = null;
		}
		this_.locationThread = null;
	}
}
