/*
 * Walks the database files found under the stored database path, opens each one and passes those
 * with flags of at least 5 to the subclass hook processDatabase, closing each opened handle
 * afterwards. The file list lives in the databases field and is rebuilt only after
 * onStateChanged(true) clears it. Static helpers turn query rows into NoteSummary objects and
 * reorder them by their created time.
 */
package com.talnerel;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import sorting.SortComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

abstract public class DatabaseScanner  
extends SettingsStore
{
	public Group[] databases;

	// returns the items ordered by their creation time
	public static NoteSummary[] sortItems(ArrayList<NoteSummary> values, int sortLevel) {
		// fu maps each output slot to the index of its source item; it is filled after the sort
		// from the position kept in each TimedItem.
		int[] fu = new int[ values.size() ];
		TimedItem[] result = new TimedItem[ values.size() ];
		for (int i = 0; i < values.size(); i++) {
			long time = values.get(i).created;
			TimedItem bl = new TimedItem();
			bl.position = i;
			bl.timestamp = time;
			result[i] = bl;
		}

		// Only sortLevel 5 picks comparator 12; every other value, including 0 and negatives, uses
		// 13.
		if (sortLevel == 5) 
			Arrays.sort(result, new SortComparator(12));
		else
			Arrays.sort(result, new SortComparator(13));


		for (int i = 0; i < values.size(); i++) {
			// creates mapping
			fu[i] = result[i].position;
		}

		// The output has the same length as the input, so an empty list gives an empty array, not
		// null.
		NoteSummary[] values2 = new NoteSummary[ values.size() ];
		for (int i = 0; i < values2.length; i++) {
			values2[i] = values.get(fu[i]);
		}

		return values2;
	}

	public static NoteSummary[] loadItemsFromDb(AbstractDatabase db, String sqlgstmt) {
		NoteSummary[] results = null;
		String name = db.getFileName();
		MemDatabase mdb = (MemDatabase) db;
		RSetCursor rdb = mdb.queryCursor(sqlgstmt);
		if (rdb != null) {
			// fieldCount sizes the result array; rows are then read until the cursor runs out or
			// that many are filled.
			int count = rdb.rset.fieldCount;
			if (count > 0) {
				results = new NoteSummary[count];
				int vs = mdb.getFlags(false);
				int i = 0;
				RSetCursor rnext = mdb.advanceCursor(rdb);
				while (rnext != null && i<count) {

					String title = rnext.getString(0);
					results[i] = new NoteSummary();
					results[i].title = name;
					results[i].body = title;
					results[i].colorIndex = rnext.getInt(1);
					long timeInMs = rnext.readLong(2);
					results[i].created = timeInMs;
					results[i].priority = rnext.getInt(3);
					// Flags below 6 read column 4 as an unsigned int, later ones as a long; both
					// land in the long updated field.
					results [i].updated = (vs<6) ? rnext.getUnsignedInt(4) : rnext.readLong(4);
					i++;
					rnext = mdb.advanceCursor(rdb);
				}
				// A short read, where the cursor ended before count rows, discards the partial
				// array and returns null, the same as a failed query.
				if  (i != count)
					results = null;
			} // if (count > 0) 
			rdb.close();
		}		 
		return results;
	}


	/**
	 * The file list is cached until onStateChanged(true). Databases flagged deleteOnClose or below 5
	 * are skipped, though every opened handle is closed. The result is always 0.
	 */
	public final int scanDatabases(int index, String sqlgstmt, int track, Object data) {
		String path = SettingsStore.dbPath;
		File subDir = new File(path);
		if (databases == null)
			databases = AbstractPagerActivity.listDbFiles(null, subDir, false, null);
		if (databases != null)
		{
			for (int i = 0; i < databases.length; i++) {
			AbstractDatabase db = SettingsStore.openDatabase( databases[i].name );
			if (db != null && !db.deleteOnClose) {
				MemDatabase mdb = (MemDatabase) db;
				int flags = mdb.getFlags(false);
				if (flags < 5) {
				} else {
					String sql = null;
					if (sqlgstmt != null) {
						// Without a statement, processDatabase receives null as its sql argument.
						sql = mdb.buildExecCommand(51, sqlgstmt);
					}

					processDatabase(db, sql, index, data);

				}
				mdb.closeHandle(false);
			}
		}
		}
		return 0;
	}

	// called for each database that is found
	abstract public void processDatabase(AbstractDatabase db,String sqlgstmt, int index, Object data);

	@Override
	public void onStateChanged(boolean updateFileList) {
		// Passing false leaves the cached file list in place.
		if (updateFileList)
			databases = null;
	}

}
