package com.talnerel;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.ResultCursor;

import java.io.File;
import java.util.ArrayList;

import files.Group;
import format.SqlFormatter;
import storage.DbFiles;
import app.base.AppUtils;

@SuppressWarnings({"ResultOfMethodCallIgnored", "SameParameterValue", "UnusedReturnValue", "DiscouragedApi", "RedundantSuppression", "unchecked"})
public abstract class AbstractPagerActivity extends ListenerHolder implements OnIndexSelectedListener, IdentifiedListener {
    public static Group[] backupFiles;
    // labelResIds and labelFlags are parallel arrays of equal length. Index 2 holds -1 in both.
    public static final int[] labelResIds = {2131886392, 2131886397, -1, 2131886399, 2131886396, 2131886402, 2131886395,
            2131886400, 2131886394, 2131886401, 2131886393, 2131886398};
    public static final int[] labelFlags = {1, 0, -1, 1, 1, 1, 1, 1, 1, 0, 1, 1};
    public static int extraPages = 2;
    public static long pendingDownloadId = 0L;
    public static int dbVersion = 0;
    public static boolean acceptInput = false;
    public static SessionInfo activeSession = null;
    public static boolean pendingBusy = false;
    public static int statsFlag = 0;
    public static boolean measuringSelection = false;
    public static MessageHandler pendingHandler = null;
    public static boolean editingLocked = true;
    public static int viewMode = 0;
    public static boolean autoAdvance = true;
    public static int viewMode2 = 1;
    public static AbstractDatabase pendingDb = null;
    public static AbstractDatabase currentDb = null;
    // Long.MIN_VALUE until updateLastSync2 records a time.
    public static long lastTimestamp = Long.MIN_VALUE;
    public static DbInfo pendingStatsData = null;
    public InfinitViewPager pager;
    public Spinner categorySpinner;
    public PageAdapter pagerAdapter;
    public ListView dirList;
    public EditText inputEdit;
    public MonitoringEditText editor;
    public TextView emptyText;
    public TextView titleText;
    public Button actionButton;
    public Spinner modeSpinner;
    public CheckBox exportDataCheck;
    public LinearLayout headerLayout;
    public LinearLayout bodyLayout;
    public CheckBox optionCheck;
    public LinearLayout bottomPanel;
    public LinearLayout footerPanel;
    public LinearLayout cardLayout;
    public LinearLayout rightPanel;
    public ArrayList items;
    public ImageButton menuButton;
    public RadioButton downloadRadio;
    public RadioButton appDirRadio;
    public RadioButton noneRadio;
    public CheckBox checkNotes;
    public CheckBox accentCheck;
    public CheckBox checkSearch;
    public LinearLayout buttonPanel;
    public TextView detailText;
    public LinearLayout bottomBar;
    public LinearLayout editLayout;
    public Spinner sortSpinner;
    public ListView drawerList;
    public DrawerToggleHelper navigator;
    public boolean showTitles = true;
    public boolean dirtyFlag = false;
    public final MainActivityClickListener backListener;

    public static int findEntryIndex(int outerPosition, String filename) {
        AbstractDatabase current = AbstractPagerActivity.currentDb;
        int mode = 0;
        int failed = -1;
        // A new file is opened only when no database is current, another file is current, or the
        // current handle is closed. An existing current database is never replaced here: the new
        // one goes to pendingDb.
        if (current == null || !current.getFileName().equals(filename) || AbstractPagerActivity.currentDb.handle == 0L) {
            // A zero-size file is rejected before anything is opened or stored.
            if (DbFiles.sizeOf(SettingsStore.dbPath, filename, false) == 0L) {
                return -1;
            }
            if (AbstractPagerActivity.currentDb != null) {
                pendingDb = DbFiles.open(filename);
            } else {
                AbstractPagerActivity.currentDb = DbFiles.open(filename);
            }
            SettingsStore.setString(0, filename);
        }
        AbstractDatabase db = DbFiles.open(filename);
        int currentMode = AbstractPagerActivity.viewMode2;
        int itemIndex;
        if (!autoAdvance) {
            String select = SqlFormatter.wrapInt(outerPosition, "", ",-1");
            MemDatabase database = (MemDatabase) db;
            ResultCursor localCounter = database.openCursor(database.buildQuery(30, select));
            int outerIndex;
            int updateCounter;
            if (localCounter != null) {
                // Only a non-empty result whose first column echoes outerPosition counts as a hit.
                // Its second column is then stored with the position under entries 2 and 3.
                if (localCounter.rset.fieldCount > 0 && localCounter.moveToFirst() && outerPosition == localCounter.getInt(0)) {
                    outerIndex = localCounter.getInt(1);
                    updateCounter = 1;
                } else {
                    outerIndex = -1;
                    updateCounter = 0;
                }
                localCounter.close();
            } else {
                outerIndex = -1;
                updateCounter = 0;
            }
            if (updateCounter != 0) {
                SettingsStore.updateEntry(database, 2, Integer.toString(outerPosition), true);
                SettingsStore.updateEntry(database, 3, Integer.toString(outerIndex), true);
            }
            // In this mode the index is always 0 and mode stays 0, so entry 1 is reset.
            itemIndex = 0;
        } else {
            String select = SqlFormatter.wrapInt(outerPosition, "", ",-1");
            MemDatabase database = (MemDatabase) db;
            itemIndex = database.queryInt(database.buildQuery(57, select));
            mode = currentMode;
        }
        // The page cache is cleared before entry 1 is written, whichever mode ran.
        PageCache.clearCache();
        // If writing entry 1 does not report a change, -1 is returned even when the lookup
        // succeeded.
        return SettingsStore.updateEntry(db, 1, Integer.toString(mode), true) > 0 ? itemIndex : failed;
    }

    public static boolean updateLastSync2(long l2, int fragmentIndex, String cardType) {
        lastTimestamp = l2;
        // lastTimestamp is recorded on every call. The pending stats data is only kept for
        // databases whose flags equal 6.
        if (((MemDatabase) selectDatabase(fragmentIndex)).getFlags(false) == 6) {
            if (pendingStatsData == null) {
                DbInfo s = new DbInfo();
                s.text = "";
                s.database = null;
                pendingStatsData = s;
            }
            DbInfo s = pendingStatsData;
            s.timestamp = l2;
            // A different card type closes the held database handle, so the stored handle always
            // matches the stored text.
            if (!s.text.equals(cardType)) {
                AbstractDatabase database = s.database;
                if (database != null) {
                    ((MemDatabase) database).closeHandle(true);
                    s.database = null;
                }
                s.text = cardType;
            }
            return true;
        }
        return false;
    }

    /*
     * Set text from speech recognizer.
     */
    public static boolean applySpeechResult(Intent data, EditText editText) {
        // Only the first and best match is used. The list must be present and non-empty.
        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        int start2 = editText.getSelectionStart(); // Cursor position
        String spn2 = editText.getText().toString();
        int spnstr2 = spn2.length();
        String spn1 = matches.get(0);

        if (spn1.length() > 0) {

            // An empty field or a negative selection start replaces the whole text with the
            // result, and the caret then goes to its end.
            if (start2 >= 0 && spnstr2 != 0) {
                String color = " ";
                // At the very start, the result is followed by a space and the caret stops before
                // that space.
                if (start2 == 0)
                    editText.setTextKeepState(spn1 + " " + spn2);
                else if (start2 >= spnstr2) {
                    if (spn2.charAt(spnstr2 - 1) != ' ')
                        spn1 = " ".concat(spn1);
                    editText.setTextKeepState(spn2.substring(0, spnstr2) + spn1);
                    start2 = spnstr2;
                } else {
                    if (spn2.charAt(start2 - 1) != ' ')
                        spn1 = " ".concat(spn1);
                    // In the middle of the text, a space is put before the result unless the
                    // previous char is one, and another after it unless the next char is one.
                    // Example: "hello world" with the cursor at 5 and result "big" gives "hello
                    // big world".
                    editText.setTextKeepState(spn2.substring(0, start2) + spn1
                            + (spn2.charAt(start2) == ' ' ? "" : color) + spn2.substring(start2));
                }
            } else {
                editText.setTextKeepState(spn1);
                start2 = 0;
            }

            String updated = editText.getText().toString();
            // spn1 already holds any added leading space, so the caret lands right after the
            // inserted words. In the example above, 5 + 4 = 9, just after "big". The length check
            // below keeps setSelection inside the text.
            int end = spn1.length() + start2;
            if (updated.length() >= end)
                editText.setSelection(end);

            return true;
        }
        return false;
    }

    public static void showMessageLog(ListenerHolder owner) {
        ArrayList list = AppUtils.messageHistory;
        String output = "";
        if (list != null) {
            // Entries are joined from the last to the first, separated by a blank line, with no
            // separator after the first entry. A null history shows an empty message.
            for (int i = list.size() - 1; i >= 0; i--) {
                output = SqlFormatter.startWith(output).append((String) AppUtils.messageHistory.get(i)).toString();
                if (i != 0)
                    output = SqlFormatter.concat(output, "\n\n");
            }
        }
        new AlertDialog.Builder(owner)
                .setTitle(2131821659)
                .setMessage(output)
                .setPositiveButton(android.R.string.ok, new DismissClickListener2(29))
                .create()
                .show();
    }

    public static void showDbMessage(FragmentActivity activity, AbstractDatabase database, Boolean b) {
        var alertDialog = new AlertDialog.Builder(activity);
        var message = ((MemDatabase) database).getLastMessage();
        // An empty message shows nothing when b is true. Otherwise a fallback string is shown.
        if (message.length() == 0) {
            if (b)
                return;
            message = activity.getString(2131820827);
        }
        alertDialog.setMessage(message).setTitle(2131820916);
        alertDialog.setPositiveButton(2131821349, null);
        alertDialog.create().show();
    }

    public static void startVoiceInput(FragmentActivity activity) {
        var intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.PROMPT", "Speak please");
        try {
            // Any failure to start recognition, such as no handler for the intent, ends in a toast
            // instead of a crash.
            activity.startActivityForResult(intent, 0);
        }
        // Handle case where user's device doesn't support speech recognition
        catch (Exception exception) {
            AppUtils.showToastAndLog(activity, activity.getString(2131820913));
        }
    }

    public final void updatePages(int sourcePage, boolean b) {
        int currentPageIndex = getCurrentIndex();
        boolean advance = AbstractPagerActivity.autoAdvance;
        ListItem item = null;

        if (!advance) {
            int checkedPageIndex = getVisibleIndex();
            ListItem item2 = null;
            // Walk back from the visible page towards the top page
            for (int i = checkedPageIndex; i >= 0; i--) {
                var checkedPage = (PageFragment) pagerAdapter.getFragmentAt(i);
                if (checkedPage == null)
                    break;

                // Each earlier page must hold the item selected on the page after it. On a
                // mismatch its origin is reset and the walk stops.
                if (item != null) {
                    if (item.id != checkedPage.getPageKey().id) {
                        checkedPage.setOriginAndShow(item.id, item.level4, false);
                        break;
                    }
                    checkedPage.setParentState(item.id, item.level4, true);
                }
                // Only the first page refreshed gets flag b. Pages reached through a parent pass
                // false.
                checkedPage.refreshCheckedItem(false, item != null ? false : b);
                item = checkedPage.getSelectedItem();
                // A page with no selection aborts the whole update, including the forward pass.
                if (item == null) {
                    Log.i("MWMLib", "MWME_114");
                    return;
                }
                if (i == checkedPageIndex)
                    item2 = item;

                // Stop at the top item
                if (item.id == 0)
                    break;
            }

            if (sourcePage == 0) {
                int pageLimit = pagerAdapter.pageLimit;
                int i2 = checkedPageIndex + 1;
                while (i2 < pageLimit) {
                    var visiblePage = (PageFragment) pagerAdapter.getFragmentAt(i2);
                    if (visiblePage == null)
                        return;

                    // An empty current page while editing is locked grows the page limit by one,
                    // keeping a page after it.
                    if (i2 == currentPageIndex && editingLocked && visiblePage.isListEmpty()) {
                        PageAdapter adapter = pagerAdapter;
                        adapter.setPageLimit(adapter.pageLimit + 1);
                    }
                    // Forward pages must have the previous page's selection as their key.
                    // Otherwise their origin is reset and the pass stops.
                    if (item2.id != visiblePage.getPageKey().id) {
                        visiblePage.setOrigin(item2.id, item2.level4, false);
                        return;
                    }
                    visiblePage.setParentState(item2.id, item2.level4, false);
                    visiblePage.refreshCheckedItem(i2 == currentPageIndex, b);
                    ListItem item3 = visiblePage.getSelectedItem();
                    if (item3 == null) {
                        visiblePage.setOrigin(item2.id, item2.level4, false);
                        return;
                    }
                    i2++;
                    item2 = item3;
                }
                return;
            }
            return;
        }

        int j = currentPageIndex - 1;
        if (viewMode2 != 3) {
            item = null;
            for (int l = j; l >= 0; l--) {
                var pageHolder = (PageFragment) pagerAdapter.getFragmentAt(l);
                if (pageHolder == null) {
                    break;
                }
                pageHolder.refreshCheckedItem(false, b);
                // Only the page just before the current one supplies the parent item for the
                // forward pass.
                if (l == j) {
                    item = pageHolder.getSelectedItem();
                }
            }
        } else {
            // In mode 3 only the other of pages 0 and 1 is refreshed, with no parent carried
            // forward.
            int i5 = currentPageIndex == 0 ? 1 : 0;
            var pageHolder5 = (PageFragment) pagerAdapter.getFragmentAt(i5);
            if (pageHolder5 != null) {
                pageHolder5.refreshCheckedItem(false, b);
            }
            item = null;
        }

        if (sourcePage == 0) {
            if (viewMode2 <= 1) {
                int j2 = pagerAdapter.pageLimit;
                for (int j3 = currentPageIndex; j3 < j2; j3++) {
                    var pageHolder7 = (PageFragment) pagerAdapter.getFragmentAt(j3);
                    if (pageHolder7 == null) {
                        return;
                    }
                    if (j3 == currentPageIndex && editingLocked && pageHolder7.isListEmpty()) {
                        PageAdapter adapter = pagerAdapter;
                        adapter.setPageLimit(adapter.pageLimit + 1);
                    }
                    ListItem item4;
                    // A page whose parent is not the previous selection is left unrefreshed and
                    // gets that selection as its origin.
                    if (item != null && item.id != pageHolder7.parentId) {
                        item4 = null;
                    } else {
                        pageHolder7.refreshCheckedItem(j3 == currentPageIndex, b);
                        item4 = pageHolder7.getSelectedItem();
                    }
                    if (item4 == null) {
                        if (item != null) {
                            pageHolder7.setOrigin(item.id, item.level4, false);
                            return;
                        }
                    } else {
                        item = item4;
                    }
                }
                return;
            }
            // Modes 2 and 3 refresh only the current page.
            var pageHolder6 = (PageFragment) pagerAdapter.getFragmentAt(currentPageIndex);
            if (pageHolder6 != null) {
                pageHolder6.refreshCheckedItem(true, b);
            }
        }
    }

    public final void refreshSpinnerAdapter() {
        if (viewMode == 1) {
            TypeSpinnerAdapter adapter = AbstractPagerActivity.createTypeSpinnerAdapter(
                    AbstractPagerActivity.selectDatabase(!editingLocked ? 1 : 0), this, -1, false);
            if (adapter != null) {
                modeSpinner.setAdapter(adapter);
            }
        }
    }

    public final void loadAdjacentPage(int targetIndex, int parentPosition, int childPosition, boolean cond) {
        if (viewMode2 > 1) {
            return;
        }
        int pageLimit = pagerAdapter.pageLimit;
        int currentPageIndex = getVisibleIndex();
        int nextIndex = targetIndex + 1;
        // When the next page would pass the limit, the limit grows to two past visible +
        // extraPages. Example: extraPages 2 and visible 3 give limit 7.
        if (nextIndex >= pageLimit) {
            int limit = extraPages + currentPageIndex;
            if (limit + 1 >= pageLimit) {
                limit += 2;
                pagerAdapter.setPageLimit(limit);
            }
        }
        // Update cache
        if (!autoAdvance && targetIndex == currentPageIndex + 1) {
            var selectedPage = (PageFragment) pagerAdapter.getFragmentAt(targetIndex);
            var selectedItem = selectedPage.getSelectedItem();
            var offset = selectedItem != null ? selectedItem.id : -1;
            PageCache.saveCounts(selectedPage.parentId, offset);
        }
        // Pages further than extraPages + 1 past the visible one are not built. The limit is cut
        // back to nextIndex instead.
        if (targetIndex < currentPageIndex + extraPages + 1) {
            ((PageFragment) pagerAdapter.instantiateItem(pager, nextIndex)).setOrigin(parentPosition, childPosition, !cond);
        }
        else {
            pagerAdapter.setPageLimit(nextIndex);
        }
    }

    public final void applyPageChange(int x, int y, int z, boolean reverse) {
        if (!autoAdvance) {
            if (y == 0) {
                // The second argument is true only when no origin change (y == 0) follows.
                setCurrentPage(x, true);
            }
            else {
                setCurrentPage(x, false);
            }
            if (x > 0) {
                int currentPage = getVisibleIndex();
                if (y != 0) {
                    // The page before x takes the new origin with the reverse flag inverted. It is
                    // built if within extraPages of the visible page.
                    int saveIdx = x - 1;
                    var pageHolder = (PageFragment) pagerAdapter.getFragmentAt(saveIdx);
                    if (pageHolder != null) {
                        pageHolder.setOriginAndShow(y, z, !reverse);
                    } else if (saveIdx >= currentPage - extraPages) {
                        ((PageFragment) pagerAdapter.instantiateItem(pager, saveIdx)).setOriginAndShow(y, z, !reverse);
                    } else {
                        // Drop the cached pages before the changed one
                        PageAdapter adapter = pagerAdapter;
                        ArrayList savedStates = adapter.savedStates;
                        if (saveIdx < savedStates.size()) {
                            // Saved states and fragments are cleared backward from saveIdx to the
                            // first null entry. Index 0 is never cleared.
                            for (int i = saveIdx; i > 0 && savedStates.get(i) != null; i--) {
                                savedStates.set(i, null);
                            }
                        }
                        ArrayList savedFrags = adapter.fragments;
                        if (saveIdx < savedFrags.size()) {
                            for (; saveIdx > 0 && savedFrags.get(saveIdx) != null; saveIdx--) {
                                savedFrags.set(saveIdx, null);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void applySettings() {
        AbstractDatabase database = SettingsStore.database;
        AppUtils.enabled = SettingsStore.getIntFrom(104, 1, database) == 1;

        int fontSize = SettingsStore.getIntFrom(146, -1, SettingsStore.database);
        int colorText = SettingsStore.getIntFrom(101, -1, SettingsStore.database);
        int colorBackground = SettingsStore.getIntFrom(102, -1, SettingsStore.database);

        // A stored value of -1 means unset, and the view keeps its current size or color.
        if (fontSize != -1) {
            float size = fontSize;
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            editor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }

        // Text alpha is 0xB3 (about 70%) on light tints (luminance above 0.5) and 0x8A (about 54%)
        // otherwise.
        int defaultColor = 0x8A000000;
        if (colorText != -1) {
            headerLayout.setBackgroundColor(colorText | 0xFF000000);
            if (colorBackground == -1) {
                int summedColor = AppUtils.getContrastTint(colorText);
                int tinted = summedColor | (AppUtils.luminance(summedColor) > 0.5 ? 0xB3000000 : 0x8A000000);
                emptyText.setTextColor(tinted);
                editor.setTextColor(tinted | 0xFF000000);
            }
        }

        // The background-based tint runs last, so it overrides the tint derived from the text
        // color.
        if (colorBackground != -1) {
            int tinted = (AppUtils.luminance(colorBackground) > 0.5 ? 0xB3000000 : defaultColor) | colorBackground;
            emptyText.setTextColor(tinted);
            editor.setTextColor(colorBackground | 0xFF000000);
        }

        int colorSpan = SettingsStore.getIntFrom(124, -1, SettingsStore.database);
        if (colorSpan != -1) {
            ActionBar extensions = getActionBarHelper();
            if (extensions != null) {
                extensions.setBackgroundDrawable(new ColorDrawable(colorSpan | 0xFF000000));
            }
        }
        // showTitles is reread after updateTitle, so this title uses the value held before the
        // call.
        updateTitle();
        dirtyFlag = false;
        showTitles = SettingsStore.getIntFrom(139, 1, SettingsStore.database) == 1;
    }

    public final void exportDatabase(boolean verbose, boolean showProgress) {
        boolean checked = downloadRadio.isChecked();
        int fullMode = 16;
        String fileName = null;
        String output;
        if (checked) {
            // Below API 30 the public Downloads folder needs permission 16. The non-verbose path
            // skips this check.
            if (Build.VERSION.SDK_INT < 30 && verbose && !checkPermissions(16)) {
                return;
            }
            fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + "/MWM";
            File file = new File(fileName);
            file.mkdirs();
            if (file.isDirectory()) {
                // Insert db file name
                String dir = SqlFormatter.startWith(fileName, "/").append(AbstractPagerActivity.currentDb.getFileName()).toString();
                output = fileName;
                fileName = dir;
            }
            else {
                AppUtils.showToastAndLog(this, getString(2131820838));
                output = null;
            }
            String[] paths = new String[1];
            String dataFile = SqlFormatter.concat(fileName, "data.db");
            String[] extensions = MediaUtils.EXTENSIONS;
            paths[0] = new File(dataFile).toString();
            MediaScannerConnection.scanFile(this, paths, null, null);
        }
        else if (appDirRadio.isChecked()) {
            output = AppUtils.getExternalFilesDirPath(this);
            if (output != null) {
                fileName = SqlFormatter.startWith(output, "/").append(AbstractPagerActivity.currentDb.getFileName()).toString();
            }
        }
        else {
            output = null;
        }

        // Continue only if a file path has been set
        if (fileName != null) {
            AbstractDatabase current = AbstractPagerActivity.currentDb;
            long result;
            // Export runs straight away with mode 0 when no database is current or its flags are
            // below 5.
            if (current == null || ((MemDatabase) current).getFlags(false) >= 5) {
                if (showProgress) {
                    if (!noneRadio.isChecked()) {
                        result = 0L;
                        fullMode = 0;
                    }
                    else {
                        // Mode bits: 17 instead of 16 without notes, 2 without accents, 8 with
                        // search. Example: notes off, accents off, search on gives 17 | 2 | 8 =
                        // 27.
                        if (!checkNotes.isChecked()) {
                            fullMode = 17;
                        }
                        if (!accentCheck.isChecked()) {
                            fullMode |= 2;
                        }
                        if (checkSearch.isChecked()) {
                            fullMode |= 8;
                        }
                        AbstractDatabase exportDb = AbstractPagerActivity.currentDb;
                        if (exportDb != null) {
                            var params = new ExportRequest(fullMode, exportDb.getFileName(), output, fileName);
                            if (DataUtils.defaults.enqueue(new ProgressCallback(), params, false, -1) == -2) {
                                AppUtils.showToastAndLog(this, getString(2131820912));
                            }
                            // result 1 skips the second enqueue below, since this branch has
                            // already queued the export.
                            result = 1L;
                        }
                        else {
                            result = 0L;
                        }
                    }
                }
                else {
                    TimingCounters temp = new TimingCounters();
                    var db = SettingsStore.openDatabase(AbstractPagerActivity.currentDb.getFileName());
                    if (db != null) {
                        result = collectChanges(db, false, false, true, true, temp);
                        ((MemDatabase) db).closeHandle(false);
                    } else {
                        result = -1L;
                    }
                    // Non-positive results export with mode 0. -1 also shows the failure toast
                    // below.
                    if (result <= 0L) {
                        fullMode = 0;
                    }
                    else if (temp.firstSeen > 0L) {
                        showDialog(23);
                        fullMode = 0;
                    }
                    else {
                        // Positive changes without firstSeen export with the default mode 16.
                        result = 0L;
                    }
                }
            }
            else {
                result = 0L;
                fullMode = 0;
            }
            if (result == 0L) {
                AbstractDatabase exportDb = AbstractPagerActivity.currentDb;
                if (exportDb != null) {
                    var params = new ExportRequest(fullMode, exportDb.getFileName(), output, fileName);
                    // A return of -2 from enqueue means the request was not queued, and a toast
                    // reports it.
                    if (DataUtils.defaults.enqueue(new ProgressCallback(), params, false, -1) == -2) {
                        AppUtils.showToastAndLog(this, getString(2131820912));
                    }
                }
            }
            else if (result == -1L) {
                AppUtils.showToastAndLog(this, getString(2131820829));
            }
        }
    }

    public final PageFragment getCurrentPage() {
        int index = getCurrentIndex();
        return (PageFragment) pagerAdapter.instantiateItem(pager, index);
    }

    public final int getCurrentIndex() {
        int currentItem = pager.getCurrentItem();
        // Modes above 1 use a fixed index: 1 while editing is unlocked, 0 otherwise.
        if (viewMode2 > 1) {
            currentItem = !editingLocked ? 1 : 0;
        } else if (!editingLocked) {
            int next = currentItem + 1;
            if (next < pagerAdapter.pageLimit) {
                currentItem = next;
            }
        }
        return currentItem;
    }

    public final Group readFileInfo(Uri uri) {
        try {
            getContentResolver().getType(uri);
            Cursor cursor;
            cursor = getContentResolver().query(uri, null, null, null, null);
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            cursor.moveToFirst();
            String name = cursor.getString(nameIndex);
            long size = cursor.getLong(sizeIndex);
            AssetFileDescriptor descriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
            ParcelFileDescriptor fileDescriptor = descriptor.getParcelFileDescriptor();
            fileDescriptor.detachFd();
            String sizeStr = AppUtils.formatSizeBinary(this, size);
            Group group = new Group();
            group.id = 0L;
            group.name = name;
            group.sizeLabel = sizeStr;
            return group;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public final PageFragment getVisiblePage() {
        int index = getVisibleIndex();
        return (PageFragment) pagerAdapter.instantiateItem(pager, index);
    }

    public final int getVisibleIndex() {
        if (viewMode2 > 1) {
            return 0;
        }
        int currentItem = pager.getCurrentItem();
        // With editing unlocked, the last page is never the visible one. Example: pageLimit 4 and
        // current item 3 give visible 2.
        return !editingLocked && currentItem + 1 == pagerAdapter.pageLimit ? currentItem - 1 : currentItem;
    }

    public final PageFragment getNextPage() {
        // A next page exists only when two extra pages are kept. Otherwise this returns null.
        if (extraPages == 2) {
            int currentItem = pager.getCurrentItem();
            if (viewMode2 == 3) {
                currentItem = 1;
            } else if (!editingLocked) {
                int next = currentItem + 1;
                if (next < pagerAdapter.pageLimit) {
                    currentItem = next;
                }
            } else {
                // With editing locked the next index is not capped by pageLimit.
                currentItem++;
            }
            return (PageFragment) pagerAdapter.instantiateItem(pager, currentItem);
        }
        return null;
    }

    public final void updatePageCache(int positionInList, int itemId) {
        if (autoAdvance) {
            if (PageCache.pageList == null) {
                PageCache.pageList = new ArrayList<>();
            }
            int val = PageCache.pageList.size();
            var page_temp = positionInList - 1;
            // The page directly after the cached ones is simply appended. A position already
            // covered by the list adds nothing.
            if (page_temp == val) {
                PageCache.appendPage(-1, positionInList, itemId);
                return;
            }
            if (page_temp > val) {
                // Fill in the missing entries from the pages before this one
                int numSize = positionInList - val;
                int[] tmpBuf = new int[numSize];
                tmpBuf[0] = itemId;
                for (int cacheIdx = 1; cacheIdx < numSize; cacheIdx++) {
                    var tmp_fg = (PageFragment) pagerAdapter.getFragmentAt(positionInList - cacheIdx);
                    // A missing or empty page in the gap aborts the whole fill before anything is
                    // appended, so the list never gets a hole.
                    if (tmp_fg == null) {
                        return;
                    }
                    if (tmp_fg.isListEmpty()) {
                        return;
                    }
                    tmpBuf[cacheIdx] = tmp_fg.getPageKey().id;
                }
                // Appended oldest first, so list order follows page position. In the example that
                // is pages 3, 4, then 5.
                for (int cacheIdx = numSize - 1; cacheIdx >= 0; cacheIdx--) {
                    PageCache.appendPage(-1, positionInList - cacheIdx, tmpBuf[cacheIdx]);
                }
            }
        }
    }
}
