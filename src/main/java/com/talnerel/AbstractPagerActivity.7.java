package com.talnerel;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.talnerel.light.ComplexNoteActivityLight;
import com.talnerel.light.MainActivityLight;
import files.Group;
import pairs.EntryPair;
import selection.SelectionState;
import state.StateObserver;
import app.base.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

/**
 * This is the base activity for a pager of item-list pages. The static fields are shared by every
 * instance and outlive a recreated activity within the same process.
 */
public abstract class AbstractPagerActivity extends ListenerHolder
		implements OnIndexSelectedListener, IdentifiedListener {
	public static SelectionState pageHistory;
	public static Group[] backupFiles;
	public static long lastActionTime = 0L;
	public static int pendingCount = 0;
	public static boolean busy = false;
	public static boolean allowNewEntry = true;
	public static TaskHandler activeTask = null;
	public static boolean isBusy = false;
	public static int importCount = 0;
	public static int counter = 0;
	public static boolean dialogShown = false;
	public static MainActivityLight mainActivity = null;
	public static boolean editingLocked = true;
	public static int viewMode = 0;
	public static boolean autoAdvance = true;
	public static int viewMode2 = 1;
	public static int filterMode = 0;
	public static AbstractDatabase currentDb = null;
	public static int displayMode = 1;
	public static String currentQuery = null;
	public static DownloadParams currentSelection = null;
	public InfinitViewPager pager;
	public Spinner fileSpinner;
	public FilePagerAdapter pagerAdapter;
	public ListView dirList;
	public LinearLayout filterContainer;
	public NonCancelableProgressDialog loadingDialog;
	public MonitoringEditText editor;
	public TextView emptyText;
	public EditText fileNameEdit;
	public ImageView coverImage;
	public TextView summaryText;
	public LinearLayout checkboxPanel;
	public TextView detailText;
	public Button downloadButton;
	public Spinner modeSpinner;
	public CheckBox accentCheck;
	public CheckBox appendCheck;
	public LinearLayout bottomBar;
	public LinearLayout editLayout;
	public Uri pendingUri;
	public ArrayList imageUris;
	public ImageButton prevButton;
	public ImageButton nextButton;
	public boolean hasSecondaryPane;
	public RadioButton downloadRadio;
	public RadioButton appDirRadio;
	public CheckBox checkNotes;
	public CheckBox exportDataCheck;
	public LinearLayout bottomLayout;
	public TextView progressText;
	public TextView titleText;
	public TextView hintText;
	public TextView detailThree;
	public TextView detailFour;
	public LinearLayout buttonPanel;
	public LinearLayout navigatorPanel;
	public EditText titleInput;
	public DrawerLayout drawerLayout;
	public EditText confirmEdit;
	public ListView drawerList;
	public PageHelper pageHelper;
	public Timer refreshTimer = null;
	public String currentTitle = "";
	public int lastNoteId = -1;
	public int savedPage = -1;
	public boolean showTitles = true;
	public boolean dirtyFlag = false;
	public final StateObserver stateObserver;
	public final PageChangeListener pageChangeListener;

	@Override
	public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
				switch (id) {
				case 0:
                    loadingDialog.setMessage(getString((getVersionCode(this) != -1
                            || (!checkVersionState(this) && ((MemDatabase) currentDb).checkSchemaVersion(6) != 1))
                            ? 2131821712 : 2131821713));
					break;
				case 1:
				case 18:
					allowNewEntry = true;
					// Id 1 lists the database file from settings slot 0. Id 18 lists the file of
					// database 1. The positive-button modes are 0 and 1, and only id 1 gets mode 2
					// on the negative button.
					if (id == 1) {
						refreshSpinnerSelection(SettingsStore.getDbFileName(0));
					} else {
						refreshSpinnerSelection(selectDatabase(1).getFileName());
					}
					buttonPanel.setVisibility(View.GONE);
					navigatorPanel.setVisibility(View.VISIBLE);
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					hintText.setVisibility(View.VISIBLE);
					titleInput.setText("");
					Button tempButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
					if (id == 1) {
						tempButton.setOnClickListener(new DialogButtonListener(this, dialog, 0));
					} else {
						tempButton.setOnClickListener(new DialogButtonListener(this, dialog, 1));
					}
					tempButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE);
					if (id == 1) {
						tempButton.setOnClickListener(new DialogButtonListener(this, dialog, 2));
					} else {
						tempButton.setOnClickListener(new com.google.android.material.datepicker.j_2(4, dialog));
					}
					break;
				case 5:
					File publicStorage = getExternalFilesDir(null);
					Group[] groupArray = listDbFiles(this, publicStorage, true, null);
					// If no files are found, the spinner keeps whatever adapter it had before.
					if (groupArray != null) {
						SummaryAdapter adapter = new SummaryAdapter(this, groupArray);
						fileSpinner.setAdapter(adapter);
					}
					filterContainer.setVisibility(dialogShown ? View.VISIBLE : View.GONE);
					Button btn = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
					btn.setOnClickListener(new FileDialogListener(this, dialog, publicStorage, 1));
					break;
				case 7:
                    summaryText.setText(String.format(getString(2131820889), currentTitle));
					break;
				case 9:
					publicStorage = getExternalFilesDir(null);
					File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					// The radio labels are updated only when both directories resolve. Otherwise
					// they keep their previous text.
					if (downloadsDir != null) {
						if (publicStorage != null) {
							String message = String.format(getString(2131820813), currentDb.getFileName() + "data.db");
                            downloadRadio.setText(String.format(getString(2131821531),
                                    message, downloadsDir.getAbsolutePath() + "/MWM"));
							appDirRadio.setText(String.format(getString(2131821532), message,
                                    publicStorage.getAbsolutePath()));
						}
					}
					break;
				case 14:
					publicStorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/MWM");
					// On Android 11 and later the spinner uses the static backupFiles list instead
					// of scanning the directory.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						SummaryAdapter adapter = new SummaryAdapter(this, backupFiles);
						fileSpinner.setAdapter(adapter);
					} else {
						groupArray = listDbFiles(this, publicStorage, true, null);
						if (groupArray != null) {
							SummaryAdapter adapter = new SummaryAdapter(this, groupArray);
							fileSpinner.setAdapter(adapter);
						}
					}
					filterContainer.setVisibility(dialogShown ? View.VISIBLE : View.GONE);
					btn = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
					btn.setOnClickListener(new FileDialogListener(this, dialog, publicStorage, 1));
					break;
				case 15:
					detailText.setText(getString(2131820811) + Integer.toString(importCount));
					// The checkbox panel is shown only when counter is nonzero.
					if (counter != 0) {
						checkboxPanel.setVisibility(View.VISIBLE);
					} else {
						checkboxPanel.setVisibility(View.GONE);
					}
					tempButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
					tempButton.setOnClickListener(new DialogButtonListener(this, dialog, 4));
					break;
				case 16:
					TextView txt = dialog.findViewById(2131297231);
                    txt.setText(String.format(getString(2131821082), currentSelection.title));
					tempButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
					tempButton.setOnClickListener(new DialogButtonListener(this, dialog, 3));
					break;
				case 4:
				case 26:
					// The field is cleared first, so id 4 always opens empty.
					fileNameEdit.setText("");
					if (id == 26) {
						fileNameEdit.setText(currentTitle);
						dialog.setTitle(getString(2131821091, currentTitle));
						// confirmEdit is shown only when the title is the current database's file
						// name, titleInput is empty, and the database has deleteOnClose set.
						int visibility = (currentTitle.equals(currentDb.getFileName())
								&& titleInput.getText().toString().length() == 0 && currentDb.deleteOnClose) ? View.VISIBLE : View.GONE;
						(confirmEdit).setVisibility(visibility);
					}
					break;
				case 19:
				case 20:
				case 21:
				case 22:
					((PracticeDialog) dialog).getClass();
					break;
				case 23:
					updateBackupOptions();
					break;
				case 27:
					// When backupFiles is null, dirList keeps its previous adapter.
					if (backupFiles != null) {
						SpinDbAdapter adapter = new SpinDbAdapter(this, android.R.layout.simple_spinner_item, backupFiles);
						adapter.layoutResource = android.R.layout.simple_spinner_item;
						adapter.inflater = LayoutInflater.from(this);
						dirList.setAdapter(adapter);
                    }
			}
		// super runs after the dialog views are filled in.
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
        int hasMenuItems;

        // This is true only when the drawerList check passes and the menu already has items. It
        // therefore implies hasMenuItems != 0, so the else-if below runs only when it is false.
        final boolean menuIsVisible = (drawerLayout.isDrawerOpen(drawerList) && (menu.size() != 0)) ? true : false;

        if (menu.size() != 0) {
			hasMenuItems = 1;
		} else {
			hasMenuItems = 0;
		}
		// In this case drawerLayout.b is called and false is returned, so this pass shows no menu.
		if (menuIsVisible && hasMenuItems != 0) {
			drawerLayout.closeDrawer(drawerList);
			return false;
		} else if (!menuIsVisible) {
            int spinid;
            boolean enabled;
            menu.clear();
			MenuInflater inflater = getMenuInflater();
			// The menu has already been cleared, so with no database or a zero handle the result
			// is an empty menu and false.
			if (currentDb == null || currentDb.handle == 0) {
				return false;
			}
			// The menu resource is chosen from viewMode first. filterMode and viewMode2 only
			// matter in modes 1 and 0.
			inflater.inflate(viewMode == 1 ? (filterMode > 0 ? 2131623968 : 2131623965)
					: viewMode == 2 ? 2131623966
					: viewMode == 3 ? 2131623964
					: (filterMode > 0 && viewMode2 == 3) ? 2131623967 : 2131623963, menu);
			MenuItem item = menu.findItem(2131296737);
			if (item != null) {
				item.setVisible(viewMode2 == 3);
			}
			item = menu.findItem(2131296739);
			if (item != null) {
				item.setVisible(viewMode2 == 1);
			}
			item = menu.findItem(2131296738);
			if (item != null) {
				item.setVisible(viewMode2 == 0);
			}
			item = menu.findItem(2131296740);
			if (item != null) {
				item.setVisible(viewMode2 == 2);
			}
			item = menu.findItem(2131296442);
			MenuItem subitem = menu.findItem(2131296440);
			// Exactly one of the two items is shown, based on whether the selected row is stored
			// as a pair for the current page's file. With no selection, both keep the visibility
			// from the resource. With any filter on, both are shown.
			if (item != null && subitem != null) {
				if (filterMode == 0) {
					spinid = 0;
					ListItem selectedItem = getCurrentPage().getSelectedItem();
					if (selectedItem == null) {
						enabled = false;
						hasMenuItems = spinid;
					} else {
						hasMenuItems = SettingsStore.containsPair(
								selectDatabase(getCurrentPage().pagePosition).getFileName(),
								selectedItem.rowId, -1) ? 1 : 0;
						enabled = true;
						spinid = hasMenuItems;
					}
					if (enabled) {
						item.setVisible(spinid != 0);
						subitem.setVisible(spinid == 0);
					}
				} else {
					item.setVisible(true);
					subitem.setVisible(true);
				}
			}
			item = menu.findItem(2131296443);
			if (item != null && filterMode == 0) {
				spinid = SettingsStore.getIntFrom(991, -2, SettingsStore.database);
				String sortId = SettingsStore.getString(spinid);
				// This only turns the item on and never hides it. The stored string must be longer
				// than one character.
				if (sortId != null && sortId.length() > 1) {
					item.setVisible(true);
				}
			}
			item = menu.findItem(2131296743);
			if (item != null) {
				hasMenuItems = SettingsStore.getIntFrom(144, 0, SettingsStore.database);
				item.setVisible(hasMenuItems != 0);
			}
			item = menu.findItem(2131296598);
			if (item != null) {
				item.setVisible((viewMode == 0) && (displayMode != 0));
			}
			item = menu.findItem(2131296758);
			if (item != null) {
				item.setShowAsAction(
						(viewMode == 0) && (displayMode != 0) ? MenuItem.SHOW_AS_ACTION_IF_ROOM
								: MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			// These items depend on the selected row, which is why displayNote invalidates the
			// menu in view mode 3.
			if (viewMode == 3) {
				ListItem matchItem = getCurrentPage().getSelectedItem();
				item = menu.findItem(2131296735);
				if (item != null) {
					item.setVisible(matchItem != null && matchItem.rowId != 0);
				}
				item = menu.findItem(2131296734);
				if (item != null) {
					item.setVisible((matchItem == null || matchItem.rowId != 0) && (!editingLocked || autoAdvance));
				}
				item = menu.findItem(2131296736);
				if (item != null) {
					item.setVisible((matchItem == null || matchItem.rowId != 0) && (!editingLocked || autoAdvance));
				}
			}
			switch (viewMode2) {
			case 0:
				spinid = 2131296767;
				break;
			case 1:
				spinid = 2131296766;
				break;
			case 2:
				spinid = 2131296754;
				break;
			case 3:
				spinid = 2131296768;
				break;
			// Any viewMode2 outside 0..3 checks the same item as 1.
			default:
				spinid = 2131296766;
			}
			item = menu.findItem(spinid);
			if (item != null) {
				item.setChecked(true);
			}
			ListView listView = getCurrentPage().listView;
			int sortModeId = 0;
			ItemListAdapter2 adapter;
			// With no list view or adapter, sortModeId stays 0 and the default item is checked.
			// The cast assumes the adapter is an ItemListAdapter2.
			if (listView != null && (adapter = (ItemListAdapter2) listView.getAdapter()) != null) {
				sortModeId = adapter.sortMode;
			}
			switch (sortModeId) {
			default:
				sortModeId = 2131296753;
				break;
			case 1:
				sortModeId = 2131296759;
				break;
			case 2:
				sortModeId = 2131296760;
				break;
			case 3:
				sortModeId = 2131296761;
				break;
			case 4:
				sortModeId = 2131296762;
				break;
			case 5:
				sortModeId = 2131296763;
			}
			item = menu.findItem(sortModeId);
			if (item != null) {
				item.setChecked(true);
			}
			item = menu.findItem(2131296750);
			if (item != null) {
				item.setChecked(filterMode == 1);
			}
			item = menu.findItem(2131296748);
			if (item != null) {
				item.setChecked(filterMode == 2);
			}
			item = menu.findItem(2131296749);
			if (item != null) {
				if (viewMode2 == 3) {
					spinid = SettingsStore.getIntFrom(24, 1, SettingsStore.database);
					hasMenuItems = spinid;
					item.setVisible(true);
					if (hasMenuItems != 0) {
						enabled = true;
					} else {
						enabled = false;
					}
					item.setChecked(enabled);
				} else {
					item.setVisible(false);
				}
			}
			if (viewMode == 1) {
				item = menu.findItem(2131296769);
				if (item != null) {
					enabled = false;
					// The item is enabled only when the selected row of the current page is found
					// in pageHistory for that page's file.
					if (pageHistory != null) {
						String fileName = selectDatabase(getCurrentPage().pagePosition).getFileName();
						EntryPair pair = getCurrentPage().getSelectionInfo();
						if (pair != null) {
							int iderror = pageHistory.findIndex(((ListItem) pair.data).rowId, fileName);
							if (iderror != -1) {
								enabled = true;
							}
						}
					}
					item.setEnabled(enabled);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array counts as denied. The toast below then appears for every
        // request code, including ones not listed.
        final boolean verified = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) ? true : false;
		switch (requestCode) {
		case 15:
			if (verified) {
				Intent intent = new Intent(this, GeoFencesActivity.class);
				intent.setAction("Start");
				startActivity(intent);
			}
			break;
		case 16:
			if (verified) {
				exportDatabase(false, false);
			}
			break;
		case 24:
			if (verified) {
				showDialogReset(14);
			}
			break;
		case 26:
			if (verified) {
				showDialogReset(27);
			}
			break;
		}
		if (!verified) {
			AppUtils.showToastAndLog(this, getString(2131820910));
		}
	}

	@Override
	public final void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		if (bundle != null) {
			// The branch follows the static viewMode, which is not stored in the bundle. Keys that
			// are missing read as false or null.
			switch (viewMode) {
			case 1:
                boolean active = bundle.getBoolean("EditMode");
				if (active) {
					editor.enableEditing();
				} else {
					editor.editMode = false;
				}
				active = bundle.getBoolean("RemButt");
				nextButton.setVisibility(active ? View.VISIBLE : View.GONE);
				prevButton.setVisibility(active ? View.VISIBLE : View.GONE);
				break;
			case 3:
				// The URIs must be restored before loadPreviewImage uses them.
				pendingUri = bundle.getParcelable("ImUri");
				imageUris = bundle.getParcelableArrayList("ImUris");
				loadPreviewImage();
			}
		}
	}

	@Override
	// Вызывается чтобы записать сохраняемое состояние
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("CURPAGE", pager.getCurrentItem());
		outState.putInt("COUNT", pagerAdapter.pageLimit);
		outState.putString("TEXT", emptyText.getText().toString());
		outState.putBoolean("EditMode", editor.editMode);
		outState.putBoolean("RemButt", nextButton.getVisibility() == View.VISIBLE);
		outState.putParcelable("ImUri", pendingUri);
		outState.putParcelableArrayList("ImUris", imageUris);
		boolean tState = bottomLayout.getVisibility() == View.VISIBLE;
		outState.putBoolean("ActProg", tState);
		// The progress text is saved only while the bottom layout is visible.
		if (tState) {
			outState.putString("ActProgTxt", progressText.getText().toString());
		}
		outState.putString("SPINDBITEM", currentTitle);
	}

	@Override
	public final void onStart() {
		// Styles are reapplied only when dirtyFlag is set. Otherwise onStart just passes through
		// to super.
		if (dirtyFlag) {
			applySettings();
			ImageTextAdapter imageTextAdapter = new ImageTextAdapter(this, getGridLayout());
			drawerList.setAdapter(imageTextAdapter);
            int i, endex;
            // The style settings are read once here so that every page gets the same values. The
            // first argument defaults to 2 and the rest default to -1.
            final int indent2 = SettingsStore.getIntFrom(148, 2, SettingsStore.database),
                    fontfacei = SettingsStore.getIntFrom(147, -1, SettingsStore.database),
                    boldtypeface = SettingsStore.getIntFrom(103, -1, SettingsStore.database),
                    originalSpacing = SettingsStore.getIntFrom(101, -1, SettingsStore.database),
                    dbname = SettingsStore.getIntFrom(122, -1, SettingsStore.database),
                    dbname2 = SettingsStore.getIntFrom(102, -1, SettingsStore.database);
            i = getVisibleIndex();
			// walk from the visible page down to the first, then up to the last
			endex = i + 1;
			// With the visible page at index 2 this styles pages 2, 1 and 0, and the next loop
			// styles 3 up to pageLimit - 1. Each direction stops at the first page whose fragment
			// is null, so pages beyond a gap keep their old style.
			while (--endex >= 0) {
                ItemListFragment itemList = (ItemListFragment) pagerAdapter.getFragmentAt(endex);
                if (itemList == null) {
					break;
				}
				itemList.applyStyle(indent2, dbname, fontfacei, dbname2, boldtypeface, originalSpacing, true);
			}
			endex = pagerAdapter.pageLimit;
			while (++i < endex) {
                ItemListFragment itemList = (ItemListFragment) pagerAdapter.getFragmentAt(i);
                if (itemList == null) {
					break;
				}
				itemList.applyStyle(indent2, dbname, fontfacei, dbname2, boldtypeface, originalSpacing, true);
			}
		}
		super.onStart();
	}

	public final void refreshSelection() {
		displayNote(getCurrentPage().getSelectionInfo());
	}

	public final void launchExportActivity() {
        final ListItem listItem = getCurrentPage().getSelectedItem();
        // If nothing is selected, -1 is passed as the position.
        int position = -1;
		if (listItem != null) {
			position = listItem.position;
		}
		Intent intent = buildItemIntent(this,
                selectDatabase(editingLocked ? 0 : 1).getFileName(),
                2, listItem, position);
		startActivity(intent);
	}

	public final void displayNote(EntryPair entry) {
		boolean showTitle = true;
		// This is computed before any branch, so the editor path gets the same flag.
		boolean clearTitle = (filterMode == 2 && viewMode2 < 2) ? true : false;
		// Edit Window is opened
		if (viewMode == 1) {
			displayEditorContent(entry);
		} else {
			emptyText.scrollTo(0, 0);
			if (entry == null) {
				String s;
				// The placeholder message appears only on the first page in viewMode2 0 or 1. All
				// other cases show empty text.
				if (viewMode2 < 2 && getCurrentIndex() == 0) {
					if (currentDb.handle == 0) {
						s = getString(2131821753);
					} else {
						s = getString(2131820897);
						// displayMode is forced to 1, and lines and menu are refreshed only when
						// it actually changes.
						if (displayMode != 1) {
							displayMode = 1;
							updateTitleLines();
							invalidateOptionsMenu();
						}
					}
				} else {
					s = "";
				}
				modeSpinner.setSelection(0);
				emptyText.setText(s);
				if (viewMode2 < 2 && getCurrentIndex() == 0) {
                    final FilePagerAdapter filepageradapter = pagerAdapter;
					// The page limit is cut back to 2 only when it is larger than that. It is
					// never raised here.
					if (filepageradapter.pageLimit > 2) {
						filepageradapter.setPageLimit(2);
					}
				}
			} else {
				emptyText.setText(((ListItem) entry.data).text);
				if ((((ListItem) entry.data).flags & 8388608) != 0) {
					appendLink((ListItem) entry.data);
				}
			}
			showTitle = ((viewMode == 0) || (viewMode == 3)) && showTitles;
		}
		refreshPanel(showTitle, clearTitle, false);
		if (viewMode == 3) {
			invalidateOptionsMenu();
		}
	}

	public final void updateEditorLines() {
		// Not busy gives 6 lines with a minimum of 2, and busy gives 12 lines. Panel visibility
		// changes only in single-pane layouts. When busy with a secondary pane, nothing is hidden.
		if (!busy) {
			editor.setLines(6);
			editor.setMinLines(2);
		} else {
			editor.setLines(12);
		}
		if (busy) {
			if (!hasSecondaryPane) {
				editLayout.setVisibility(View.GONE);
			}
		} else if (!hasSecondaryPane) {
			bottomBar.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
		}
	}

	public final void displayEditorContent(EntryPair entry) {
		// With filterMode 0 the editor holds the text, and otherwise emptyText does. Spinners are
		// refreshed with -1 when there is no entry.
		if (entry == null) {
			if (filterMode == 0) {
				editor.setText("");
			} else {
				emptyText.setText("");
			}
			modeSpinner.setSelection(0);
			refreshSpinners(-1);
		} else {
			refreshSpinners(((ListItem) entry.data).position);
			if (filterMode == 0) {
                final ListItem ls = ((ListItem) entry.data);
                FolderItem match = ComplexNoteActivityLight.loadNote(
                        selectDatabase(getCurrentPage().pagePosition),
                        ls.rowId);
				String noteText = match.text;
				int[] range = MarkupUtils.findMarker(match.markup);
				// When a marker is found, the text is cut at range[1]. Without one, the whole note
				// is shown.
				editor.setText(range != null ? noteText.substring(0, range[1]) : noteText);
			} else {
				emptyText.setText(((ListItem) entry.data).text);
			}
		}
	}

	public final void updateTitleLines() {
		// The cover can appear only in view mode 0, or in view mode 3 on a single-pane layout.
		if (viewMode != 0 && (hasSecondaryPane || viewMode != 3)) {
			coverImage.setVisibility(View.GONE);
		} else {
			// displayMode 0 gives the cover plus 2 lines, 1 gives 6 lines with a minimum of 2, and
			// any other value gives 12 lines.
			if (displayMode == 0) {
				coverImage.setVisibility(View.VISIBLE);
				emptyText.setLines(2);
			} else {
				coverImage.setVisibility(View.GONE);
				emptyText.setLines(displayMode == 1 ? 6 : 12);
			}
			if (displayMode == 1) {
				emptyText.setMinLines(2);
			}
		}
	}
}
