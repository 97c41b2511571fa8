package com.talnerel;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.braladex.MemDatabase;

import java.io.File;
import java.util.ArrayList;
import app.base.AppUtils;

/**
 * A pager of list pages in which a page's selected item becomes the parent state of its neighbour.
 * Most mode flags are static and shared by every instance.
 */
public abstract class AbstractPagerActivity extends ListenerHolder implements OnIndexSelectedListener, IdentifiedListener {
	public I.n_2 basePath = null;
	public int currentPage = 0;
	public InfinitViewPager viewPager;
	public FragmentPageAdapter pagerAdapter;

	public static final int[] labelResIds = { 2131886392, 2131886397, -1 , 2131886399, 2131886396, 2131886402, 2131886395, 2131886400, 2131886394, 2131886401, 2131886393, 2131886398 };
	public static final int[] sLabelIdsTertiary = {2131886381, 2131886386, -1, 2131886388, 2131886385, 2131886391, 2131886384, 2131886389, 2131886383, 2131886390, 2131886382, 2131886387};
	public static final int[] labelFlags = {1, 0, -1, 1, 1, 1, 1, 1, 1, 0, 1, 1};
	public boolean showTitles = true;
	public String filterText ="";
	public boolean dirtyFlag = false;
	public LinearLayout rightPanel;
	public DrawerLayout drawerLayout;
	public ListView drawerList;
	public static String currentPath = null;
	public static backup.Group[] backupFiles;
	public final MainActivityClickListener backListener;

	public static int extraPages = 2;
	public static long lastTimestamp2 = 0L;
	public static int pendingCount = 0;
	public static boolean busy = false;
	public static boolean allowNewEntry = true;

	public static DownloadParams currentSelection = null;
	public static boolean isBusy = false;
	public static int counter = 0;
	public static boolean dialogShown = false;

	public static Handler activeSession = null;
	public static boolean editingLocked = true;
	public static int viewMode = 0;
	public static boolean autoAdvance = true;
	public static int viewMode2 = 1;

	public boolean hasSecondaryPane;

	public int[] checkedPositions;
	public MonitoringEditText editor;
	public TextView emptyText;
	public EditText titleInput;
	public EditText secondaryInput;
	public Spinner modeSpinner;
	public LinearLayout bottomPanel;
	public LinearLayout bottomPanel2;
	public LinearLayout bottomBar;
	public LinearLayout editLayout;
	public LinearLayout footerPanel;
	public Button actionButton;
	public ImageButton backButton;
	public Button actionButton2;
	public CheckBox appendCheck;
	public CheckBox exportDataCheck;


	public static com.braladex.AbstractDatabase pendingDb = null;
	public static com.braladex.AbstractDatabase currentDb = null;
	public TextView titleText;
	public TextView infoText;
	public TextView statusText;
	public TextView summaryText;
	public TextView descriptionText;
	public CheckBox checkNotes;
	public CheckBox checkSearch;
	public CheckBox accentCheck;
	public RadioButton noneRadio;
	public RadioButton firstOptionRadio;
	public ArrayList imageUris;
	public Uri pendingUri;
	public static DbInfo cachedState = null;

	public final boolean openPage(int position) {
		int pageIdx;
		// Direct page opening only works when autoAdvance is on and viewMode2 is 1. Otherwise the
		// call returns false and changes nothing.
		if (!autoAdvance || viewMode2 != 1) {
			return false;
		}
		currentPage = position;
		editingLocked = true;
		viewPager.setCurrentItem(position);
		ItemListFragment frag = (ItemListFragment) pagerAdapter.instantiateItem(viewPager, position);
		if (position == 0) {
			frag.refreshCheckedItem(true, true);
		}
		navigation.SelectionInfo idInfo = frag.getSelectionInfo();
		// Without a selection the pager buffers position + extraPages pages, and with one it adds
		// two more. For example, position 1 and extraPages 2 with a selection give 5.
		int pageLimit = position + extraPages;
		if (idInfo != null) {
			pageIdx = idInfo.id;
			pageLimit += 2;
		} else {
			pageIdx = -1;
		}
		pagerAdapter.setPageLimit(pageLimit);
		ItemListFragment currentPage = getCurrentPage();
		currentPage.navigateTo(pageIdx, false);
		return true;
	}

	/**
	 * When z is true, the intent is only classified and the UI is untouched. It returns 1 for
	 * shared text, 2 for one stream, 3 for several streams, 4 for the viewMode 1 fallback, and 0
	 * otherwise, including empty text and a null stream.
	 */
	public final int handleIncomingIntent(Intent intent, boolean z) {
		if (intent == null) {
			intent = getIntent();
		}
		if (intent != null) {
			String stringExtra;
			String action = intent.getAction();
			String type = intent.getType();
			if ("android.intent.action.SEND".equals(action) && type != null) {
				if ("text/plain".equals(type)) {
					stringExtra = intent.getStringExtra("android.intent.extra.TEXT");
					if (stringExtra != null && stringExtra.length() > 0) {
						if (!z) {
							showEditor();
							editor.setExternalText(stringExtra);
							editor.setSelection(stringExtra.length());
							editor.postDelayed(new ShowKeyboardRunnable(this, 0), 300L);
						}
						return 1;
					}
				} else {
					pendingUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
					if (pendingUri != null) {
						if (!z) {
							loadPreviewImage();
						}
						return 2;
					}
				}
			} else if ("android.intent.action.SEND_MULTIPLE".equals(action) && type != null) {
				imageUris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
				if (imageUris != null) {
					if (!z) {
						loadPreviewImage();
					}
					return 3;
				}
			} else if ("android.intent.action.VIEW".equals(action)) {
				if (!z) {
					Uri data = intent.getData();
					if (data != null) {
						stringExtra = data.getLastPathSegment();
						// A last path segment that is not a number leaves -1 here, so only a
						// numeric segment equal to 2158 opens the current item.
						int in = -1;
						try {
							in = Integer.parseInt(stringExtra);
						} catch (Exception e) {
						}
						if (in == 2158) {
							openCurrentItem();
						}
						return 0;
					}
					return 0;
				}
			} else if (viewMode == 1) {
				if (!z) {
					showEditor();
				}
				return 4;
			}
			return 0;
		}
		return 0;
	}

	public final void showEditor() {
		// Slot 1 is used while editing is unlocked, and slot 0 while it is locked.
		TypeSpinnerAdapter adapter2 = createTypeSpinnerAdapter(selectDatabase(!editingLocked ? 1 : 0), this, -1, false);
		if (adapter2 != null) {
			modeSpinner.setAdapter(adapter2);
		}
		// Without a secondary pane the type spinner moves from the right panel to the second bottom panel.
		if (!hasSecondaryPane) {
			if (rightPanel.findViewById(2131296703) != null) {
				rightPanel.removeView(modeSpinner);
				bottomPanel2.addView(modeSpinner);
			}
			bottomBar.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
		}
		bottomPanel.setVisibility(View.VISIBLE);
		editor.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);
		// When locked without autoAdvance, the action button is disabled only for a selected item
		// whose id is 0.
		if (!editingLocked || autoAdvance) {
			backButton.setEnabled(true);
			actionButton.setEnabled(true);
		} else {
			backButton.setEnabled(false);

			ListItem selectedItem = getVisiblePage().getSelectedItem();
			actionButton.setEnabled(selectedItem == null || selectedItem.id != 0);
		}
		// Editor content is kept only in viewMode 3 when keepContent is already set. Otherwise
		// both flags are cleared.
		if (viewMode != 3 || !editor.keepContent) {
			editor.keepContent = false;
			editor.contentChanged = false;
		}
		setMode(1);
	}

	public final boolean checkPermissions(int requestCode) {
		String permission = "";
		String fallbackPermission = "";
		String[] permissions = null;

		switch (requestCode) {
			case 15:
				// On Android 14 and later, the location request also offers coarse location. A
				// grant of coarse alone is accepted as the fallback.
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					permissions = new String[2];
					permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
					permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
					fallbackPermission = Manifest.permission.ACCESS_COARSE_LOCATION;
				} else {
					permissions = new String[1];
					permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
				}
				permission = Manifest.permission.ACCESS_FINE_LOCATION;
				break;
			case 16:
			case 22:
				permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				permissions = new String[1];
				permissions[0] = permission;
				break;
			case 25:
				permission = Manifest.permission.POST_NOTIFICATIONS;
				permissions = new String[1];
				permissions[0] = permission;
				break;
			case 24:
			case 26:
				permission = Manifest.permission.READ_EXTERNAL_STORAGE;
				permissions = new String[1];
				permissions[0] = permission;
				break;
			default:
				break;
		}

		boolean granted = false;

		int res = androidx.core.app.ActivityCompat.checkSelfPermission(this, permission);
		if (res == PackageManager.PERMISSION_GRANTED) {
			granted = true;
		}
		if (!granted && !fallbackPermission.isEmpty() ) {
			res = androidx.core.app.ActivityCompat.checkSelfPermission(this, fallbackPermission);
			if (res == PackageManager.PERMISSION_GRANTED) {
				granted = true;
			}
		}

		// A false result means a request may have been launched. The caller must act again from
		// the permission result. Codes not listed here leave permissions null, so no request is
		// launched.
		if (!granted) {
			if (permissions != null) {
				androidx.core.app.ActivityCompat.requestPermissions(this, permissions, requestCode);
			}
			return false;
		} else
			return true;
	}

	public final int getSelectedCategoryId() {
		Candidate item = (Candidate) modeSpinner.getSelectedItem();
		// The result is -1 when the spinner has no selection.
		return item != null ? item.endOffset : -1;
	}

	/**
	 * A verify result of 0 is the only success. The name is then stored in setting 0 before
	 * sharing. Any other result clears pendingDb.
	 */
	public final boolean openDatabase(String dbName, String password, boolean share) {
		int verifyResult;
		boolean hasPassword = password != null && password.length() > 0;

		verifyResult = storage.DbFiles.verify(SettingsStore.appContext, dbName, password, hasPassword);

		if (verifyResult == 0) {
			pendingDb = storage.DbFiles.open(dbName);

			SettingsStore.setString(0, dbName);

			shareAndFinish(share);
			return true;
		}
		pendingDb = null;
		// Result -14 gets its own error toast, and every other failure shows the generic message.
		if (verifyResult == -14) {
			AppUtils.showErrorToast(this, null, verifyResult);
		} else {
			AppUtils.showToastAndLog(this, getString(2131820756));
		}
		return false;
	}

	public final void handleItemAction(int slot, ItemListFragment fragment, int mode) {
		// The requested mode is stored on cachedState before any check. A null cachedState makes
		// the whole call do nothing.
		if (cachedState == null) {
			return;
		}
		cachedState.option = mode;
		boolean selectedDb;
		com.braladex.AbstractDatabase selectedDatabase = selectDatabase(slot);
		selectedDb = selectedDatabase.getFileName().equals(cachedState.name);

		// Validation runs only when cachedState names a different file from the slot's database.
		// Error -14 also opens dialog 16 unless viewMode2 is 3.
		if (!selectedDb) {
			int errorCode = cachedState.validate("");
			if (errorCode != 0) {
				AppUtils.showErrorToast(this, null, errorCode);
				if (errorCode == -14 && viewMode2 != 3) {
					showDialog(16);
				}
				return;
			}
		}
		if (mode != 0 || !selectedDb) {
			loadCounters();
		}
		// Mode 0 links at once when the database is the same or counter is 0. Otherwise dialog 17
		// appears first, and every other mode shows dialog 15.
		if (mode == 0) {
			if (selectedDb) {
				com.braladex.AbstractDatabase db = selectDatabase(slot);
				fragment.linkContact(0, 0, db);
			} else if (counter != 0) {
				showDialog(17);
			} else {
				com.braladex.AbstractDatabase db = selectDatabase(slot);
				fragment.linkContact(0, 0, db);
			}
		} else {
			showDialog(15);
		}
	}

	public void handleMenuAction(long action) {
		int flags;
		if (action == 1) {
			showDialog(1);
		} else if (action == 2) {
			allowNewEntry = false;
			filterText = "";
			showDialog(3);
		} else {
			// Actions 5, 6 and 9 toggle drawer item groups and return early, so the drawer stays
			// open. Every other action reaches the close call at the end.
			if (action == 5L) {
				ImageTextAdapter imageTextAdapter = (ImageTextAdapter) drawerList.getAdapter();
				flags = (int) action;

				imageTextAdapter.toggleItems(flags, getGridLayoutFor(flags));
				drawerList.invalidateViews();
				return;
			}
			if (action == 100) {
				if (AppUtils.getExternalFilesDirPath(this) != null) {
					showDialog(9);
				}
			} else if (action == 8) {
				showMessageLog(this);
			} else {
				if (action == 9L) {
					ImageTextAdapter imageTextAdapter = (ImageTextAdapter) drawerList.getAdapter();
					flags = (int) action;
					imageTextAdapter.toggleItems(flags, getGridLayoutFor(flags));
					drawerList.invalidateViews();
					return;
				}
				if (action == 102) {
					openHtmlFile("mwm.pdf", "application/pdf");
				} else if (action == 103) {
					openHtmlFile("mwm.html", "text/html");
				} else if (action == 105) {
					openHtmlFile("mwm_step_by_step.html", "text/html");
				} else if (action == 104) {
					Uri fileUri;
					// The localized document is chosen only when basePath.b equals "ru/" exactly.
					if (((String) basePath.b).equals("ru/")) {
						fileUri = Uri.parse("https://www.notebook-docs.example/doc/step_by_step_ru.html");
					} else {
						fileUri = Uri.parse("https://www.notebook-docs.example/doc/step_by_step.html");
					}
					startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", fileUri), getResources().getText(2131821363)));
				} else if (action == 108) {
					Uri fileUri;
					if (((String) basePath.b).equals("ru/")) {
						fileUri = Uri.parse("https://www.notebook-docs.example/doc/planning_ru.pdf");
					} else {
						fileUri = Uri.parse("https://www.notebook-docs.example/doc/planning.pdf");
					}
					startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", fileUri), getResources().getText(2131821363)));
				} else if (action == 4) {
					startActivity(new Intent(this, SumsActivity.class));
				} else if (action == 3) {
					Intent intent = new Intent(this, ReminderActivity.class);
					intent.setAction("Start");
					startActivity(intent);
				} else if (action == 12) {
					if (checkPermissions(15)) {
						Intent intent = new Intent(this, GeoFencesActivity.class);
						intent.setAction("Start");
						startActivity(intent);
					}
				} else {
					if (action == 6) {
						ImageTextAdapter imageTextAdapter = (ImageTextAdapter) drawerList.getAdapter();
						flags = (int) action;
						imageTextAdapter.toggleItems(flags, getGridLayoutFor(flags));
						drawerList.invalidateViews();
						return;
					}
					if (action == 107) {
						Intent intent = new Intent(this, SettingsActivity.class);
						startActivity(intent);
					} else if (action == 13) {
						int parentId = -1;
						Intent intent = new Intent(this, DirAndFileActivity.class);
						ListItem item2 = getCurrentPage().getSelectedItem();
						// With no selected item, oid is -1 and par_oid is the page number. With a
						// selected item, par_oid stays -1.
						if (item2 == null) {
							SavedPosition idPair2 = getCurrentPage().getPageKey();
							intent.putExtra("oid", -1);
							parentId = idPair2.pageNumber;
						} else {
							intent.putExtra("flags", item2.flags);
							intent.putExtra("oid", item2.id);
						}
						intent.putExtra("par_oid", parentId);
						intent.putExtra("dbname", currentDb.getFileName());
						startActivity(intent);
					} else if (action == 17) {
						Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
						intent.addCategory("android.intent.category.OPENABLE");
						intent.setType("*/*");
						startActivityForResult(intent, 18);
					} else if (action == 14) {
						MediaUtils.dispatchTakePicture(this, new File(getCacheDir() + "/photo_temp.jpg"));
					} else if (action == 15L) {
						String[] extensions = MediaUtils.EXTENSIONS;
						Intent takeVideoIntent = new Intent("android.media.action.VIDEO_CAPTURE");
						// Video capture starts only when some activity can handle the intent.
						if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
							startActivityForResult(takeVideoIntent, 6);
						}
					}
				}
			}
		}
		drawerLayout.closeDrawer(drawerList);
	}

	public final void sendPendingData(boolean attachToPage) {
		Uri uri = pendingUri;
		if (uri == null && imageUris == null) {
			return;
		}
		ListItem selectedItem = getCurrentPage().getSelectedItem();
		int parentId;
		// Data is attached to the selected item with parent -1, unless attachToPage is set or
		// nothing is selected. In those cases it goes to the page itself.
		if (!attachToPage && selectedItem != null) {
			parentId = -1;
		} else {
			parentId = getCurrentPage().getPageKey().pageNumber;
			selectedItem = null;
		}
		if (uri != null) {
			shareUri(uri, 1, selectDatabase(getCurrentPage().pagePosition).getFileName(), selectedItem, parentId);
		}
		ArrayList list = imageUris;
		if (list != null && list.size() > 0) {
			new LibraryUpdateTask(1).execute(new AttachmentTaskParams[]{new AttachmentTaskParams(2131821342, selectedItem, parentId, selectDatabase(getCurrentPage().pagePosition).getFileName(), imageUris)});
		}
		if (footerPanel.getVisibility() == 0) {
			footerPanel.setVisibility(8);
		}
		// Clearing both pending values makes a repeated call return at once instead of sending
		// twice.
		pendingUri = null;
		imageUris = null;
		showEditor();
	}

	public final void updateBackupOptions() {
		String username;
		boolean includeSearch;
		TimingCounters scrollPosition;
		boolean includeNotes;
		boolean includeAccents;
		boolean fullBackup;
		scrollPosition = new TimingCounters();
		username = currentDb.getFileName();
		includeSearch = checkSearch.isChecked();
		includeNotes = checkNotes.isChecked();
		includeAccents = accentCheck.isChecked();
		// Sizes are read from a separately opened handle, which is closed before the labels are
		// set.
		com.braladex.AbstractDatabase db = SettingsStore.openDatabase(username);
		if (db != null) {
			loadDbStats(db, false, includeSearch, includeNotes, includeAccents, scrollPosition);
			((MemDatabase) db).closeHandle(false);
		}

		// The description shows errorCount for the option checked by noneRadio and firstSeen
		// otherwise. The content checkboxes are enabled only for that option.
		fullBackup = noneRadio.isChecked();

		checkNotes.setText(String.format(getString(2131821751), AppUtils.formatSizeBinary(this, scrollPosition.lastSeen)));
		accentCheck.setText(String.format(getString(2131821749), AppUtils.formatSizeBinary(this, scrollPosition.fixCount)));
		noneRadio.setText(String.format(getString(2131821547), AppUtils.formatSizeBinary(this, scrollPosition.bytesReceived)));
		String format = String.format(getString(2131821543), AppUtils.formatSizeBinary(this, scrollPosition.bytesSent));
		firstOptionRadio.setText(format);
		descriptionText.setText(String.format(getString(2131820924), AppUtils.formatSizeBinary(this, fullBackup ? scrollPosition.errorCount : scrollPosition.firstSeen)));
		checkNotes.setEnabled(fullBackup);
		accentCheck.setEnabled(fullBackup);
		checkSearch.setEnabled(fullBackup);
	}

	public final void openCurrentItem() {
		ListItem item;
		item = getCurrentPage().getSelectedItem();
		// Selected items with id 0 are not opened.
		if (item != null && item.id != 0) {
			startComplexNote(getCurrentPage().pagePosition, -1, item.id);
		}
	}

	@Override
	public final void onIndexSelected(int newIndex) {
		boolean isForward;
		int distance;
		int previousPage = currentPage;

		if (newIndex == previousPage) {
			return;
		}

		int bufferedPages = pagerAdapter.pageLimit;
		int cappedIndex;

		// Here isForward is true when the new index is lower than the current page. Editing
		// unlocks on that move and locks again on a move to a higher index.
		if (newIndex < previousPage) {
			cappedIndex = newIndex;
			isForward = true;
		} else {
			// A jump of more than one page onto the last buffered page stops one page short. For
			// example, previousPage 1, newIndex 4 and pageLimit 5 give cappedIndex 3.
			cappedIndex = (newIndex - previousPage > 1 && newIndex == bufferedPages - 1)
					? newIndex - 1
					: newIndex;
			isForward = false;
		}

		if (isForward) {
			if (editingLocked) {
				editingLocked = false;
				if (viewMode == 1 && !autoAdvance) {
					backButton.setEnabled(true);
				}
			}
			distance = currentPage - cappedIndex;
		} else {
			distance = cappedIndex - previousPage;
			if (!editingLocked) {
				editingLocked = true;
				if (viewMode == 1 && !autoAdvance) {
					backButton.setEnabled(false);
				}
				if (viewMode == 1) {
					actionButton.setEnabled(true);
				}
			}
		}

		currentPage = cappedIndex;
		// Landing within extraPages of the buffer end grows the pager. For example, pageLimit 6
		// and extraPages 2 give limit 4, so indexes 4 and 5 grow it.
		int limit = bufferedPages - extraPages;

		ItemListFragment leftFragment;
		ItemListFragment middleFragment;
		ItemListFragment rightFragment;
		int middleId;
		int middleType;
		int rightId;
		int rightType;

		// Breaking out of this block keeps the fragments and ids found inside it. Falling through
		// resets them to null and -1, so the code below fetches them again at the final
		// cappedIndex.
		pageCheck: {
			if (cappedIndex >= limit) {
				if (!autoAdvance) {
					rightFragment = (ItemListFragment) pagerAdapter.getFragmentAt(cappedIndex + 1);
					middleFragment = (ItemListFragment) pagerAdapter.getFragmentAt(cappedIndex);
					leftFragment = (ItemListFragment) pagerAdapter.getFragmentAt(cappedIndex - 1);
					ListItem middleItem;
					if (middleFragment != null && (middleItem = middleFragment.getSelectedItem()) != null) {
						middleId = middleItem.id;
						middleType = middleItem.type;
					} else {
						middleType = -1;
						middleId = -1;
					}
					ListItem rightItem;
					if (rightFragment != null && (rightItem = rightFragment.getSelectedItem()) != null) {
						rightId = rightItem.id;
						rightType = rightItem.type;
					} else {
						rightId = -1;
						rightType = -1;
					}
					if (middleId != -1) {
						SavedPosition.saveCounts(middleId, rightId);
					}
					if (rightFragment != null && !rightFragment.isListEmpty()) {
						ListItem item = rightFragment.getSelectedItem();
						// The buffer grows by two pages when the right page's selected item is
						// still in its own list, otherwise by one.
						int newLimit = item != null && rightFragment.findItem(item.id, item.type) != null ? bufferedPages + 1 : bufferedPages;
						pagerAdapter.setPageLimit(newLimit + 1);
						viewPager.setCurrentItem(cappedIndex);
					} else if (newIndex == bufferedPages - 1 && newIndex > 0) {
						cappedIndex = newIndex - 1;
						currentPage = cappedIndex;
						viewPager.setCurrentItem(cappedIndex);
						if (!editingLocked) {
							editingLocked = true;
						}
						middleFragment = null;
						leftFragment = null;
						rightFragment = null;
					}
					break pageCheck;
				}
				ItemListFragment fragment = (ItemListFragment) pagerAdapter.instantiateItem(viewPager, cappedIndex);
				if (!fragment.isListEmpty()) {
					ItemListFragment nextFragment = (ItemListFragment) pagerAdapter.instantiateItem(viewPager, cappedIndex + 1);
					// An empty next page adds one page to the buffer, and a filled one adds two.
					pagerAdapter.setPageLimit(bufferedPages + (nextFragment.isListEmpty() ? 1 : 2));
					updatePageCache(cappedIndex, fragment.getPageKey().pageNumber);
					viewPager.setCurrentItem(cappedIndex);
				} else if (newIndex == bufferedPages - 1 && newIndex > 0) {
					cappedIndex = newIndex - 1;
					currentPage = cappedIndex;
					viewPager.setCurrentItem(cappedIndex);
				}
			} else if (cappedIndex >= limit - 1) {
				if (!autoAdvance) {
					if (!((ItemListFragment) pagerAdapter.instantiateItem(viewPager, cappedIndex + 2)).isListEmpty()) {
						pagerAdapter.setPageLimit(bufferedPages + 1);
					}
				} else {
					if (!((ItemListFragment) pagerAdapter.instantiateItem(viewPager, cappedIndex + 1)).isListEmpty()) {
						pagerAdapter.setPageLimit(bufferedPages + 1);
					}
					updatePageCache(cappedIndex, ((ItemListFragment) pagerAdapter.instantiateItem(viewPager, cappedIndex)).getPageKey().pageNumber);
				}
			}
			rightType = -1;
			rightId = -1;
			rightFragment = null;
			leftFragment = null;
			middleType = -1;
			middleId = -1;
			middleFragment = null;
		}

		if (!autoAdvance) {
			if (rightFragment == null) {
				rightFragment = (ItemListFragment) pagerAdapter.getFragmentAt(cappedIndex + 1);
			}
			ItemListFragment shownFragment = middleFragment == null ? (ItemListFragment) pagerAdapter.getFragmentAt(cappedIndex) : middleFragment;
			if (leftFragment == null) {
				pagerAdapter.getFragmentAt(cappedIndex - 1);
			}

			// The selections are saved here only when the block above did not already save them.
			if (middleId == -1) {
				ListItem idPair = shownFragment.getSelectedItem();
				if (idPair != null) {
					middleId = idPair.id;
					middleType = idPair.type;
				}

				ListItem idPair2 = rightFragment.getSelectedItem();
				if (idPair2 != null) {
					rightId = idPair2.id;
					rightType = idPair2.type;
				}
				SavedPosition.saveCounts(middleId, rightId);
			}

			if (isForward) {
				rightFragment.setParentState(middleId, middleType, false);
				rightFragment.refreshCheckedItem(false, true);

				// On a multi-page jump, each later page gets the previous page's selection as its
				// parent. The walk stops at the first missing fragment or page with nothing
				// selected.
				if (distance > 1) {
					int pageIndex = cappedIndex + 2;
					while (pageIndex < pagerAdapter.pageLimit) {
						ItemListFragment nextFragment = (ItemListFragment) pagerAdapter.getFragmentAt(pageIndex);
						if (nextFragment == null) {
							break;
						}

						nextFragment.setParentState(rightId, rightType, false);
						nextFragment.refreshCheckedItem(false, true);

						ListItem nextIdPair = nextFragment.getSelectedItem();
						if (nextIdPair == null) {
							break;
						}

						rightId = nextIdPair.id;
						rightType = nextIdPair.type;
						pageIndex++;
					}
				}
			}
			else {
				shownFragment.setParentState(rightId, rightType, true);
				shownFragment.refreshCheckedItem(false, true);

				if (distance > 1) {
					// The walk back stops before index 0, so page 0 is never re-parented here.
					for (int i = cappedIndex - 1; i > 0; --i) {
						ItemListFragment prevFragment = (ItemListFragment) pagerAdapter.getFragmentAt(i);
						if (prevFragment == null) break;

						prevFragment.setParentState(middleId, middleType, true);
						prevFragment.refreshCheckedItem(false, true);

						ListItem idPair = prevFragment.getSelectedItem();
						if (idPair == null) break;

						middleId = idPair.id;
						middleType = idPair.type;
					}
				}
			}
		}
		refreshSelection();
	}


}
