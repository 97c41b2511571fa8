/*
 * Runs one of three background jobs on an AsyncTask, chosen by the type given at construction, and
 * handles its result on the UI thread. Type 0 reads file rows from a stored database and builds a
 * page entry per row. Type 1 builds page entries from a list of content URIs. Both return a
 * PageGroup, whose non-null entries onPostExecute enqueues through DataUtils.defaults, or it shows
 * a toast when there are none. Any other type updates a task's flag bits in a database, stores the
 * database file name and task id in the settings and returns a ShareConfig that drives a toast and
 * a reminder-screen message.
 */
package com.talnerel;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import java.io.File;
import java.util.ArrayList;

import files.FileInfo;
import app.base.AppUtils;

public final class LibraryUpdateTask extends AsyncTask
{
	/**
	 * doInBackground, onPostExecute and onProgressUpdate all switch on this value, so the params
	 * passed to execute and the result type must match it.
	 */
	public final int taskType;

	/**
	 * Task constructor sets task type
	 */
	public LibraryUpdateTask(int task_type)
	{
		taskType = task_type;
	}

	/**
	 * Task work is done in the background; the task type selects the job
	 */
	@Override
	public final Object doInBackground(Object[] params)
	{
		switch (taskType)
		{
			case 0:
			{
				// The cast works only when execute was given a PageEntry array; only element 0 is
				// read, for its dbName and the settings copied into each entry.
				PageEntry[] target_files = ((PageEntry[]) params);
				int file_count;
				String file_path;
				PageEntry[] result_data = null;

				AbstractDatabase abstract_database = SettingsStore.openDatabase(target_files[0].dbName);

				// Query the stored file list and build an entry for each row

				if (abstract_database != null)
				{
					MemDatabase monitor_db = (MemDatabase)abstract_database;
					RSetCursor rs_cursor = monitor_db.queryCursor(monitor_db.buildExecCommand(52, "4"));

					if (rs_cursor != null)
					{
						// result_data is sized by this count and filled one slot per row.
						file_count = rs_cursor.rset.fieldCount;

						if (file_count > 0)
						{
							result_data = new PageEntry[file_count];
							rs_cursor.moveToFirst();

							// There is no index bound; the loop ends only when moveToNext leaves
							// the cursor after the last row, so three rows fill slots 0, 1 and 2.
							for (int file_position = 0; ; file_position++)
							{
								file_path = rs_cursor.getString(1);
								// The type code comes from the bare name in column 1, before
								// file_path is rebuilt as column 0, a slash and column 1.
								int file_type = MediaUtils.findExtensionCode(1, file_path);

								// Read the item
								file_path = rs_cursor.getString(0) + "/" + rs_cursor.getString(1);

								// Copy the request's settings into the new entry
								result_data[file_position] = new PageEntry(target_files[0].pluralsRes, file_type,
										target_files[0].item, target_files[0].listId, target_files[0].dbName, file_path,
										(new File(file_path)).length(), rs_cursor.getString(1));

								// Stop after the last row
								rs_cursor.moveToNext();

								if (rs_cursor.isAfterLast())
								{
									break;
								}
							}
						}

						rs_cursor.close();
					}

					// The handle is closed whether or not the query returned a cursor.
					monitor_db.closeHandle(false);
				}

				// result_data stays null if the database won't open, the query fails or there are
				// no rows, which sends onPostExecute to its toast branch.
				return new PageGroup(target_files[0].pluralsRes, result_data);
			}

			case 1:
			{
				AttachmentTaskParams[] target_files = ((AttachmentTaskParams[])params);
				PageEntry[] parsed_data = null;

				// A null or empty URI list leaves parsed_data null.
				if ((target_files[0].uris != null) && (target_files[0].uris.size() > 0))
				{
					parsed_data = new PageEntry[target_files[0].uris.size()];

					boolean have_data = false;
					Uri page_uri;
					files.FileInfo file_data_container;
					String file_type;

					// Runs up to the last index of uris; with two URIs it handles indexes 0 and 1,
					// then breaks.
					for (int item_position = 0; ; item_position++)
					{
						// Read the item
						page_uri = (Uri)target_files[0].uris.get(item_position);
						// Get content
						file_data_container = AbstractPagerActivity.queryFileInfo(MyContext.getContext(), page_uri);
						// The same path serves as the input for the extension code and as the
						// entry's path.
						file_type = (String)file_data_container.path;

						parsed_data[item_position] = AbstractPagerActivity.createLoadParams(page_uri,
								MediaUtils.findExtensionCode(1, file_type), (String)file_data_container.path,
								file_data_container.size, target_files[0].dbName, target_files[0].item,
								target_files[0].listId);

						// A null entry stays in its slot and is skipped in onPostExecute; one
						// non-null entry is enough to keep the array.
						if (parsed_data[item_position] != null)
						{
							have_data = true;
						}

						if (item_position + 1 >= target_files[0].uris.size())
						{
							break;
						}
					}

					// When every entry is null the array is dropped, so onPostExecute takes its
					// no-data branch.
					if (!have_data)
					{
						parsed_data = null;
					}
				}

				return new PageGroup(target_files[0].pluralsRes, parsed_data);
			}

			default:
			{
				WidgetSettings[] target_widgets = ((WidgetSettings[])params);
				boolean update_succeeded = false;
				Context current_context;
				int status_code;
				AbstractDatabase abstract_database;

				// Open the database
				if ((target_widgets.length > 0) && ((abstract_database =
						SettingsStore.openDatabase(target_widgets[0].title)) != null))
				{
					MemDatabase csv_db = ((MemDatabase)abstract_database);
					// Get unset-flag command
					String flag_clear_cmd = format.SqlFormatter.concat(new StringBuilder(""), target_widgets[0].task.id,
							",61680,-1");
					// Execute the command
					status_code = csv_db.exec(csv_db.buildExecCommand(2, flag_clear_cmd));

					// Both -1 and 0 count as failure; the second command runs only after the first
					// succeeds.
					if ((status_code != -1) && (status_code != 0))
					{
						// Clear the flag bits
						target_widgets[0].task.flags &= ~(61680l);
						// The in-memory flags drop the same mask that the first command names,
						// keeping them in step with the stored row before updateCount is written.
						flag_clear_cmd = target_widgets[0].task.id + "," + target_widgets[0].updateCount + ",-2";

						// Execute the sql command
						status_code = csv_db.exec(csv_db.buildExecCommand(2, flag_clear_cmd));
						// Obtain file name
						flag_clear_cmd = abstract_database.getFileName();
						// Store it in the settings

						SettingsStore.putString(SettingsStore.settingsDb, 21, flag_clear_cmd, false);
						// Settings keys 21 and 20 receive the file name and task id;
						// ReminderListFragment deletes these two keys when a stored reminder is
						// cleared.
						SettingsStore.setInt(20, target_widgets[0].task.id);
					}

					// status_code holds the second command's result, or the first command's
					// failure, so this block runs only when both commands succeeded.
					if ((status_code != -1) && (status_code != 0))
					{
						// Set the new flag bits
						target_widgets[0].task.flags |= (target_widgets[0].updateCount);
						update_succeeded = true;
						abstract_database.processFlags(1);
						MWMListenerService.sendRefreshCommand(target_widgets[0].context);
					}

					// The handle is closed before the optional delay, so the sleep holds no
					// database handle.
					csv_db.closeHandle(false);

					// For an enabled widget after success, publishProgress reaches an empty
					// handler and the worker sleeps two seconds unless cancelled, delaying
					// onPostExecute; an interrupt is ignored.
					if (update_succeeded && target_widgets[0].enabled)
					{
						publishProgress(new Void[0]);

						if (!isCancelled())
						{
							try
							{
								Thread.sleep(2000);
							}

							catch (Exception e)
							{
							}
						}
					}
				}

				// Copy the settings
				WidgetSettings the_widget = target_widgets[0];
				current_context = the_widget.context;

				// Build the result
				ShareConfig share_with_the_caller = new ShareConfig();
				// The ShareConfig fields are reused: enabled carries success, mode the
				// appWidgetId, later used as a string resource id, visible the widget's enabled
				// flag and label the title.
				share_with_the_caller.enabled = update_succeeded;
				share_with_the_caller.context = current_context;
				share_with_the_caller.mode = the_widget.appWidgetId;
				share_with_the_caller.visible = the_widget.enabled;
				share_with_the_caller.label = the_widget.title;
				return share_with_the_caller;
			}
		}
	}

	/**
	 * Handles the result on the UI thread
	 */
	@Override
	public final void onPostExecute(Object result)
	{
		switch (taskType)
		{
			case 0:
			{
				PageGroup result_group = (PageGroup)result;
				PageEntry[] result_pages = result_group.pages;

				if ((result_pages != null) && (result_pages.length > 0))
				{
					for (int entry_position = 0; entry_position < result_group.pages.length;
						 entry_position++)
					{
						PageEntry page_group_entry = (result_pages)[entry_position];

						// Add each loaded page
						if (page_group_entry != null)
						{
							// Only the first entry gets a DbBlobTask built with true, the rest
							// with false; each task also takes the entry's size.
							DataUtils.defaults.enqueue(
									new DbBlobTask(entry_position == 0, page_group_entry.size), result_group.pages[entry_position], true,
									-1);
						}
					}
					// No entries were found
				}

				else
				{
					AppUtils.showToastAndLog(MyContext.getContext(),
							(MyContext.getContext().getString(2131821342)));
				}

				break;
			}

			case 1:
			{
				PageGroup module_data = (PageGroup)result;
				PageEntry[] slot_data = module_data.pages;

				if ((slot_data != null) && (slot_data.length > 0))
				{
					for (int target_slot = 0; target_slot < module_data.pages.length; target_slot++)
					{
						PageEntry engine_data = (slot_data)[target_slot];

						// Add each loaded page
						if (engine_data != null)
						{
							DataUtils.defaults.enqueue(
									new DbBlobTask(target_slot == 0, engine_data.size), engine_data, true, -1);
						}
					}
				}

				else
				{
					// count is used as the string resource for the message, and -1 suppresses the
					// toast.
					if (module_data.count != -1)
					{
						AppUtils.showToastAndLog(MyContext.getContext(), MyContext.getContext()
								.getString(module_data.count));
					}
				}

				break;
			}

			default:
			{
				ShareConfig return_data = (ShareConfig)result;

				// Show a message if the update succeeded
				if (return_data.enabled)
				{
					// The string resource named by mode is formatted with the title as its
					// argument.
					AppUtils.showToastAndLog(return_data.context, (return_data.context.getString(return_data.mode,
							(return_data.label))));
				}

				// Notify the reminder screen
				if (return_data.visible)
				{
					// Message code 1 goes to the static handler only when it is not null.
					if (ReminderActivity.mHandler != null)
					{
						ReminderActivity.mHandler.sendMessage(ReminderActivity.
								mHandler.obtainMessage(1));
					}
				}

				break;
			}
		}
	}

	/**
	 * Progress updates need no handling
	 */
	@Override
	public final void onProgressUpdate(Object[] values)
	{
		switch (taskType)
		{
			case 0:
			{
				break;
			}

			case 1:
			{
				break;
			}

			default:
			{
				break;
			}
		}
	}
}
