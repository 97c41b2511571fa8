/*
 * Runs as an AsyncTask that loads either one note or a whole list from a database into a
 * LoadResult2. setItem starts the task on the thread pool with a LoadRequest. In note mode,
 * doInBackground fills a cache record and a head item. In list mode, it fills parallel id and item
 * lists and may precompute text. onPostExecute hands the result to the listener with id 1, or
 * shows an error toast, then releases the priority slot.
 */
package com.talnerel;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.PrecomputedText;

import com.braladex.AbstractDatabase;
import com.braladex.RSetCursor;
import com.braladex.MemDatabase;
import tasks.ProgressSink;
import format.SqlFormatter;

import java.util.ArrayList;
import app.base.AppUtils;

public final class PageLoadTask extends AsyncTask implements SelectionHost, ProgressSink {
	public ListenerHolder callback;
	public ProgressState controller;
	public int priority;
	public int flags;

	@Override
	public final void setItem(Object request) {
		this.executeOnExecutor(THREAD_POOL_EXECUTOR, new LoadRequest[]{(LoadRequest) request});
	}

	@Override
	public final void onProgress(long done) {

	}

	@Override
	public final int size() {
		return 8;
	}

	@Override
	public final void setMode(int mode) {
		this.priority = mode;
	}

	@Override
	public final int count() {
		return -1;
	}

	@Override
	public final void clear() {
		// Releases the progress controller; the controller must be set before clear is called.
		this.controller.release();
	}

	@Override
	public final void addListener(IdentifiedListener param) {
		// Only listener id 1 is kept, and only when flag bit 2 is set.
		if (param.getId() == 1 && (this.flags & 2) != 0) {
			this.callback = (ListenerHolder) param;
		}

	}

	@Override
	public final int getPosition() {
		return 2097152;
	}

	@Override
	public final void removeListener(IdentifiedListener listener) {
		if (listener.getId() == 1) {
			this.callback = null;
		}

	}

	@Override
	public final void onPostExecute(Object param) {
		LoadResult2 result = (LoadResult2) param;
		Context ctx = MyContext.getContext();
		ListenerHolder listener = this.callback;

		// With no listener, the result is dropped and an error toast without text is shown.
		if (listener != null) {
			((IdentifiedListener) listener).onEvent(this, result);
		} else {
			AppUtils.showErrorToast(ctx, null, 0);
		}

		// Runs on both branches, so the slot keyed by priority is always released.
		DataUtils.defaults.releaseSlot(this.priority);
	}

	@Override
	public final void onProgressUpdate(Object[] values) {
		Long[] boxed = (Long[]) values;
		int level = boxed[0].intValue();
		ListenerHolder notifier = this.callback;

		if (notifier != null) {
			((IdentifiedListener) notifier).onResult(this, level);
		}
	}

	@Override
	public final int getType() {
		return 2097152;
	}

	@Override
	public final Object doInBackground(Object[] params) {
		LoadRequest[] requests = (LoadRequest[]) params;

		String dbName = requests[0].databasePath;
		int caretToken = requests[0].noteId;
		ArrayList<Integer> listIds = new ArrayList<>();
		ArrayList<ListItem> listItems = new ArrayList<>();
		// The one-element arrays let later steps fill the slot, which stays null when no row is
		// found.
		CacheRecord2[] records = new CacheRecord2[1];
		ListItem[] headItem = new ListItem[1];
		// The result is prefilled so callers still get the path, the note id and empty containers
		// when the path is null or the open fails.
		LoadResult2 result2 = new LoadResult2();
		result2.precomputedText = null;
		result2.databasePath = dbName;
		result2.noteId = caretToken;
		result2.listIds = listIds;
		result2.listItems = listItems;
		result2.records = records;
		result2.headItem = headItem;

		LoadRequest req = requests[0];
		int whichItem = SearchActivity.searchMode;

		if (req.databasePath != null) {
			AbstractDatabase dbHandle = SettingsStore.openDatabase(req.databasePath);

			if (dbHandle != null) {
				// A single note is looked up by its id, otherwise the whole list is loaded
				String query = req.noteId != -1
						? SqlFormatter.concat(new StringBuilder(), req.noteId, ",6,8192")
						: SqlFormatter.concat(new StringBuilder(), req.listId, ",3,8192");

				MemDatabase db = (MemDatabase) dbHandle;
				// Below 6, rows have no extra column, and the modified value is read from column 5
				// as an unsigned int.
				int format = db.getFlags(false);
				RSetCursor cur = db.queryCursor(db.buildExecCommand(8, query));
				if (cur != null) {
					RSetCursor child = null;

					if (cur.rset.fieldCount > 0) {
						child = db.advanceCursor(cur);

						// In list mode, each row adds its column-6 id to listIds and a ListItem to
						// listItems, in cursor order.
						if (req.noteId == -1) {
							if (child != null) {
								// The fresh lists replace the prefilled ones only when at least
								// one row exists.
								result2.listIds = new ArrayList<>();
								result2.listItems = new ArrayList<>();
							}

							while (child != null) {
								int id = child.getInt(6);
								result2.listIds.add(id);

								ListItem item;
								if (format < 6) {
									item = new ListItem(
											child.getInt(1),
											child.getInt(4),
											child.getUnsignedInt(5),
											child.getInt(3),
											child.readLong(2),
											Long.MIN_VALUE,
											child.getString(0)
									);
								} else {
									int first = child.getInt(1);
									int second = child.getInt(4);
									long modified = child.readLong(5);
									int third = child.getInt(3);
									long created = child.readLong(2);
									long extra = child.readLong(7);
									String text = child.getString(0);
									// Truncated texts get an ellipsis
									if (id != 1 && child.lastBlobLength == 8192) {
										text = SqlFormatter.concat(text, "\u2026");
									}
									item = new ListItem(first, second, modified, third, created, extra, text);
								}
								result2.listItems.add(item);

								// On Android P and later, the text of the row with id 1 is
								// precomputed with the caller's text params; if several rows have
								// id 1, the last one wins.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && id == 1 && req.textParams != null) {
									result2.precomputedText = PrecomputedText.create(item.text, req.textParams);
								}

								child = db.advanceCursor(cur);
							}

						} else if (child != null) {
							// Note mode reads only the first row into the cache record.
							result2.records[0] = new CacheRecord2(
									child.readLong(3),
									child.getInt(0),
									child.getString(2),
									child.getInt(1)
							);
						}
					}

					// The main cursor is closed before the second query opens.
					cur.close();

					// Note mode also loads the first row of queryAll as the head item.
					if (req.noteId != -1) {
						RSetCursor cur2 = db.queryAll();

						if (cur2 != null) {
							// Unlike the earlier checks, a field count of 0 also passes here.
							if (cur2.rset.fieldCount >= 0) {
								RSetCursor child2 = db.advanceCursor(cur2);
								// The row is used only when cur2 is not past its end and the row's
								// column 6 is 0.
								if (!cur2.isAfterLast() && child2.getInt(6) == 0) {
									if (format < 6) {
										result2.headItem[0] = new ListItem(
												child2.getInt(1),
												child2.getInt(4),
												child2.getUnsignedInt(5),
												child2.getInt(3),
												child2.readLong(2),
												Long.MIN_VALUE,
												child2.getString(0)
										);
									} else {
										int first = child2.getInt(1);
										int second = child2.getInt(4);
										long modified = child2.readLong(5);
										int third = child2.getInt(3);
										long created = child2.readLong(2);
										String text = child2.getString(0);
										// The head text gets the ellipsis on an 8192-length blob,
										// with no id exemption.
										if (child2.lastBlobLength == 8192) {
											text = SqlFormatter.concat(text, "\u2026");
										}
										// Unlike list mode, new-format head items ignore column 7
										// and store Long.MIN_VALUE as extra.
										result2.headItem[0] = new ListItem(first, second, modified, third, created,
												Long.MIN_VALUE, text);
									}
								}
							}

							cur2.close();
						}
					}
				}

				// The handle is closed whenever it opened, even when the query cursor was null.
				MemDatabase database = (MemDatabase) dbHandle;
				database.closeHandle(true);
			}
		}

		return result2;
	}
}
