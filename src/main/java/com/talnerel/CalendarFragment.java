/*
 * Shows reminders gathered from the database files under SettingsStore.dbPath in a single-choice
 * ListView, keeps one row checked and asks the host ReminderActivity to load notes for it.
 * reloadAdapter drives loading: it lists the database files, loadReminders opens each one, reads
 * its rows through addCursorRow into one list and wraps them in an adapter, and then the empty
 * text is chosen. selectPosition and setCheckedPosition restore or change the checked row and
 * record it in the static lastSelectedPosition, which all instances share. The statics
 * pendingSearch and pendingPosition carry a requested selection into the next onCreateView. The
 * host must implement BooleanResultCallback, which onAttach checks before onCreateView runs, and a
 * context menu item opens a date/time dialog seeded from the row's stored seconds.
 */
package com.talnerel;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import Prefs.SelectionState;
import app.base.AppUtils;

/**
 * Reminder list fragment.
 */
public class CalendarFragment extends androidx.fragment.app.Fragment implements PositionProvider
{
	public ListView reminderList;
	public TextView emptyView;
	public LinearLayout addButton;
	public FilterableAdapter adapter;
	public SwipeDismissTouchListener touchHandler;
	/**
	 * Set in onCreateContextMenu from the menu info and read by onContextItemSelected to find the
	 * row the menu was opened on.
	 */
	public int contextPosition;
	public long contextItemId;
	/**
	 * Overwritten in onCreateView from setting key 105, which defaults to 14.
	 */
	public int displayMode = 0;
	/**
	 * Stored as a string setting and parsed in onCreateView, so a non-numeric stored value makes
	 * parseInt throw NumberFormatException.
	 */
	public int sortMode = -1;
	/**
	 * When true, the host is never cast to ReminderActivity for loadNotes, and reloadAdapter uses
	 * a fixed empty text.
	 */
	public boolean isEmbedded = false;
	public int colorSetting = -1;
	/**
	 * True only when ReminderActivity.mode is 3 or 4; it switches the swipe handler on and gates
	 * inflation of the context menu.
	 */
	public boolean contextMenuEnabled = false;
	/**
	 * Written to the bundle under "my_rem_position", read back in onViewStateRestored and returned
	 * by getPosition.
	 */
	public int savedPosition = -1;

	/**
	 * Holds a reminder id to reselect, not a row index; onCreateView consumes it together with
	 * pendingSearch and then resets both.
	 */
	public static int pendingPosition = -1;
	public static String pendingSearch;
	/**
	 * Static, so the last checked row survives fragment recreation; setCheckedPosition compares
	 * against it to skip repeated clicks.
	 */
	public static int lastSelectedPosition = -1;
	/** Host activity callback. */
	public BooleanResultCallback listener;

	/**
	 * Make sure that the container Activity
	 * implements the fragment interface.
	 */
	@Override
	public final void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Failing at attach time matters because onCreateView and onViewStateRestored call listener.onResult with no null
		// check.
		try
		{
			listener = (BooleanResultCallback) activity;
		}
		catch (ClassCastException ex)
		{
			throw new ClassCastException(activity.toString()
				+ " must implement OnFragmentInitializedListener");
		}
	}

	/**
	 * Passed as the first argument of buildExecCommand for every database.
	 */
	public int pageLimit = 10;

	/**
	 * Minimum database version (getFlags) a file needs before it is queried.
	 */
	public int minCount = 2;

	/**
	 * Passed to getSampleNames to choose the names given to listDbFiles.
	 */
	public int sortType = 2;

	/**
	 * Settings key read from each database to get the flag stored on that database's rows.
	 */
	public int queryFlag = 4;

	/**
	 * Appended after ReminderActivity.sortOrder, comma-separated, to form the command text.
	 */
	public int maxResults = Integer.MAX_VALUE;

	/** Menu item handling: shows the date/time dialog for the context item. */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		androidx.fragment.app.FragmentActivity ctx = getActivity();
		int itemId = item.getItemId();

		// Only menu_view is handled; returning false for other items lets normal menu processing
		// continue.
		switch (itemId)
		{
		case R.id.menu_view:

			// The row's date is in seconds, and Long.MIN_VALUE means no date, in which case the
			// dialog starts at the current time.
			long ttt = ((LabeledReminder) reminderList
				.getItemAtPosition(contextPosition)).date;
			boolean isLand =
				(getResources().getConfiguration().orientation ==
					android.content.res.Configuration.ORIENTATION_LANDSCAPE);
			// One of two dialog layouts is chosen by the current screen orientation.
			View layout2 = View.inflate(ctx,
				isLand ? 2131492918
					: 2131492919, null);
			AlertDialog alertDialog = new AlertDialog.Builder(ctx)
				.create();

			final DatePicker datePicker = (DatePicker) layout2
				.findViewById(R.id.date_picker);

			final TimePicker timePicker = (TimePicker) layout2
				.findViewById(R.id.time_picker);

		    timePicker.setIs24HourView(true);

		    Calendar calendar = Calendar.getInstance();
		    // When the row has no date, the Calendar keeps the current local time from
		    // getInstance.
		    if (ttt != Long.MIN_VALUE)
		    {
		    	// default date time = entry date time
				int timezone_offset = calendar.getTimeZone().getOffset(ttt * 1000
					- calendar.get(Calendar.ZONE_OFFSET));

				// The stored seconds are treated as local wall-clock time, so the zone and DST
				// offset in force at that date are subtracted. With a one-hour offset, 36000 s
				// gives 32,400,000 ms UTC, which the Calendar shows as 10:00 local.
				Date mydt = new Date((ttt * 1000) - timezone_offset);

		   		calendar.setTime(mydt);
		    }

		    datePicker.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		    timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		    timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

			// The handler receives both pickers, the seeded Calendar and the dialog, and is bound
			// to a button inside the inflated layout.
			View.OnClickListener listener3 = new ClickAction(this,
				datePicker, timePicker, calendar, alertDialog, 2);

			layout2.findViewById(2131296480)
				.setOnClickListener(listener3);

			alertDialog.setView(layout2);
			alertDialog.show();

			return true;

		default:

			return false;
		}
	}

	public final ItemClickRouter itemClickListener = new ItemClickRouter(8, this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
		ViewGroup rootView = (ViewGroup) inflater
			.inflate(2131493076, container, false);

		reminderList = (ListView) rootView.findViewById(R.id.list_reminder);
		emptyView = (TextView) rootView.findViewById(R.id.text_empty);
		addButton = (LinearLayout) rootView.findViewById(R.id.button_add);

        addButton.setOnClickListener(new MergedButtonListener(5, this));

		reminderList.setOnItemClickListener(itemClickListener);
		reminderList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		reminderList.setOnCreateContextMenuListener(this);

		// The adapter and the empty view must be in place before any selection, and the returned
		// row count decides whether a pending selection is tried.
		int count = reloadAdapter();

		// The pending selection is applied only on a fresh start with rows; on restore the saved
		// state governs. pendingPosition is passed as the reminder id to match, not as a row.
		if (savedInstanceState == null && count > 0)
		{
			// In mode 1 no row is preselected and the remembered row is cleared.
			if (ReminderActivity.mode != 1)
			{
				// lastSelectedPosition is the fallback row when no row matches the label and id;
				// the pending values are then cleared so they apply only once.
				selectPosition(pendingSearch, pendingPosition,
					lastSelectedPosition);
				pendingSearch = null;
				pendingPosition = -1;
			}
			else
			{
				lastSelectedPosition = -1;
			}
		}

		// Settings are read by numeric key with a default; a value of -1 means unset for the
		// margin, background and color settings.
		displayMode = SettingsStore.getIntFrom(
			105, 14,
			SettingsStore.settingsDb);

		int marginSetting = SettingsStore.getIntFrom(
			123, -1,
			SettingsStore.settingsDb);

		int bgColor = SettingsStore.getIntFrom(
			101, -1,
			SettingsStore.settingsDb);

		colorSetting = SettingsStore.getIntFrom(
			132, -1, SettingsStore.settingsDb);

		sortMode = Integer.parseInt(SettingsStore.getStringFrom(
			100,
			SettingsStore.settingsDb, "-1"));

		// A set margin swaps the divider for a transparent drawable of that height, leaving a gap
		// between rows.
		if (marginSetting != -1)
		{
			reminderList.setDivider(new ColorDrawable(0x00000000));
			reminderList.setDividerHeight(marginSetting);
		}

		if (bgColor != -1)
		{
			// OR-ing in 0xff000000 forces full alpha, so a stored 0x336699 is shown as the opaque
			// 0xff336699.
			reminderList.setBackgroundColor(0xff000000 | bgColor);
		}

		// The scroll listener gets the same touch handler instance, so scrolling and swiping act
		// on shared state.
		touchHandler = new SwipeDismissTouchListener(reminderList,
			new SelectionState(29, this));

		reminderList.setOnTouchListener(touchHandler);

		reminderList.setOnScrollListener(
			new ScrollHandler(0, touchHandler));

		// Fresh creation reports false; onViewStateRestored reports true after a restore.
		if (savedInstanceState == null)
			listener.onResult(false);

		contextMenuEnabled = (ReminderActivity.mode == 3)
			|| (ReminderActivity.mode == 4);

		touchHandler.enabled = contextMenuEnabled;
		touchHandler.paused = !contextMenuEnabled;

		// In modes 3 and 4 the handler is reset, given animationTask, and its dismissRunnable
		// starts on a new thread named AnimTask1.
		if (contextMenuEnabled)
		{
			touchHandler.touching = false;
			touchHandler.handler = animationTask;
			new Thread(null, touchHandler.dismissRunnable, "AnimTask1").start();
		}

		return rootView;
    }

    /**
     * Only savedPosition is kept; it is read back in onViewStateRestored.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Save the current article selection in case we need to recreate the fragment
        savedInstanceState.putInt("my_rem_position", savedPosition);
    }

	@Override
	public final void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);

		// Bundle.getInt returns 0 when the key is absent; a restore is reported to the host as
		// true.
		if (savedInstanceState != null)
		{
        	savedPosition = savedInstanceState.getInt("my_rem_position");
			listener.onResult(true);
        }
	}

	/** Add row. */
	public boolean addCursorRow(ArrayList list, RSetCursor cursor,
			String label, int flag, int dbVersion)
	{
		// Column 0 is the name string, columns 1 and 3 are ints and column 2 a long; column 4 is
		// read as an unsigned int before version 6 and as a long from version 6 on. The database
		// name becomes the row's label.
		boolean okay = true;

		if (dbVersion < 6)
		{
			list.add(new LabeledReminder(cursor.getInt(1), cursor.getInt(3),
				cursor.getUnsignedInt(4), cursor.readLong(2),
				cursor.getString(0), label, 0, flag));
		}
		else
		{
			list.add(new LabeledReminder(cursor.getInt(1), cursor.getInt(3),
				cursor.readLong(4),
				cursor.readLong(2), cursor.getString(0), label, 0, flag));
		}

		return okay;
	}

	/**
	  * Select the specified label description.
	  * If there is no adapter, do nothing and return false.
	  * Find row, set it checked and selected, and return true
	  * if a row was selected.
	  */
	public final boolean selectPosition(final String label, final int flags,
		int pos)
	{
		if (adapter == null)
			return false;

		int count = reminderList.getCount();
		boolean found = false;

		// With no label, any non-empty list gets a selection: pos, or row 0 when pos is -1.
		if (label == null && count > 0)
		{
			found = true;
			pos = (pos == -1) ? 0 : pos;
		}
		else
		{
			int checkPosition = -1;

			// Linear scan for the first row whose id equals flags and whose label matches.
			for (int index = 0; index < count; index++)
			{
				LabeledReminder lrem = (LabeledReminder) reminderList
					.getItemAtPosition(index);

				if (lrem.id == flags && lrem.label.equals(label))
				{
					checkPosition = index;
					found = true;
					break;
				}
			}

			// With no match, the fallback pos is clamped to the last row: with count 3, pos 5
			// becomes 2, while pos -1 stays -1 and nothing is selected. With a match, pos is the
			// matching index.
			pos = (!found && count > 0) ?
				((pos >= count) ? count - 1 : pos) : checkPosition;
		}

		// Checking, scrolling and redrawing happen only for a real row, and lastSelectedPosition
		// is updated to match.
		if (pos >= 0)
		{
			lastSelectedPosition = pos;
			reminderList.setItemChecked(pos, true);
			reminderList.setSelection(pos);
			reminderList.invalidateViews();
		}

		return pos >= 0;
	}

	/**
	 * Return the saved row position.
	 * @return (Saved position, or -1).
	 */
	@Override
	public final int getPosition()
	{
		return savedPosition;
	}

	/** Refresh the reminder list from the database. */
	public final void refreshList(boolean scrollTo)
	{
		// Capture the checked row before reloadAdapter replaces the adapter. It is then reselected
		// by label and id, falling back to its old index.
		LabeledReminder reminder = getCheckedItem();
		int newPosition = reminder != null ? reminderList.getCheckedItemPosition() : -1;

		reloadAdapter();

		// With nothing checked before the reload, the null-label path checks row 0 whenever the
		// new list has rows.
		if (reminder != null)
			selectPosition(reminder.label, reminder.id, newPosition);
		else
			selectPosition(null, -1, -1);

		if (adapter != null)
		{
			adapter.notifyDataSetChanged();

			// scrollTo asks the host to load notes for the row selectPosition just checked.
			if (scrollTo && !isEmbedded)
			{
				LabeledReminder lrem = getCheckedItem();
				((ReminderActivity) getActivity()).loadNotes(lrem.label,
					lrem.id, false);
			}
		}
		else
		{
			// With no adapter there are no rows, so the remembered row is cleared and the host is
			// told to load no notes.
			lastSelectedPosition = -1;

			if (!isEmbedded)
				((ReminderActivity) getActivity()).loadNotes(null, -1, false);
		}
	}

	/** Get the LabeledReminder for the currently checked item. */
	public final LabeledReminder getCheckedItem()
	{
		// Returns null before the view exists, when nothing is checked, or when there is no
		// adapter.
		if (reminderList == null)
			return null;

		int listPosition = reminderList.getCheckedItemPosition();
		if (listPosition == ListView.INVALID_POSITION)
			return null;

		Adapter baseAdapter = reminderList.getAdapter();
		if (baseAdapter == null)
			return null;

		return (LabeledReminder) baseAdapter.getItem(listPosition);
	}

	/** Create the list adapter, or null when not attached. */
	public FilterableAdapter createAdapter(ArrayList list)
	{
		androidx.fragment.app.FragmentActivity ctx = getActivity();
		// Before attachment there is no context, and loadReminders then yields a null adapter.
		if (ctx == null) // if not attached yet
			return null;

		return new ReminderTimelineAdapter(this, ctx, list);
	}

	/** Main implementation.
	  * @param dbFiles Database files.
	  * @return Adapter, or null. */
	public FilterableAdapter loadReminders(
			Group[] dbFiles)
	{
		ArrayList list = null;

		if (dbFiles != null)
		{
			for (int i = 0; i < dbFiles.length; i++)
			{
				com.braladex.AbstractDatabase db = SettingsStore
					.openDatabase(dbFiles[i].name);

				if (db != null)
				{
			   		MemDatabase memDb = (MemDatabase) db;
					boolean okay = true;

					// getFlags(false) serves as the database version; files below minCount are
					// skipped but still closed below.
					int dbVersion = memDb.getFlags(false);

					if (dbVersion >= minCount)
					{
						RSetCursor cursor = memDb
							.queryCursor(memDb.buildExecCommand(pageLimit,
								ReminderActivity.sortOrder
							+ "," + maxResults));
						if (cursor != null)
						{
							// fieldCount both gates reading and sizes the list.
							int nrecs = cursor.rset.fieldCount;

							if (nrecs > 0)
							{
								// One flag is read per database and stored on every row from that
								// file.
								int flag = SettingsStore.getIntFrom(queryFlag, 1, db);

								// The list is created lazily, so if no database supplies rows it
								// stays null and no adapter is built.
								if (list == null)
									list = new ArrayList(nrecs);
								else
									list.ensureCapacity(list.size() + nrecs);

								// advanceCursor returns null once the rows run out, which ends the
								// loop.
								RSetCursor rec = memDb.advanceCursor(cursor);
								while (okay && rec != null)
								{
									okay = addCursorRow(list, rec, dbFiles[i].name, flag, dbVersion);
									rec = memDb.advanceCursor(cursor);
								}

								// A failed row stops reading this file and shows a toast; the rows
								// already added are kept.
								if (!okay)
								{
									AppUtils.showToastAndLog(getActivity(), getString
										(2131821725));
								}
							}

							cursor.close();
						}
					}

					// Each opened database is closed whether or not it was queried.
					memDb.closeHandle(false);
				}
			}
		}

		return (list != null) ? createAdapter(list) : null;
	}

	/**
	 * Highlights currently checked item and loads its notes.
	 * @param position New clicked position.
	 * @param id item id.
	 */
	public final void setCheckedPosition(int position, int id)
	{
		if (!isEmbedded)
		{
			ReminderActivity pager = (ReminderActivity) getActivity();
		}

		// An id of -1 marks no item, and nothing changes.
		if (id != -1)
		{
			LabeledReminder lrem = (LabeledReminder)
				reminderList.getAdapter().getItem(position);

			// Clicking the row that is already selected does nothing; onCreateContextMenu resets
			// lastSelectedPosition first, so a long-pressed row is always reselected.
			if (position != lastSelectedPosition)
			{
				lastSelectedPosition = position;

				reminderList.setItemChecked(position, true);
				reminderList.setSelection(position);
				reminderList.invalidateViews();
				if (!isEmbedded)
					((ReminderActivity) getActivity()).loadNotes(
						lrem.label, lrem.id, false);
			}
		}
	}

	/** Reload adapter.
	  * @return Number of reminders loaded. */
	public final int reloadAdapter()
	{
		File dbDir = new File(SettingsStore.dbPath);

		// The file list and the sortType names decide which databases feed the list; a null result
		// clears the ListView.
		adapter = loadReminders(
			AbstractPagerActivity.listDbFiles(getActivity(), dbDir, false,
			AbstractPagerActivity.getSampleNames(sortType)));

		reminderList.setAdapter(adapter);

		int nResults = (adapter != null) ? adapter.getCount() : 0;

		if (nResults > 0)
		{
			emptyView.setVisibility(View.GONE);
		}
		else
		{
			String emptyStr;

			if (isEmbedded)
			{
				emptyStr = getString(2131820896);
			}
			else
			{
				ReminderActivity myContext = (ReminderActivity) getActivity();

				// The empty text depends on ReminderActivity.sortOrder 0, 1 or 2, and any other
				// value shows an empty string.
				switch (ReminderActivity.sortOrder)
				{
				case 0: emptyStr = myContext.getString(myContext.firstOrderEmptyText); break;
				case 1: emptyStr = myContext.getString(myContext.secondOrderEmptyText); break;
				case 2: emptyStr = myContext.getString(myContext.thirdOrderEmptyText); break;
				default: emptyStr = ""; break;
				}
			}

			emptyView.setText(emptyStr);
			emptyView.setVisibility(View.VISIBLE);
		}

		return nResults;
	}

	/** Load notes for the checked item.
	 * @param isFromMenu passed on to loadNotes */
	public final void notifyItemChecked(boolean isFromMenu)
	{
		if (reminderList == null)
			return;

		int position = reminderList.getCheckedItemPosition();

		if (position == ListView.INVALID_POSITION)
		{

			// With no checked row, only mode 1 tells the host to load no notes.
			if (ReminderActivity.mode == 1)
			{
				ReminderActivity pager = (ReminderActivity) getActivity();
				pager.loadNotes(null, -1, isFromMenu);
			}

			return;
		}

		if (reminderList.getAdapter() == null)
			return;

		LabeledReminder rem = (LabeledReminder)
			reminderList.getAdapter().getItem(position);

		if (rem == null)
			return;

		ReminderActivity pager = (ReminderActivity) getActivity();
		pager.loadNotes(rem.label, rem.id, isFromMenu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateContextMenu(
			ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		if (reminderList.getAdapter() == null)
			return;

		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo) menuInfo;

		contextItemId = info.id;
		contextPosition = info.position;
		// A row id of 0 gets neither a selection nor menu entries.
		if (contextItemId == 0)
			return;

		lastSelectedPosition = -1;
		setCheckedPosition(contextPosition, (int) contextItemId);

		if (contextMenuEnabled)
		{
			getActivity().getMenuInflater().inflate(
				2131623949, menu);
		}
	}

	/**
	 * Handed to touchHandler in onCreateView when swiping is enabled.
	 */
	public final MessageHandler animationTask = new MessageHandler(6, this);

	/**
	 * Schedule the reminder at the given position.
	 * @return true when the item's status is not 1; false if there is no item.
	 */
	public static boolean handleItemClick(CalendarFragment frag,
			long dateTime, int position, int id, int flags)
	{
		boolean isEditing = false;
		LabeledReminder lrem = (LabeledReminder) frag
			.reminderList.getAdapter().getItem(position);

		if (lrem != null)
		{
			// With no time given, the row's seconds are turned into milliseconds, so 36000 becomes
			// 36,000,000. If both are Long.MIN_VALUE, Long.MIN_VALUE is passed on.
			if (dateTime == Long.MIN_VALUE && lrem.date != Long.MIN_VALUE)
			{
				dateTime = lrem.date * 1000;
			}

			ReminderActivity pager = (ReminderActivity) frag.getActivity();
			// Opening the database named by the row's label makes pager.currentDb refer to it.
			pager.openDatabase(lrem.label);

			com.braladex.AbstractDatabase db = pager.currentDb;
			// Rescheduling goes ahead when flags is -1, when no database is open, or when
			// validateYear accepts flags against the database version.
			boolean okay =
				(flags == -1) || (db == null) ||
			AppUtils.validateYear(flags, pager, ((MemDatabase) db).getFlags(false));

			if (okay)
				ReminderActivity.rescheduleReminder(pager, pager.currentDb, lrem, dateTime, id);

			// The result depends only on the row's type, whether or not rescheduling ran.
			isEditing = lrem.type != 1;
		}

		return isEditing;
	}
}
