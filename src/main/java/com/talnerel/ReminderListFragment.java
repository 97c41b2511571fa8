/*
 * A calendar-list fragment specialised for reminders. The constructor sets paging and query
 * values, loadReminders sets a cap on loaded items, and addCursorRow turns each cursor row into a
 * LabeledReminder while counting down that cap. For type-29 reminders the context menu shows one
 * of three items, chosen by a sortOrder bit mask and isFlagged. onContextItemSelected then opens a
 * repeat dialog, starts a save task against the reminder's database, or clears settings keys 20
 * and 21.
 */
package com.talnerel;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import java.util.ArrayList;

import app.base.AppUtils;

/**
 * ReminderListFragment from the reminder activity
 */
public class ReminderListFragment extends CalendarFragment
{
	public String[] subtitles;
	public String[] titles;
	/**
	 * Used with the sortOrder mask to choose the dialog mode and which menu item is shown.
	 */
	public boolean isFlagged = false;

	/**
	 * Construct this fragment
	 */

	public ReminderListFragment()
	{
		pageLimit = 50;
		minCount = 4;
		sortType = 5;
		queryFlag = 6;
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item)
	{
		int item_id = item.getItemId();
		// Get the selected item from the list
		LabeledReminder reminder_item = ((LabeledReminder)reminderList.getItemAtPosition(
				contextPosition));

		if (item_id == 2131297069)
		{
			int dialog_mode = 0;

			// The tests follow the same order as onCreateContextMenu: mode 1 when any bit of
			// 0x70000000 is set, else 2 when isFlagged, else 0, so the mask wins over isFlagged.
			if ((reminder_item.sortOrder & 0x70000000) != 0)
			{
				dialog_mode = 1;
			}

			else if (isFlagged)
			{
				dialog_mode = 2;
			}

			ItemListFragment.showRepeatDialog(getActivity(), reminder_item.label, dialog_mode,
					reminder_item, true);
			return true;
		}

		if (item_id == 2131297214)
		{
			AbstractDatabase abstract_database = SettingsStore
					.openDatabase(reminder_item.label);

			// The save task starts only if the database opens, and the handle is closed with
			// closeHandle(true) right after the task starts.
			if (abstract_database != null)
			{
				ItemListFragment.startSaveTask(getActivity().getApplicationContext(), 2131821721, true,
						96, reminder_item,
						abstract_database);
				((MemDatabase)abstract_database).closeHandle(true);
			}

			return true;
		}

		if (item_id == 2131297215)
		{
			AbstractDatabase abstract_database = SettingsStore
					.openDatabase(reminder_item.label);

			if (abstract_database != null)
			{
				// Same as the previous branch, but with a different string resource passed to the
				// save task.
				ItemListFragment.startSaveTask(getActivity().getApplicationContext(), 2131821724, true,
						96, reminder_item,
						abstract_database);
				((MemDatabase)abstract_database).closeHandle(true);
			}

			return true;
		}

		if (item_id == 2131297213)
		{
			// Keys 20 and 21 are removed, a refresh command sent and the list reloaded only when
			// the stored values match this reminder's id and label.
			if (SettingsStore.matchesStored(reminder_item.id, reminder_item.label))
			{
				SettingsStore.deleteKey(20, false);
				SettingsStore.deleteKey(21, true);
				AppUtils.showToastAndLog(getActivity(), (getString(2131821722)));
				MWMListenerService.sendRefreshCommand(getActivity());
				refreshList(false);
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Creates the view and loads the display mode from the settings
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState)
	{
		View list_view = super.onCreateView(inflater, parent, savedState);
		// The stored setting, default 5, is scaled by 1000, so the default gives a displayMode of
		// 5000.
		displayMode = 1000 * SettingsStore.getIntFrom(127,
				5, SettingsStore.settingsDb);
		return (list_view);
	}

	/**
	 * Adds a reminder row read from the cursor; returns false once the result
	 * limit has been exceeded
	 */
	@Override
	public final boolean addCursorRow(ArrayList listItems, RSetCursor cursor, String label,
										  int keyId, int sortOrder)
	{
		// Get current item count
		int itemCount = cursor.getInt(5);
		boolean querySuccess = true;

		// Below sort order 6, column 4 is read as an unsigned int, otherwise as a long.
		if (sortOrder < 6)
		{
			listItems.add(new LabeledReminder(cursor.getInt(1),
					cursor.getInt(3),
					cursor.getUnsignedInt(4),
					cursor.readLong(2),
					cursor.getString(0), label,
					itemCount, keyId));
		}

		else
		{
			listItems.add(new LabeledReminder(cursor.getInt(1),
					cursor.getInt(3),
					cursor.readLong(4),
					cursor.readLong(2),
					cursor.getString(0), label,
					itemCount, keyId));
		}

		// Integer.MAX_VALUE means no cap; otherwise each row's count is subtracted, so a cap of 10
		// with rows of 4, 4 and 3 reaches -1 on the third row, which is still added before false
		// is returned.
		if (maxResults != Integer.MAX_VALUE)
		{
			maxResults -= itemCount;

			if (maxResults < 0)
			{
				querySuccess = false;
			}
		}

		return (querySuccess);
	}

	/**
	 * Creates an instance of the reminder list adapter
	 *
	 * @return A reminder list adapter instance
	 */
	@Override
	public final FilterableAdapter createAdapter(ArrayList listItems)
	{
		// Create an adapter and return it to the calling process
		FragmentActivity calling_activity = getActivity();

		// No adapter is built while getActivity() returns null.
		if (calling_activity == null)
		{
			return (null);
		}

		return (new ReminderListAdapter(this, calling_activity, listItems));
	}

	@Override
	public final FilterableAdapter loadReminders(Group[] selection_list)
	{
		// The cap is reset on each load and comes from an integer resource only in sort order 2
		// and only when positive.
		maxResults = Integer.MAX_VALUE;

		if (ReminderActivity.sortOrder == 2)
		{
			int maxToShow = getActivity().getResources()
					.getInteger(2131361838);

			if (maxToShow > 0)
			{
				maxResults = maxToShow;
			}
		}

		return (super.loadReminders(selection_list));
	}

	/**
	 * Creates the context menu for the selected reminder item
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu contextMenu, View view,
										  ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(contextMenu, view, menuInfo);

		// No menu is built without an adapter or a selected item id.
		if (reminderList.getAdapter() == null)
		{
			return;
		}

		if (contextItemId == 0l)
		{
			return;
		}

		// Items are added only while contextMenuEnabled is false.
		if (!contextMenuEnabled)
		{
			// Get the item at the selected position and populate a
			// context menu
			LabeledReminder reminderData = ((LabeledReminder)reminderList.getItemAtPosition(
					contextPosition));

			// Only type 29 inflates the menu, with one item made visible by the same tests used in
			// onContextItemSelected.
			if (reminderData.type == 29)
			{
				getActivity().getMenuInflater()
						.inflate(2131623950, contextMenu);

				if ((reminderData.sortOrder & 0x70000000) != 0)
				{
					contextMenu.findItem(2131297213)
							.setVisible(true);
				}

				else if (isFlagged)
				{
					contextMenu.findItem(2131297215)
							.setVisible(true);
				}

				else
				{
					contextMenu.findItem(2131297214)
							.setVisible(true);
				}
			}

			else if (ReminderActivity.sortOrder == 2)
			{
				// In sort order 2 a type-31 item gets a toast and no menu.
				if (reminderData.type == 31)
				{
					AppUtils.showToastAndLog(getActivity(), getString(2131821716));
				}
			}
		}
	}
}
