package com.talnerel;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talnerel.light.ComplexNoteActivityLight;
import com.talnerel.light.MainActivityLight;

import files.Group;
import app.base.AppUtils;
import format.SqlFormatter;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Abstract base activity for the paged list screen. It dispatches background-task progress and
 * results by the task's exact class, so subclasses of those task types fall to the default
 * branches. Most state is static and shared by every instance.
 */
public abstract class AbstractPagerActivity extends ListenerHolder implements OnIndexSelectedListener, IdentifiedListener {
    public static final int[] labelFlags = {1, 0, -1, 1, 1, 1, 1, 1, 1, 0, 1, 1};

    public static String dialogArgs = null;
    public static DownloadParams currentSelection = null;
    public static boolean isBusy = false;
    public static int importCount = 0;
    public static boolean dialogShown = false;
    public static MainActivityLight mainActivity = null;
    public static boolean autoAdvance = true;
    public static int viewMode = 0;
    public static int viewMode2 = 1;
    public static boolean editingLocked = true;
    public static boolean busy = false;
    public static boolean allowNewEntry = true;
    public static int pendingCount = 0;
    public static AbstractDatabase currentDb = null;
    public static long lastTimestamp2 = 0L;
    public static Group[] backupFiles;
    public static String currentPath = null;

    public Timer refreshTimer = null;
    public String currentTitle = "";
    public int lastIndex = -1;
    public FileInfo currentTask = null;
    public TextView titleText;
    public TextView detailThree;
    public TextView counterText;
    public ListView drawerList;
    public int currentPage2 = -1;
    public DrawerToggleHelper navigator;
    public TextView detailFour;
    public FilePagerAdapter pagerAdapter;
    public ImageButton prevButton;
    public ImageButton nextButton;
    public LinearLayout cardLayout;
    public TextView descriptionText;
    public TextView progressText;
    public ProgressBar progressBar;
    public LinearLayout bottomLayout;
    public Spinner categorySpinner;
    public Spinner sortSpinner;
    public ListView dirList;
    public Button actionButton;
    public Button actionButton2;
    public CheckBox exportDataCheck;
    public CheckBox checkSearch;
    public CheckBox accentCheck;
    public InfinitViewPager pager;
    public EditText confirmEdit;
    public Uri pendingUri;
    public ArrayList imageUris;
    public String filterText = "";
    public MonitoringEditText editor;
    public LinearLayout headerLayout;
    public CheckBox appendCheck;
    public LinearLayout bottomPanel;
    public LinearLayout lowerPanel;
    public LinearLayout editLayout;
    public Spinner modeSpinner;
    public int[] checkedPositions;
    public TextView emptyText;
    public LinearLayout bottomBar;
    public ImageButton backButton;

    public final void refreshSpinnerSelection(String str) {
        if (allowNewEntry) {
            File pictureDirectory = new File(SoundPlayer.fullPageLoadReason);
            // A null result is replaced with an empty array so the adapter always gets a non-null
            // list.
            Group[] df = listDbFiles(this, pictureDirectory, false, null);
            if (df == null) {
                df = new Group[0];
            }
            // Platform simple_spinner_item and simple_spinner_dropdown_item layouts.
            ArrayAdapter locations = new ArrayAdapter(this, 17367048, df);
            locations.setDropDownViewResource(17367049);
            sortSpinner.setAdapter(locations);
            int initialPageIndex = 0;
            // Linear search by name, so each Group's name must be non-null. If nothing matches,
            // the spinner keeps its default selection.
            while (initialPageIndex < sortSpinner.getCount()
                    && !((Group) sortSpinner.getAdapter().getItem(initialPageIndex)).name.equals(str)) {
                initialPageIndex++;
            }
            if (initialPageIndex < sortSpinner.getCount()) {
                sortSpinner.setSelection(initialPageIndex);
            }
            sortSpinner.invalidate();
        } else {
            // With new entries disallowed, the database opens directly with the pending filter,
            // which is then cleared so it applies once.
            openDatabase(str, this.filterText, false);
            this.filterText = "";
        }
    }

    public final void startComplexNote(int selectedRow, int complexNoteMode, int oid) {
        // A static style set here persists for later launches too.
        if (complexNoteMode == 4) {
            ComplexNoteActivityLight.editorStyle = 1;
        }
        // The cast throws ClassCastException unless this is a MainActivityLight.
        MainActivityLight mainActivityLight = (MainActivityLight) this;
        Intent complexNoteIntent = new Intent(mainActivityLight, ComplexNoteActivityLight.class);
        // -1 leaves CNMode unset so the receiving activity uses its default.
        if (complexNoteMode != -1) {
            complexNoteIntent.putExtra("CNMode", complexNoteMode);
        }
        complexNoteIntent.putExtra("CompNoteOid", oid);
        complexNoteIntent.putExtra("CNDBName",
                selectDatabase(selectedRow).getFileName());
        startActivity(complexNoteIntent);
    }

    public final void applyToPages(int value) {
        int initialPageIndex = getVisibleIndex();
        // Walks down from the visible page to 0 and stops at the first page with no fragment. The
        // upward walk below works the same way, so only the unbroken run of live pages around the
        // visible one is updated.
        for (int i = initialPageIndex; i >= 0; i--) {
            ItemListFragment fragment = (ItemListFragment) pagerAdapter.getFragmentAt(i);
            if (fragment == null) {
                break;
            }
            fragment.updateCheckedState(value);
        }
        int pageLimit = pagerAdapter.pageLimit;
        for (int i = initialPageIndex + 1; i < pageLimit; i++) {
            ItemListFragment fragment = (ItemListFragment) pagerAdapter.getFragmentAt(i);
            if (fragment == null) {
                break;
            }
            fragment.updateCheckedState(value);
        }
    }

    public final void showPrimaryView() {
        // 8 is View.GONE and 0 is View.VISIBLE throughout.
        bottomPanel.setVisibility(8);
        editLayout.setVisibility(8);
        editor.setVisibility(8);
        emptyText.setVisibility(0);
        getCurrentPage().resetElevation();
        if (lowerPanel.getVisibility() == 0) {
            lowerPanel.setVisibility(8);
        }
        ItemListFragment page = getCurrentPage();
        page.activeColumn = -1;
        FloatingActionButton button = page.addButton;
        if (button != null) {
            button.hide();
        }
    }

    public final void updateHeader(DatabaseStatus info) {
        // Example: mode 2 and state 5 give the label followed by "2.5". A state of -1 uses a
        // fallback string instead.
        String header = new StringBuilder().append(getString(2131820572))
                .append(info.state != -1 ? new StringBuilder().append(info.mode).append('.').append(info.state).toString()
                        : getString(2131821728)).toString();
        titleText.setText(header);
        String status;
        switch (info.level) {
            case 1:
                status = getString(2131821684);
                break;
            case 2:
                status = getString(2131821686);
                break;
            default:
                status = "";
        }
        detailThree.setText(status);
        // The counter shows only for levels 1 and 2. A durationMillis of 0 leaves it visible but
        // empty.
        if (status.length() == 0) {
            counterText.setVisibility(8);
            detailFour.setText("");
        } else {
            counterText.setVisibility(0);
            Context context = info.activity;
            String timeText = info.durationMillis == 0
                    ? ""
                    : AppUtils.formatDateTime(context, info.durationMillis) + " " + context.getString(2131820863) + " " + info.count;
            counterText.setText(timeText);
            detailFour.setText("");
        }
    }

    public final void updateOtherPages(boolean reset, boolean save, boolean hide, int except) {
        int initialPageIndex = getVisibleIndex();
        // Same outward walk as applyToPages. The excluded index is skipped before the null check,
        // so it never ends the walk. With except at -1 no page is skipped and active columns are
        // left as they are.
        for (int i = initialPageIndex; i >= 0; i--) {
            if (except != i) {
                ItemListFragment fragment = (ItemListFragment) pagerAdapter.getFragmentAt(i);
                if (fragment == null) {
                    break;
                }
                // Only a real exclusion (except >= 0) resets the other pages' active column and
                // calls the add button.
                if (except >= 0) {
                    fragment.activeColumn = -1;
                    FloatingActionButton button = fragment.addButton;
                    if (button != null) {
                        button.hide();
                    }
                }
                if (reset) {
                    fragment.resetElevation();
                }
                if (save) {
                    fragment.moveSelection(0);
                }
                // itemCount is touched only when listView exists, so pages whose views are not
                // built yet are skipped.
                if (hide && fragment.listView != null) {
                    fragment.itemCount.setText(fragment.getString(2131821640,
                            Integer.valueOf(fragment.markedCount)));
                    fragment.updateSummary();
                }
            }
        }
        int pageLimit = pagerAdapter.pageLimit;
        for (int i = initialPageIndex + 1; i < pageLimit; i++) {
            if (except != i) {
                ItemListFragment fragment = (ItemListFragment) pagerAdapter.getFragmentAt(i);
                if (fragment == null) {
                    break;
                }
                if (except >= 0) {
                    fragment.activeColumn = -1;
                    FloatingActionButton button = fragment.addButton;
                    if (button != null) {
                        button.hide();
                    }
                }
                if (reset) {
                    fragment.resetElevation();
                }
                if (save) {
                    fragment.moveSelection(0);
                }
                if (hide && fragment.listView != null) {
                    fragment.itemCount.setText(fragment.getString(2131821640,
                            Integer.valueOf(fragment.markedCount)));
                    fragment.updateSummary();
                }
            }
        }
    }

    public final void setCurrentPage(int page, boolean animate) {
        // The animated path only moves the left bound. It does not change the current item or
        // re-enable the action button.
        if (animate) {
            pager.setLeftBound(page);
        } else {
            pager.setCurrentItem(page);
            if (viewMode == 1 && page == getVisibleIndex()) {
                actionButton.setEnabled(true);
            }
        }
    }

    public final void unlockEditor() {
        if (viewMode == 1) {
            editor.editable = false;
        }
    }

    public final void appendLink(AlarmInfo info) {
        SpannableString span = new SpannableString(getString(2131821323));
        NoteSpan note = new NoteSpan();
        note.noteFragment = this;
        note.note = info;
        // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, and the span covers the whole label.
        span.setSpan(note, 0, span.length(), 33);
        emptyText.append("\u2026");
        emptyText.append(span);
        // Needed so the clickable span receives taps.
        emptyText.setMovementMethod(new LinkMovementMethod());
    }

    @Override
    public final void onResult(Object task, Integer progress) {
        // A null progress means the task is over and hides the bar. The label is chosen only when
        // the bar becomes visible, so later ticks don't reset it. An unlisted task class keeps the
        // previous label.
        if (progress == null) {
            bottomLayout.setVisibility(8);
        } else {
            if (bottomLayout.getVisibility() != 0) {
                if (task.getClass().equals(RestoreOptions.class)) {
                    progressText.setText(2131821067);
                } else if (task.getClass().equals(ProgressCallback.class)) {
                    progressText.setText(2131820930);
                } else if (task.getClass().equals(MatchCountTask.class)) {
                    progressText.setText(2131820925);
                } else if (task.getClass().equals(DbBlobTask.class)) {
                    progressText.setText(2131820574);
                } else if (task.getClass().equals(DatabaseTask.class)) {
                    progressText.setText(2131820810);
                }
                bottomLayout.setVisibility(0);
            }
            progressBar.setProgress(progress);
        }
    }

    public final void refreshSpinners(int databaseType) {
        // Unlocked editing selects database 1, and locked selects database 0.
        AbstractDatabase database = selectDatabase(!editingLocked ? 1 : 0);
        setupSpinner(this, database, modeSpinner, nextButton, prevButton, databaseType);
    }

    @Override
    public final void onEvent(Object eventTask, Object value) {
        if (eventTask.getClass().equals(DbBlobTask.class)) {
            SelectionState task = (SelectionState) value;
            AlarmInfo sorter = task.sorter;
            // only flags within the low 31 bits trigger a page refresh
            if (sorter == null || (sorter.flags & -2147483648) == 0) {
                updatePages(0, false);
            }
            bottomLayout.setVisibility(8);
        } else if (eventTask.getClass().equals(ReminderSaveTask.class)) {
            ReminderResult result = (ReminderResult) value;
            if (result.code == 0) {
                updatePages(0, true);
                refreshSelection();
            }
        } else if (eventTask.getClass().equals(ProgressCallback.class)) {
            currentTask = (FileInfo) value;
            // Only a FileInfo with id -57 opens the confirmation dialog. The bottom bar is hidden
            // in every case.
            if (currentTask.id == -57) {
                // Builds path + "/" + name + "data.db", with no separator added between name and
                // "data.db".
                String absolutePath = SqlFormatter.concat(new StringBuilder().append(currentTask.path).append("/"),
                        currentTask.name, "data.db");
                new AlertDialog.Builder(this).setTitle(2131821210).setMessage(getString(2131821209, new Object[]{ absolutePath }))
                        .setPositiveButton(getString(2131821763), new DialogClickHandler2(this, 2, (byte) 0))
                        .setNegativeButton(getString(2131821309), new DialogClickHandler2(this, 0, (byte) 0)).create()
                        .show();
            }
            bottomLayout.setVisibility(8);
        } else {
            bottomLayout.setVisibility(8);
        }
    }

    public final void refreshIfEditing(int page) {
        if (viewMode == 1) {
            refreshSpinners(page);
            modeSpinner.invalidate();
        }
    }

    public final void onPageSelected2(int position) {
        boolean oldEditingLocked = editingLocked;
        // Showing the visible index locks editing. Buttons change only in viewMode 1 with
        // autoAdvance off.
        if (position == getVisibleIndex()) {
            editingLocked = true;
            if (viewMode == 1 && !autoAdvance) {
                backButton.setEnabled(false);
                AlarmInfo selected = getVisiblePage().getSelectedItem();
                // The action button stays enabled when nothing is selected or the selection's kind
                // is non-zero.
                boolean isKnownItem = selected == null || selected.kind != 0;
                actionButton.setEnabled(isKnownItem);
            }
        } else {
            editingLocked = false;
            if (viewMode == 1 && !autoAdvance) {
                backButton.setEnabled(true);
                actionButton.setEnabled(true);
            }
        }
        // The spinner adapter is rebuilt only in viewMode2 3, and only when the lock state
        // actually flipped.
        if (viewMode2 == 3 && oldEditingLocked != editingLocked) {
            refreshSpinnerAdapter();
        }
    }

    public final void showDialogReset(int dialogType) {
        // Stale dialog statics are cleared before showDialog so the new dialog does not reuse old
        // arguments.
        dialogShown = false;
        dialogArgs = null;
        showDialog(dialogType);
    }

    public final void setMode(int viewModeType) {
        // The old mode is captured before being overwritten. Refresh is skipped only when leaving
        // mode 3 while the editor is editable.
        int oldMode = viewMode;
        viewMode = viewModeType;
        updateButtonVisibility();
        if (oldMode != 3 || !editor.editable) {
            refreshSelection();
        }
        invalidateOptionsMenu();
        drawerList.setAdapter(new ImageTextAdapter(this, getGridLayout()));
        updateTitle();
        updateTitleLines();
        if (viewModeType == 1) {
            updateEditorLines();
        }
    }

    @Override
    public final void onActivityResult(int requestType, int resultCode, Intent resultData) {
        // resultCode -1 is Activity.RESULT_OK. A non-OK result for any request code falls through
        // to super.
        if (requestType == 0 && resultCode == -1) {
            if (applySpeechResult(resultData, editor)) {
                editor.refreshText();
            }
        } else if (requestType == 4 && resultCode == -1) {
            if (viewMode2 < 2) {
                // -1 means no sub-object was returned, so nothing is selected or scrolled.
                int subObjectId = resultData.getIntExtra("subobject_id", -1);
                if (subObjectId != -1) {
                    // Targets the page after the current one, where the sub-object list is
                    // expected to be.
                    ItemListFragment fragment = (ItemListFragment) pagerAdapter.instantiateItem(pager, getCurrentIndex() + 1);
                    ItemListAdapter2 adapter = (ItemListAdapter2) fragment.listView.getAdapter();
                    int position = adapter.positionOfId(subObjectId);
                    fragment.selectAndBind(position);
                    fragment.listView.smoothScrollToPosition(position);
                }
                if (resultData.getBooleanExtra("MarkerTextChanged", false)) {
                    checkPendingStatus();
                }
            }
        } else if (requestType == 5 && resultCode == -1) {
            File outputFile = new File(getCacheDir() + "/photo_temp.jpg");
            AlarmInfo selectedItem = getCurrentPage().getSelectedItem();
            // With no selected item, the page key id is passed as the default. With a selection it
            // is -1, so the item decides the target. The same rule applies in the next two
            // branches.
            int defaultMode = selectedItem == null ? getCurrentPage().getPageKey().id : -1;
            int originalCategory = getCurrentPage().pagePosition;

            AbstractDatabase sourceDb = selectDatabase(originalCategory);
            String sourcePath = outputFile.getAbsolutePath();
            long length;
            LoadParams item = new LoadParams(2131755032, 17, selectedItem,
                    defaultMode, sourceDb.getFileName(), sourcePath, length = outputFile.length(), ".jpg");
            DataUtils.defaults.enqueueRequest(new DbBlobTask(length), item, true, -1);
        } else if (requestType == 6 && resultCode == -1) {
            Uri uri = resultData.getData();
            AlarmInfo selectedItem = getCurrentPage().getSelectedItem();
            int defaultMode = selectedItem == null ? getCurrentPage().getPageKey().id : -1;
            int pageIndex = getCurrentPage().pagePosition;

            AbstractDatabase db = selectDatabase(pageIndex);
            importFromUri(uri, 47, db.getFileName(), selectedItem, defaultMode);
        } else if (requestType == 18 && resultCode == -1) {
            Uri uri = resultData.getData();
            AlarmInfo selectedItem = getCurrentPage().getSelectedItem();
            int defaultMode = selectedItem == null ? getCurrentPage().getPageKey().id : -1;
            importFromUri(uri, 1, currentDb.getFileName(), selectedItem, defaultMode);
        } else if (requestType == 25 && resultCode == -1) {
            Uri docUri = resultData.getData();
            try {
                String path = "Download/MWM/" + currentTask.name + "data.db";
                String docUriPath = docUri.getPath();
                int suffixIndex = docUriPath.indexOf(path);
                String suffix = path;

                // the picked document must end with the expected backup path
                if (suffixIndex == -1 || suffixIndex + suffix.length() != docUriPath.length()) {
                    String info = getString(2131820926);
                    AppUtils.showToastAndLog(this, info);
                } else {
                    // The document is deleted before the export starts. Any exception, including a
                    // failed delete, is printed and swallowed, so the export is then skipped.
                    DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), docUri);
                    // Bit 16 of the task's size field chooses the alternate export.
                    boolean useAlternate = (currentTask.size & 16) != 0;
                    exportDatabase(true, useAlternate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType == 19 && resultCode == -1) {
            Uri uri = resultData.getData();
            try {
                getContentResolver().getType(uri);
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                int nameIndex = cursor.getColumnIndex("_display_name");
                int sizeIndex = cursor.getColumnIndex("_size");
                cursor.moveToFirst();
                String displayName = cursor.getString(nameIndex);
                long fileSize = cursor.getLong(sizeIndex);
                InputStream stream = getContentResolver().openInputStream(uri);
                String formattedSize = AppUtils.formatSizeBinary(this, fileSize);
                // One picked file becomes a one-element backupFiles holding the open stream, which
                // dialog 14 reads from the static.
                Group[] picked = backupFiles = new Group[1];
                Group group = new Group();
                group.name = displayName;
                group.sizeText = formattedSize;
                group.stream = stream;
                group.size = fileSize;
                picked[0] = group;
                showDialogReset(14);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType == 23 && resultCode == -1) {
            // Multiple selections arrive as ClipData and a single pick arrives through getData.
            // When itemCount stays 0 the dialog is not shown, though backupFiles may already have
            // been replaced.
            ClipData clipData = resultData.getClipData();
            int itemCount = 0;
            if (clipData != null) {
                int clipItemCount = clipData.getItemCount();
                if (clipItemCount > 0) {
                    backupFiles = new Group[clipItemCount];
                    for (int i = 0; i < clipItemCount; i++) {
                        Uri uri = clipData.getItemAt(i).getUri();
                        backupFiles[i] = readFileInfo(uri);
                    }
                    itemCount = clipItemCount;
                }
            } else {
                Uri uri = resultData.getData();
                itemCount = uri != null ? 1 : 0;
                backupFiles = new Group[1];
                backupFiles[0] = readFileInfo(uri);
            }
            if (itemCount > 0) {
                showDialogReset(27);
            }
        } else if (requestType == 24 && resultCode == -1) {
            int backupCount = 0;
            AbstractDatabase db = currentDb;
            if (db != null) {
                MemDatabase memDb = (MemDatabase) db;
                // Each row holds a directory in column 0 and a file name in column 1. The size
                // text comes from the file on disk, while group.size stays 0.
                RSetCursor cursor = memDb.queryCursor(memDb.buildExecCommand(52, "4"));
                if (cursor != null && (backupCount = cursor.rset.fieldCount) > 0) {
                    backupFiles = new Group[backupCount];
                    cursor.moveToFirst();
                    int index = 0;
                    // Runs at least once, which is valid only because rowCount > 0 was checked. It
                    // stops once moveToNext passes the last row.
                    while (true) {
                        String filePath = cursor.getString(0) + "/" + cursor.getString(1);
                        String fileName = cursor.getString(1);
                        File file = new File(filePath);
                        String formattedSize = AppUtils.formatSizeBinary(this, file.length());
                        Group group = new Group();
                        group.size = 0L;
                        group.name = fileName;
                        group.sizeText = formattedSize;
                        backupFiles[index++] = group;
                        cursor.moveToNext();
                        if (cursor.isAfterLast()) {
                            break;
                        }
                    }
                }

                // The cursor is closed whether or not it had rows.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The dialog opens only if at least one backup row was read.
            if (backupCount > 0) {
                showDialogReset(27);
            }
        } else {
            super.onActivityResult(requestType, resultCode, resultData);
        }
    }

    @Override
    public final void onBackPressed() {
        // In mode 0, back closes the whole task and releases the shared DataUtils defaults. In
        // mode 3 with an editable editor, it discards pending images and returns to the editor.
        // Any other mode clears data.
        if (viewMode != 0) {
            if (viewMode == 3 && editor.editable) {
                if (lowerPanel.getVisibility() == 0) {
                    lowerPanel.setVisibility(8);
                }
                pendingUri = null;
                imageUris = null;
                showEditor();
            } else {
                clearAllData();
            }
        } else {
            finishAffinity();
            DataUtils.defaults.release();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // super runs first, and then the drawer toggle resyncs with the new configuration.
        super.onConfigurationChanged(newConfig);
        DrawerToggleHelper helper = navigator;
        helper.actionBarHelper.getThemeUpIndicator();
        helper.syncState();
    }
}
