/*
 * Supplies the rows of a list widget from the database at dbPath2, loading the rows in two stages.
 * getCount opens the database if needed and loads a first batch. When that batch has 1000 or more
 * rows, endReached stays false. Once readItem is asked for a position past 900, it sets
 * reloadPending and tells AppWidgetManager that the list data changed. onStateChanged then
 * replaces items with the full load while a reload is pending; otherwise it records whether
 * getCount must discard the list. readItem fetches each row's summary and prefixes its body with a
 * marker indented by the row's level.
 */
package com.talnerel;

import android.appwidget.AppWidgetManager;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import format.SqlFormatter;
import widget.WidgetItem;

public final class ListWidgetFactory extends SettingsStore {
	public boolean refreshPending, reloadPending, endReached;
	public int widgetId;
	public String dbPath2;
	public AbstractDatabase database2;
	public WidgetItem[] items;

	/**
	 * Each row takes the item's id from column 0 and its nesting level from column 1. If the
	 * cursor runs out before fieldCount rows, the remaining slots stay null. Returns null when the
	 * query fails or yields no rows.
	 */
	public final WidgetItem[] loadItems(int mode) {
		String command = SqlFormatter.wrapInt(mode, "", ",0");
		MemDatabase database = (MemDatabase) database2;
		RSetCursor cursor = database.queryCursor(database.buildExecCommand(51, command));
		int count = 0;
		WidgetItem[] items = null;
		if (cursor != null) {
			count = cursor.rset.fieldCount;
			if (count>0) {
				items = new WidgetItem[count];
				cursor.moveToFirst();
				for (int i = 0; i < count; i++) {
					WidgetItem widgetItem = new WidgetItem();
					widgetItem.id = cursor.getInt(0);
					widgetItem.level = cursor.getInt(1);
					items[i] = widgetItem;
					if (!cursor.moveToNext()) break;
				}
			}
			cursor.close();
		}
		// A load in mode 13, or one with fewer than 1000 rows, counts as complete, so no further
		// reload is requested.
		if (mode == 13 || count < 1000) endReached = true;
		return items;
	}

	public final void ensureDatabaseOpen() {
		if (database2 == null) {
			database2 = SettingsStore.openDatabase(dbPath2);
			// A database whose getFlags value is below 5 is closed and dropped, so getCount
			// returns 0 and readItem returns null.
			if (database2 != null && ((MemDatabase) database2).getFlags(false) < 5) {
				((MemDatabase) database2).closeHandle(false);
				database2 = null;
			}
		}
	}

	@Override
	public final void onStateChanged(boolean refresh) {
		if (!endReached && reloadPending) {
			items = loadItems(13);
			reloadPending = false;
			endReached = true;
		} else refreshPending = refresh;
	}

	@Override
	public final void refresh() {
		// Only closes the handle; the next getCount or readItem reopens it through
		// ensureDatabaseOpen.
		if (database2 != null) {
			((MemDatabase) database2).closeHandle(false);
			database2 = null;
		}
	}

	@Override
	public final int getCount() {
		if (refreshPending) {
			refreshPending = false;
			// Clears the list and both flags together under the lock, so the following lines load
			// a fresh first batch.
			synchronized (this) {
				items = null;
				reloadPending = endReached = false;
			}
		}
		ensureDatabaseOpen();
		if (items == null && database2 != null) items = loadItems(12);
		return items != null ? items.length : 0;
	}

	@Override
	public final DispatchCallbacks createThumbnail(int width, int height, int backgroundColor, String dbPath) {
		AbstractDatabase database = SettingsStore.openDatabase(dbPath);
		DispatchCallbacks d = null;
		if (database != null) {
			d = SettingsStore.loadThumbnail(database, width, backgroundColor, 256);
			((MemDatabase) database).closeHandle(false);
		}
		return d;
	}

	@Override
	public final NoteSummary readItem(int position) {
		String note = "";
		boolean fullView = false;
		ensureDatabaseOpen();
		if (database2 != null) {
			// close to the end of a partial list: ask the widget to load the rest
			if (!endReached && !reloadPending && position > 900) {
				reloadPending = true;
				AppWidgetManager.getInstance(MyContext.getContext()).notifyAppWidgetViewDataChanged(widgetId, R.id.complexWidgetList);
			}
			if (position < items.length) {
				NoteSummary summary = new NoteSummary();
				RSetCursor cursor = SettingsStore.queryItem(database2, ((MemDatabase) database2).buildExecCommand(51, "14," + items[position].id + "," + position), summary);
				if (cursor != null) {
					// An empty body only sets revision to 1 and gets no marker.
					if (summary.body.length() == 0)
						summary.revision = 1;
					else {
						// Column 5 equal to 1 picks '>' over '-'. Level n gets 2×(n−1) tabs and
						// then its digit, level 10 shows 0, and any other level adds nothing. For
						// example, level 3 with column 5 equal to 1 gives four tabs followed by
						// 3>.
						fullView = cursor.getInt(5) == 1;
						// indent by nesting level
						switch (items[position].level) {
							case 1:
								note = fullView ? "1>" : "1-";
								break;
							case 2:
								note = fullView ? "\t\t2>" : "\t\t2-";
								break;
							case 3:
								note = fullView ? "\t\t\t\t3>" : "\t\t\t\t3-";
								break;
							case 4:
								note = fullView ? "\t\t\t\t\t\t4>" : "\t\t\t\t\t\t4-";
								break;
							case 5:
								note = fullView ? "\t\t\t\t\t\t\t\t5>" : "\t\t\t\t\t\t\t\t5-";
								break;
							case 6:
								note = fullView ? "\t\t\t\t\t\t\t\t\t\t6>" : "\t\t\t\t\t\t\t\t\t\t6-";
								break;
							case 7:
								note = fullView ? "\t\t\t\t\t\t\t\t\t\t\t\t7>" : "\t\t\t\t\t\t\t\t\t\t\t\t7-";
								break;
							case 8:
								note = fullView ? "\t\t\t\t\t\t\t\t\t\t\t\t\t\t8>" : "\t\t\t\t\t\t\t\t\t\t\t\t\t\t8-";
								break;
							case 9:
								note = fullView ? "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t9>" : "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t9-";
								break;
							case 10:
								note = fullView ? "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t0>" : "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t0-";
						}
						summary.body = SqlFormatter.startWith(note).append(summary.body).toString();
					}
					cursor.close();
				}
				return summary;
			}
		}
		return null;
	}
}
