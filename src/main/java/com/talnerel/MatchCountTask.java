/*
 * Runs as an AsyncTask that writes one folder path into each item of a database request and counts
 * how many items succeed. setItem starts the task on the thread pool with a ReminderData.
 * doInBackground reads the folder path and name from a query, writes the path into each item and
 * records the first failure code. Database progress arrives through onProgress as a percentage and
 * is forwarded to up to two listeners. onPostExecute shows a toast, notifies the listeners only if
 * something moved, and releases the priority slot.
 */
package com.talnerel;

import android.os.AsyncTask;

import com.braladex.AbstractDatabase;
import com.braladex.RSetCursor;
import com.braladex.MemDatabase;
import tasks.ProgressSink;
import format.SqlFormatter;
import app.base.AppUtils;

public final class MatchCountTask extends AsyncTask implements SelectionHost, ProgressSink {
	/**
	 * Bit 1 allows a primary listener and bit 2 allows a secondary one.
	 */
	public int flags;
	public int priority;
	/**
	 * Total units of work, set in doInBackground before progress reporting starts; onProgress
	 * divides by it.
	 */
	public long total;
	public ListenerHolder primaryCallback;
	public ListenerHolder secondaryCallback;

	@Override
	public final void setItem(Object request) {
		// The shared pool lets this task run alongside others; the request must be a ReminderData.
		this.executeOnExecutor(THREAD_POOL_EXECUTOR, new ReminderData[]{(ReminderData) request});
	}

	@Override
	public final void onProgress(long done) {
		// Converts completed units to a percentage, e.g. done 500 of total 2000 gives 500*100/2000
		// = 25.
		this.publishProgress(new Long[]{done * 100L / this.total});
	}

	@Override
	public final int size() {
		return 8;
	}

	@Override
	public final void setMode(int mode) {
		// This value keys the slot that onPostExecute releases.
		this.priority = mode;
	}

	@Override
	public final int count() {
		return -1;
	}

	@Override
	public final void clear() {
	}

	@Override
	public final void addListener(IdentifiedListener listener) {
		int id = listener.getId();
		int flags = this.flags;
		// Id 0 fills the primary slot only when bit 1 is set; any other id fills the secondary
		// slot only when bit 2 is set.
		if (id == 0) {
			if ((flags & 1) != 0)
				this.primaryCallback = (ListenerHolder) listener;
		}
		else if ((flags & 2) != 0) {
			this.secondaryCallback = (ListenerHolder) listener;
		}
	}

	@Override
	public final int getPosition() {
		return 1179392;
	}

	@Override
	public final void removeListener(IdentifiedListener listener) {
		if (listener.getId() == 0) {
			this.primaryCallback = null;
		} else if (listener.getId() == 1) {
			this.secondaryCallback = null;
		}
	}

	@Override
	public final void onPostExecute(Object param) {
		ItemInfo result = (ItemInfo) param;
		int movedCount = result.movedCount;
		int failCount = result.firstError;
		String folderText;
		String message;

		// If every item moved, a plain toast shows the count and folder. If only some moved, an
		// error toast shows the moved count, the total, the first failure code and the folder. If
		// none moved, an error toast is built from the database path.
		if (movedCount > 0) {
			folderText = result.folderName;
			int total = result.totalCount;
			if (movedCount == total) {
				message = MyContext.getContext().getResources()
						.getQuantityString(2131755010, movedCount, Integer.valueOf(movedCount), folderText);
				AppUtils.showToastAndLog(MyContext.getContext(), message);
			} else {
				message = MyContext.getContext().getResources()
						.getQuantityString(2131755011, movedCount, Integer.valueOf(movedCount),
								Integer.valueOf(total), Integer.valueOf(failCount), folderText);
				AppUtils.showErrorToast(MyContext.getContext(), message, failCount);
			}
			ListenerHolder listener = this.primaryCallback;
			if (listener != null) {
				((IdentifiedListener) listener).onEvent(this, result);
			}
			listener = this.secondaryCallback;
			if (listener != null) {
				((IdentifiedListener) listener).onEvent(this, result);
			}
		} else {
			AppUtils.showErrorToast(MyContext.getContext(), result.databasePath + ":7", failCount);
		}

		// Runs on every branch, so the slot keyed by priority is always released.
		DataUtils.defaults.releaseSlot(this.priority);
	}

	@Override
	public final void onProgressUpdate(Object[] values) {
		Long[] boxed = (Long[]) values;
		int progress = boxed[0].intValue();
		ListenerHolder listener = this.primaryCallback;

		if (listener != null) {
			((IdentifiedListener) listener).onResult(this, progress);
		}

		listener = this.secondaryCallback;
		if (listener != null) {
			((IdentifiedListener) listener).onResult(this, progress);
		}
	}

	@Override
	public final int getType() {
		return 4096;
	}

	@Override
	public final Object doInBackground(Object[] params) {
		ReminderData[] arr = (ReminderData[]) params;
		int folderStatus = -1;
		int movedCount = 0;
		String folderName = "";

		// If the database cannot be opened, the result reports zero moved, first error -1 and an
		// empty folder name.
		AbstractDatabase quickDb = SettingsStore.openDatabase(arr[0].databasePath);
		if (quickDb != null) {
			this.total = arr[0].totalWork;
			// Progress callbacks are requested every total/100 units, e.g. every 20 units for a
			// total of 2000; 0% is published at once.
			quickDb.setProgress(this, this.total / 100L);
			this.publishProgress(new Long[]{0L});

			MemDatabase db = (MemDatabase) quickDb;
			// The first row of this query supplies the path in column 0 and the name in column 1.
			RSetCursor memHandle = db.queryCursor(db.buildExecCommand(52, "4"));

			if (memHandle != null) {
				if (memHandle.rset.fieldCount > 0) {
					memHandle.moveToFirst();
					String tempPath = memHandle.getString(0);
					// A non-empty path is joined to the name with a slash, e.g. "a/b" and "c" give
					// "a/b/c".
					folderName = SqlFormatter.startWith(tempPath != null && tempPath.length() > 0 ? tempPath.concat("/") : tempPath)
							.append(memHandle.getString(1)).toString();

					for (int idx = 0; idx < arr[0].itemIds.length; idx++) {
						// A negative code skips the folder write and is itself the item's failure
						// code.
						int itemCode = db.writeIntAt(arr[0].itemIds[ idx ], 4096, 1);
						if (itemCode >= 0) {
							int writeResult = db.writeStringField(folderName + "/", itemCode, 1);
							itemCode = MemDatabase.getFieldCount(itemCode, db.handle);
							// A write error wins. A successful write with a field count of 0
							// leaves 0, meaning success. Any other field count is kept as the
							// failure code.
							if (writeResult != 0 || itemCode == 0) {
								itemCode = writeResult;
							}
						}

						// Zero means the item was moved; keep the code of the first failure
						if (itemCode == 0) {
							movedCount++;
						} else if (idx == movedCount) {
							folderStatus = itemCode;
						}
					}
				}

				memHandle.close();
			}

			// Clears the shared static progress task before the handle is closed.
			AbstractDatabase.progressTask = null;
			db.closeHandle(false);
		}

		String basePath = arr[0].databasePath;
		int fileCount = arr[0].itemIds.length;
		ItemInfo info = new ItemInfo();
		info.firstError = folderStatus;
		info.totalCount = fileCount;
		info.movedCount = movedCount;
		info.databasePath = basePath;
		info.folderName = folderName;
		return info;
	}
}
