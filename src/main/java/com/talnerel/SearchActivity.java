/*
 * Runs a search screen whose pager shows search results on tab 1 and note pages on tabs 0, 2 and
 * 3. Search options, page position and mode are kept in static fields, so they survive
 * restartWithMode, which finishes this activity and starts a new one. Each search goes through
 * SearchResultsFragment.search with a page number built from pageGroup and pageIndex. openDocument
 * switches the open database and queues a PageLoadTask on the shared DataUtils.defaults queue. The
 * queue reports back through onEvent and onResult, which fill the tabs and adjust page count and
 * swipe bounds. commitAndReset messages AbstractPagerActivity.activeSession when saves are
 * pending, and activeHandler is set only between onResume and onPause.
 */
package com.talnerel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;

import app.base.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class SearchActivity extends ListenerHolder implements OnIndexSelectedListener, StateCallback, RadioGroup.OnCheckedChangeListener, IdentifiedListener, BooleanResultCallback, Marker {
    /**
     * Statics outlive each instance, so a new instance created by restartWithMode reads them in
     * onCreate. handleIntent replaces query on a search intent and clears it for other intents
     * unless searchMode is 2.
     */
    public static String query = "";
    /**
     * pageGroup and pageIndex combine as pageGroup * 6 + pageIndex in computePageNumber, which is
     * why pageIndex starts at 1.
     */
    public static int pageGroup;
    public static int pageIndex = 1;
    /**
     * Mode 2 uses a three-page adapter, starts on tab 2 and inflates the reminders menu. Any
     * nonzero mode pins the pager's left bound at tab 1 and makes back and home check for unsaved
     * edits.
     */
    public static int searchMode;
    /**
     * In mode 0 the spinner's selected database is searched and the spinner is enabled. In mode 1
     * every database file under SettingsStore.dbPath is listed instead.
     */
    public static int sourceMode;
    public static String selectedDb;
    /**
     * Counts changes made to the database whose file name matches SettingsStore.getString(0).
     * commitAndReset turns a nonzero count into one message.
     */
    public static int pendingSaves;
    public static boolean showSnippets = true;
    public static boolean matchCase;
    public static boolean regexMode;
    public static boolean highlightMatches;
    public static boolean matchWholeWord;
    public static boolean compactMode;
    public static boolean expandAll;
    public static int sortOrder;

    /**
     * Built in an instance initializer with tag 0, so it exists before any queue callback can
     * reach onResult(boolean). activeHandler uses tag 1.
     */
    public final SearchHandler uiHandler;
    {
        uiHandler = new SearchHandler(this, 0);
    }
    public AbstractDatabase database;
    public SearchView searchView;
    public Toolbar toolbar;
    public ActionBar actionBar;
    public android.widget.LinearLayout loadingContainer;
    public ProgressBar progressBar;
    public InfinitViewPager pager;
    public DrawerLayoutFullScreen drawerLayout;
    public SearchPagerAdapter pagerAdapter;
    public int[] themeColors;
    public RadioGroup modeGroup;
    public Spinner dbSpinner;
    /**
     * Static, and non-null only while an instance is resumed.
     */
    public static SearchHandler activeHandler;
    /**
     * -1 means no target offset. openDocument stores its offset here, and the clear menu item is
     * enabled only while it is -1.
     */
    public int pendingIndex;
    { pendingIndex = -1; }
    /**
     * Set in onCreate: 2 in landscape, 1 otherwise.
     */
    public int layoutMode;
    { layoutMode = 1; }

    /**
     * searchMode must be written before finish so that the new instance built from the intent
     * starts in that mode. Only static state carries over to it.
     */
    public final void restartWithMode(int mode) {
        searchMode = mode;
        Intent i = new Intent(this, SearchActivity.class);
        finish();
        startActivity(i);
    }

    /**
     * A positive processFlags(3) result on the default database file adds one pending save. The
     * counter is zeroed before the message is sent, and it is zeroed even when no session handler
     * exists. With restart false the mode only drops to 0, and the activity is not recreated.
     */
    public final void commitAndReset(boolean restart) {
        if (database != null && database.processFlags(3) > 0) {
            if (database.getFileName().equals(SettingsStore.getString(0))) {
                pendingSaves++;
            }
        }
        if (pendingSaves > 0) {
            pendingSaves = 0;
            Handler bus = AbstractPagerActivity.activeSession;
            if (bus != null) {
                bus.sendMessage(bus.obtainMessage(3));
            }
        }
        if (restart) restartWithMode(0);
        else searchMode = 0;
    }

    /**
     * isSubPage chooses which half of the page number changes. An unchanged value returns early,
     * so no search is repeated. For example, with pageGroup 0 and pageIndex 3, updatePage(1,
     * false) sets pageGroup to 1 and searches page 9.
     */
    public final void updatePage(int page, boolean isSubPage) {
        if (isSubPage) {
            if (pageIndex == page) return;
            pageIndex = page;
        } else {
            if (pageGroup == page) return;
            pageGroup = page;
        }
        ((SearchResultsFragment) pagerAdapter.instantiateItem(pager, 1)).search(query, computePageNumber(), 1, null);
    }

    /**
     * The result stays within 1 to 12, or within 1 to 6 when only one database is searched.
     * Example: pageGroup 1 and pageIndex 3 give 9, which becomes 3 for a single database.
     * pageGroup 2 would give 13 or more, which falls back to 1.
     */
    public final int computePageNumber() {
        int page = pageGroup * 6 + pageIndex;
        if (page > 12 || page < 1) page = 1;
        // listDbFiles may return null, and then no single-database folding happens.
        Group[] dbs = loadDocuments();
        if (dbs != null && dbs.length == 1) {
            if (page >= 7) page -= 6;
        }
        return page;
    }

    public final Group[] loadDocuments() {
        // Source mode 1 lists the files on disk. Otherwise a single Group is made from selectedDb.
        if (sourceMode == 1) {
            return AbstractPagerActivity.listDbFiles(this, new File(SettingsStore.dbPath), false,
                    AbstractPagerActivity.getSampleNames(3));
        }
        return new Group[]{new Group(selectedDb, null)};
    }

    /**
     * A null intent changes nothing and starts no search. A search intent without a query extra
     * keeps the previous query.
     */
    public final void handleIntent(Intent intent, boolean triggerSearch) {
        if (intent == null) return;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent.getStringExtra(SearchManager.QUERY);
            intent.getData();
            if (searchView != null) {
                searchView.setQuery(query, false);
            }
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String q = intent.getStringExtra(SearchManager.QUERY);
            getIntent().getData();
            if (q != null) {
                query = q;
            }
        } else {
            if (searchMode != 2) query = "";
        }
        // Reason code 2 marks a search started by an intent.
        if (triggerSearch) {
            ((SearchResultsFragment) pagerAdapter.instantiateItem(pager, 1)).search(query, computePageNumber(), 2, null);
        }
    }

    /**
     * In mode 2 the title is updated before the null check, so a null path still leaves the
     * reminder title set.
     */
    public final void openDocument(String dbPath, int entryId, int targetOffset) {
        if (searchMode == 2) {
            setTitle((dbPath != null ? dbPath + " - " : "") + getString(R.string.reminder_search));
        }
        // A null path stops here, before any tab is cleared or any load is queued.
        if (dbPath == null) return;
        LoadRequest req = new LoadRequest();
        req.textParams = null;
        int tab = 0;
        // Visits tabs 0, 2 and 3. Tab 0 steps to 1 and is bumped to 2, then 2 steps to 3, and 3
        // steps to 4, which ends the loop. Each note tab is emptied before the new load, and tab
        // 2's text parameters ride along with the request.
        while (tab < 4) {
            NoteFragment frag = (NoteFragment) pagerAdapter.instantiateItem(pager, tab);
            frag.bindNote(null, false);
            if (tab == 2) req.textParams = frag.getTextParams();
            tab++;
            // Tab 1 holds the search results and is left alone.
            if (tab == 1) tab++;
        }
        // Recorded before the load so that the clear menu item is disabled while an offset is set.
        pendingIndex = targetOffset;
        // The database is reopened only when the path differs from the open file. Loading another
        // entry of the same file reuses the handle.
        if (database == null || !database.getFileName().equals(dbPath)) {
            if (database != null) {
                // Changes on the outgoing default database are counted only in modes 1 and 2, and
                // they must be counted before its handle is closed.
                if ((searchMode == 1 || searchMode == 2) && database.processFlags(3) > 0 && database.getFileName().equals(SettingsStore.getString(0))) {
                    pendingSaves++;
                }
                ((MemDatabase) database).closeHandle(true);
                database = null;
            }
            database = SettingsStore.openDatabase(dbPath);
            if (database != null) {
                BitmapTaskQueue queue = DataUtils.defaults;
                // Caches the file's position in the queue's cache, or -1 without a cache. onEvent
                // sees -1 and calls openGroup instead.
                queue.lastIndex = (queue.cache != null)
                        ? queue.cache.indexOf(dbPath) : -1;
            }
        }
        req.databasePath = dbPath;
        req.listId = entryId;
        req.noteId = targetOffset;
        BitmapTaskQueue queue = DataUtils.defaults;
        // Drops still-queued tasks of this type, so only the newest page load produces a result.
        queue.removePendingType(2097152);
        PageLoadTask task = new PageLoadTask();
        task.controller = new ProgressState();
        task.priority = -1;
        task.flags = 2;
        // The result comes back through onEvent with a PageLoadTask sender.
        queue.enqueue(task, req, true, -1);
    }

    /**
     * Repeating the current mode is ignored, so it starts no new search.
     */
    public final void setSourceMode(int mode) {
        if (sourceMode == mode) return;
        sourceMode = mode;
        dbSpinner.getSelectedItemPosition();
        // Only mode 0 reads the spinner, because mode 1 spans every file.
        dbSpinner.setEnabled(mode == 0);
        ((SearchResultsFragment) pagerAdapter.instantiateItem(pager, 1)).search(query, computePageNumber(), 3, null);
        ((BaseAdapter) dbSpinner.getAdapter()).notifyDataSetChanged();
    }

    /**
     * The width is 50 dp plus the adapter's measured text width, capped at 200 dp, and -2 is
     * WRAP_CONTENT for height. Example at density 2: a text width of 300 px gives 400 px (200 dp),
     * which is kept, while 500 px gives 600 px (300 dp), which is cut to 400 px.
     */
    public final void resizeSpinnerToContent() {
        MeasuredTextAdapter adapter = (MeasuredTextAdapter) dbSpinner.getAdapter();
        float dm = getResources().getDisplayMetrics().density;
        float width = 50.0f * dm + adapter.textWidth;
        if (width / dm > 200.0f) width = 200.0f * dm;
        dbSpinner.setLayoutParams(new android.widget.LinearLayout.LayoutParams((int) width, -2));
        modeGroup.invalidate();
        dbSpinner.invalidate();
    }

    /**
     * Shows or hides the action bar and the mode group together. It then redraws tab 2's thumbnail
     * when that tab has both an item and a thumbnail view.
     */
    @Override
    public final void onChanged(boolean visible) {
        if (visible) {
            if (actionBar != null) {
                actionBar.show();
            }
            modeGroup.setVisibility(View.VISIBLE);
        } else {
            if (actionBar != null) {
                actionBar.hide();
            }
            modeGroup.setVisibility(View.GONE);
        }
        NoteFragment frag = (NoteFragment) pagerAdapter.instantiateItem(pager, 2);
        if (frag.item != null && frag.thumbnail != null) {
            frag.updateThumbnail();
        }
    }

    @Override
    public final void onIndexSelected(int i) {
    }

    /**
     * The success flag is ignored, and the UI work is handed to uiHandler as message 2.
     */
    @Override
    public final void onResult(boolean success) {
        if (uiHandler != null) {
            uiHandler.sendMessage(uiHandler.obtainMessage(2));
        }
    }

    /**
     * A null progress hides the bar with INVISIBLE, which keeps its layout space. Any value shows
     * the bar and unboxes the Integer into setProgress.
     */
    @Override
    public final void onResult(Object owner, Integer progress) {
        if (progress == null) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress((int) progress);
        }
    }

    /**
     * Dispatches on the sender's exact class through equals, so a subclass of a task matches no
     * branch. A null value restarts the activity in the current mode.
     */
    @Override
    public final void onEvent(Object sender, Object value) {
        if (value != null) {
            if (sender.getClass().equals(NoteParseTask.class)) {
                // The parsed record supplies both the page number and the reason code for the
                // search.
                ItemRecord2 record = (ItemRecord2) value;
                ((SearchResultsFragment) pagerAdapter.instantiateItem(pager, 1)).search(query, record.position, record.depth, record);
            } else if (sender.getClass().equals(PageLoadTask.class)) {
                // Results are applied only while a database is open, and they first move the
                // spinner to the loaded file.
                LoadResult2 result = (LoadResult2) value;
                boolean hasContent = false;
                boolean hasNotes = false;
                if (database != null) {
                    String dbFile = result.databasePath;
                    selectDatabase(dbFile);
                    ArrayList frames = result.listItems;
                    int offset = result.noteId;
                    int count = frames.size();
                    // List items are placed only when no target offset was requested. listIds
                    // gives each item's frame: frame 0 goes to tab 0, frame 1 to tab 2 and frame 2
                    // to tab 3.
                    if (count > 0 && offset == -1) {
                        int i = 0;
                        while (i < count) {
                            int frameIdx = (int) result.listIds.get(i);
                            // Frame 0 marks content for tab 0, and frame 2 marks a note page that
                            // needs the fourth tab.
                            if (frameIdx == 0) hasContent = true;
                            else if (frameIdx == 2) hasNotes = true;
                            // Pages after the search results page are shifted by one.
                            int tabIdx = frameIdx >= 1 ? frameIdx + 1 : frameIdx;
                            NoteFragment frag = (NoteFragment) pagerAdapter.instantiateItem(pager, tabIdx);
                            // Tab 2 takes the precomputed text when the loader supplied it,
                            // instead of binding the item plainly.
                            if (tabIdx == 2 && result.precomputedText != null) {
                                frag.setNoteText(result.listItems.get(i), result.precomputedText);
                            } else {
                                frag.bindNote(result.listItems.get(i), false);
                            }
                            i++;
                        }
                    }
                    // Resolves the cache index for tab 2's thumbnail, taking the value
                    // openDocument stored or asking openGroup. If the item, the thumbnail view or
                    // the index is missing, the thumbnail is hidden and the note text blanked.
                    if (result.records[0] != null) {
                        NoteFragment frag = (NoteFragment) pagerAdapter.instantiateItem(pager, 2);
                        int cacheIndex = DataUtils.defaults.lastIndex;
                        if (cacheIndex == -1) {
                            cacheIndex = DataUtils.defaults.openGroup(dbFile);
                        }
                        frag.item = result.records[0];
                        frag.itemIndex = cacheIndex;
                        if (frag.item == null || frag.thumbnail == null || cacheIndex == -1) {
                            if (frag.thumbnail != null) {
                                frag.thumbnail.setVisibility(View.GONE);
                            }
                            if (frag.noteText != null) {
                                frag.noteText.setText("");
                            }
                        } else {
                            frag.thumbnail.setVisibility(View.VISIBLE);
                            frag.updateThumbnail();
                        }
                    }
                    // When an offset was requested, the head item fills tab 0 and counts as
                    // content.
                    if (offset != -1 && result.headItem[0] != null) {
                        ((NoteFragment) pagerAdapter.instantiateItem(pager, 0)).bindNote(result.headItem[0], false);
                        hasContent = true;
                    }
                }
                // Only in mode 0: there are four pages when a note frame arrived, otherwise three,
                // and the adapter is notified only when the count changes. Tab 0 is reachable by
                // swiping only if it received content; otherwise the left bound stays at tab 1.
                if (searchMode == 0) {
                    if (hasNotes) {
                        if (pagerAdapter.pageCount != 4) {
                            pagerAdapter.pageCount = 4;
                            pagerAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (pagerAdapter.pageCount != 3) {
                            pagerAdapter.pageCount = 3;
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                    if (hasContent) {
                        pager.unlockLeftBound(1);
                    } else {
                        pager.setLeftBound(1);
                    }
                }
            } else if (sender.getClass().equals(ImageLoadTask.class)
                    || sender.getClass().equals(ImageLoadTask.class)) {
                // An image result is applied only if it still matches tab 2's item in cache index,
                // row id and request tag. A result for an item that has since been replaced is
                // dropped.
                LoadResult result = (LoadResult) value;
                NoteFragment frag = (NoteFragment) pagerAdapter.instantiateItem(pager, 2);
                int entryId = result.item.rowId;
                if (frag.item != null && frag.thumbnail != null
                        && result.cacheIndex == frag.itemIndex
                        && frag.item.rowId == entryId
                        && frag.requestTag == result.recordId) {
                    frag.updateThumbnail();
                }
            }
        } else {
            restartWithMode(searchMode);
        }
    }

    @Override
    public final void onBackPressed() {
        // In a nonzero mode, an edit that builds a non-null item opens confirmation dialog 1.
        // Otherwise the mode is committed and the activity restarts in mode 0.
        if (searchMode != 0) {
            if (((NoteEditFragment) pagerAdapter.instantiateItem(pager, 2)).buildEditedItem() != null) {
                showDialog(1);
            } else {
                commitAndReset(true);
            }
        } else if (DrawerLayoutFullScreen.fullScreen) {
            DrawerLayoutFullScreen.setFullScreen(false);
            drawerLayout.setNavVisibility(true);
        } else {
            // The cached results are cleared before finishing, so a later launch takes selectedDb
            // afresh in onCreate.
            SearchResultsFragment.clearCache();
            super.onBackPressed();
        }
    }

    // RadioGroup.OnCheckedChangeListener
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ignores calls whose id is not the group's current selection.
        if (group.getCheckedRadioButtonId() != checkedId) return;
        if (checkedId == R.id.mode_filter) {
            setSourceMode(0);
        } else if (checkedId == R.id.mode_search) {
            setSourceMode(1);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Theme setup runs before super.onCreate and setContentView so that it applies to the
        // inflated views.
        AbstractPagerActivity.initSampleName(this);
        AbstractPagerActivity.applyTheme(this);
        super.onCreate(savedInstanceState);
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutMode = 2;
        } else {
            layoutMode = 1;
        }

        setContentView(R.layout.activity_search);
        FragmentManager fm = getSupportFragmentManager();
        pagerAdapter = new SearchPagerAdapter(this, fm);
        drawerLayout = findViewById(R.id.drawer_layout);
        pager = findViewById(R.id.pager);
        modeGroup = findViewById(R.id.mode_group);
        dbSpinner = findViewById(R.id.db_spinner);
        loadingContainer = findViewById(R.id.loading_container);
        progressBar = findViewById(R.id.progress_bar);
        TextView pleaseWait = findViewById(R.id.please_wait);
        pleaseWait.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        // The radio button is checked before the listener is attached, so restoring the state does
        // not call setSourceMode or start a search.
        if (sourceMode == 0) {
            modeGroup.check(R.id.mode_filter);
            dbSpinner.setEnabled(true);
        } else if (sourceMode == 1) {
            modeGroup.check(R.id.mode_search);
            dbSpinner.setEnabled(false);
        }
        modeGroup.setOnCheckedChangeListener(this);
        pager.setOnPageChangeListener(this);

        // -1 is treated as no stored color. A stored color has its alpha forced to full so that
        // the background is opaque.
        int bgColor = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
        if (bgColor != -1) {
            bgColor |= 0xFF000000;
            pager.setBackgroundColor(bgColor);
            loadingContainer.setBackgroundColor(bgColor);
        }
        pager.setOffscreenPageLimit(3);
        // The three-page count for mode 2 is set before the adapter is attached.
        if (searchMode == 2 && pagerAdapter.pageCount != 3) {
            pagerAdapter.pageCount = 3;
            pagerAdapter.notifyDataSetChanged();
        }
        pager.setAdapter(pagerAdapter);
        // Opens on the results tab, or on tab 2 in mode 2.
        pager.setCurrentItem(searchMode != 2 ? 1 : 2);
        if (searchMode != 0) {
            pager.setLeftBound(1);
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Clears ActionBar.DISPLAY_SHOW_TITLE, which hides the title.
            actionBar.setDisplayOptions(0, 8);
            int tbColor = SettingsStore.getIntFrom(124, -1, SettingsStore.settingsDb);
            if (tbColor != -1) {
                // The compound assignment leaves the opaque color in tbColor, so the mode group
                // gets the same color.
                actionBar.setBackgroundDrawable(new ColorDrawable(tbColor |= 0xFF000000));
                modeGroup.setBackgroundColor(tbColor);
            }
        }
        drawerLayout.setBaseSystemUiVisibility(drawerLayout.getSystemUiVisibility());
        drawerLayout.uiListener = this;
        if (DrawerLayoutFullScreen.fullScreen) {
            drawerLayout.setNavVisibility(true);
        }
        themeColors = AppUtils.getAccentAndTextColors(toolbar.getContext(), AbstractPagerActivity.isEvenSetting());
        // Registers for queue callbacks, which reach onEvent and onResult. onDestroy removes the
        // registration.
        DataUtils.defaults.addListener(this);

        // Always lists the files on disk, whatever the source mode, and a null list becomes an
        // empty spinner.
        Group[] dbs = AbstractPagerActivity.listDbFiles(this, new File(SettingsStore.dbPath), false, AbstractPagerActivity.getSampleNames(3));
        if (dbs == null) dbs = new Group[0];
        MeasuredTextAdapter spinnerAdapter = new MeasuredTextAdapter(this, android.R.layout.simple_spinner_item, dbs);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dbSpinner.setAdapter(spinnerAdapter);

        // While cached results exist, the previous selectedDb is kept. Otherwise the default
        // database file is used.
        if (SearchResultsFragment.cachedResults == null) {
            selectedDb = SettingsStore.getString(0);
        }
        selectDatabase(selectedDb);
        dbSpinner.setOnItemSelectedListener(new ItemSelectRouter(1, this));

        // Only on a fresh start, not on recreation: the intent is read, and a search runs at once
        // only in mode 2. Full screen and sort order are also reset.
        if (savedInstanceState == null) {
            handleIntent(getIntent(), searchMode == 2);
            DrawerLayoutFullScreen.setFullScreenDefault(false);
            sortOrder = 0;
        }
    }

    @Override
    public final Dialog onCreateDialog(int id) {
        // Dialog 1 (back) and dialog 2 (home) share one confirmation. The id travels to
        // SearchDialogListener with 1 for yes and 0 for no, so each origin can be handled apart.
        if (id != 1 && id != 2) return null;
        return new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_save_title)
                .setMessage(R.string.confirm_save_prompt)
                .setPositiveButton(R.string.yes, new SearchDialogListener(this, id, 1))
                .setNegativeButton(R.string.no, new SearchDialogListener(this, id, 0))
                .setNeutralButton(android.R.string.cancel, new DismissClickListener(5))
                .create();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        int menuId = searchMode == 2 ? R.menu.search_reminders : R.menu.search;
        inflater.inflate(menuId, menu);
        // The search view takes its searchable configuration from this activity's component and
        // shows the current static query.
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                searchView.setIconifiedByDefault(false);
                searchView.setQuery(query, false);
            }
        }
        MenuItem removeTerms = menu.findItem(R.id.action_removeground);
        if (removeTerms != null) removeTerms.setEnabled(false);
        MenuItem filterItem = menu.findItem(R.id.action_filterby);
        if (filterItem != null) filterItem.setEnabled(false);
        MenuItem colorize = menu.findItem(R.id.action_colorize);
        if (colorize != null) colorize.setEnabled(false);
        // Sizes the spinner to its adapter's measured text width.
        resizeSpinnerToContent();
        return true;
    }

    @Override
    public final void onDestroy() {
        // Closes the handle so that no database stays open after destruction. isFinishing tells
        // the queue whether the activity is going away for good.
        if (database != null) {
            ((MemDatabase) database).closeHandle(true);
        }
        database = null;
        DataUtils.defaults.removeListener(this, isFinishing());
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        handleIntent(intent, true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Saved so that a change of sort order can be detected after the branch.
        int previousSort = sortOrder;
        boolean needRefresh = false;

        if (item.getItemId() == R.id.action_save) {
            // In mode 0, saving opens the selected result in the main screen and finishes this
            // one. Nothing happens when no result is selected.
            if (searchMode == 0) {
                LabeledReminder reminder = ((SearchResultsFragment) pagerAdapter.instantiateItem(pager, 1)).getSelectedItem();
                if (reminder != null) {
                    SearchResultsFragment.clearCache();
                    AbstractPagerActivity.launchMain(this, reminder.label, reminder.id);
                    finish();
                }
            } else if (searchMode == 2) {
                // In mode 2, a successful edit also pushes a cache record built from the editor's
                // original note. commitAndReset runs whether or not the edit was saved.
                NoteEditFragment editor = (NoteEditFragment) pagerAdapter.instantiateItem(pager, 2);
                ListItem note = editor.buildEditedItem();
                if (note != null && applyEntryEdit(note, editor.lastMatch)) {
                    AbstractDatabase db = database;
                    int id = note.id;
                    ListItem src = editor.note;
                    AbstractPagerActivity.pushCacheRecord(db, id, src.text, src.date);
                }
                commitAndReset(true);
            }
        }
        else if (item.getItemId() == R.id.action_clear) {
            restartWithMode(2);
        }
        else if (item.getItemId() == R.id.navigate_full_screen) {
            if (!DrawerLayoutFullScreen.fullScreen) {
                DrawerLayoutFullScreen.setFullScreen(true);
                drawerLayout.setNavVisibility(false);
            }
        }
        else if (item.getItemId() == R.id.menuPagePrev) {
            // These two items set pageGroup to 0 or 1, and the six items below set pageIndex 1
            // through 6 in the order listed. onPrepareOptionsMenu uses the same mapping to check
            // them.
            updatePage(0, false);
        }
        else if (item.getItemId() == R.id.menuPageNext) {
            updatePage(1, false);
        }
        else if (item.getItemId() == R.id.menuPage5) {
            updatePage(1, true);
        }
        else if (item.getItemId() == R.id.menuPage8) {
            updatePage(2, true);
        }
        else if (item.getItemId() == R.id.menuPage4) {
            updatePage(3, true);
        }
        else if (item.getItemId() == R.id.menuPage2) {
            updatePage(4, true);
        }
        else if (item.getItemId() == R.id.menuPage7) {
            updatePage(5, true);
        }
        else if (item.getItemId() == R.id.menuPage10) {
            updatePage(6, true);
        }
        else if (item.getItemId() == R.id.menllegibleSet) {
            // Stores the inverse of the item's checked state, then restarts in mode 0 with an
            // empty cache.
            SettingsStore.setInt(3, !item.isChecked() ? 1 : 0);
            SearchResultsFragment.clearCache();
            restartWithMode(0);
        }
        else if (item.getItemId() == R.id.action_head_small) {
            compactMode = !compactMode;
            // Turning compact mode off also resets the sort order. While it is on,
            // onPrepareOptionsMenu hides the sort group.
            if (!compactMode) sortOrder = 0;
            needRefresh = true;
        }
        else if (item.getItemId() == R.id.isDoneYes) {
            expandAll = !expandAll;
            needRefresh = true;
        }
        else if (item.getItemId() == R.id.isDoneExclude) {
            highlightMatches = !highlightMatches;
            needRefresh = true;
        }
        else if (item.getItemId() == R.id.isDoneNo) {
            showSnippets = !showSnippets;
            needRefresh = true;
        }
        else if (item.getItemId() == R.id.menuFilterWords) {
            matchWholeWord = !matchWholeWord;
            // Whole-word and match-case are kept exclusive: turning one on clears the other.
            if (matchWholeWord && matchCase) matchCase = false;
            needRefresh = true;
        }
        else if (item.getItemId() == R.id.menuMatchCase) {
            matchCase = !matchCase;
            if (matchWholeWord && matchCase) matchWholeWord = false;
            needRefresh = true;
        }
        else if (item.getItemId() == R.id.Created) {
            // The sort items only set sortOrder, and the refresh at the end runs when the value
            // changed.
            sortOrder = 0;
        }
        else if (item.getItemId() == R.id.modNew) {
            sortOrder = 1;
        }
        else if (item.getItemId() == R.id.modOld) {
            sortOrder = 2;
        }
        else if (item.getItemId() == R.id.menuReminderAsc) {
            sortOrder = 3;
        }
        else if (item.getItemId() == R.id.menuReminderDesc) {
            sortOrder = 4;
        }
        else if (item.getItemId() == R.id.menuAZ) {
            sortOrder = 5;
        }
        else if (item.getItemId() == android.R.id.home) {
            // Pending edits open dialog 2. Otherwise the mode is committed without a restart and
            // the app returns home.
            if (searchMode != 0 && ((NoteEditFragment) pagerAdapter.instantiateItem(pager, 2)).buildEditedItem() != null) {
                showDialog(2);
            } else {
                commitAndReset(false);
                SearchResultsFragment.clearCache();
                ReminderActivity.restartToHome(this);
            }
        }
        else {
            // Any other item also commits the mode and clears the cache before the default
            // handling.
            commitAndReset(false);
            SearchResultsFragment.clearCache();
            return super.onOptionsItemSelected(item);
        }

        // All toggles and sort changes share one search with reason code 5.
        if (needRefresh || sortOrder != previousSort) {
            ((SearchResultsFragment) pagerAdapter.instantiateItem(pager, 1)).search(query, computePageNumber(), 5, null);
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        activeHandler = null;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        int pagePrevId = R.id.menuPagePrev;
        // pageGroup 1 checks the Next item, and any other value checks Prev.
        if (pageGroup != 0) {
            if (pageGroup == 1) pagePrevId = R.id.menuPageNext;
        }

        int pageSubId;
        // pageIndex values outside 2 to 6 check the first sub-page item.
        switch (pageIndex) {
            case 2: pageSubId = R.id.menuPage8; break;
            case 3: pageSubId = R.id.menuPage4; break;
            case 4: pageSubId = R.id.menuPage2; break;
            case 5: pageSubId = R.id.menuPage7; break;
            case 6: pageSubId = R.id.menuPage10; break;
            default: pageSubId = R.id.menuPage5; break;
        }

        MenuItem pageGroupItem = menu.findItem(pagePrevId);
        if (pageGroupItem != null) pageGroupItem.setChecked(true);
        MenuItem pageIndexItem = menu.findItem(pageSubId);
        if (pageIndexItem != null) pageIndexItem.setChecked(true);
        MenuItem legibleItem = menu.findItem(R.id.menllegibleSet);
        if (legibleItem != null) {
            int readable = SettingsStore.getIntFrom(3, 0, SettingsStore.settingsDb);
            legibleItem.setChecked(readable != 0);
        }

        MenuItem compactItem = menu.findItem(R.id.action_head_small);
        if (compactItem != null) {
            compactItem.setChecked(compactMode);
            menu.setGroupVisible(R.id.group_sort_order, !compactMode);
        }
        // While expandAll is on, the highlight, snippet, whole-word and match-case items are
        // hidden.
        MenuItem expandItem = menu.findItem(R.id.isDoneYes);
        if (expandItem != null) {
            expandItem.setChecked(expandAll);
            MenuItem highlightItem = menu.findItem(R.id.isDoneExclude);
            if (highlightItem != null) {
                highlightItem.setChecked(highlightMatches);
                highlightItem.setVisible(!expandAll);
            }
            MenuItem snippetItem = menu.findItem(R.id.isDoneNo);
            if (snippetItem != null) {
                snippetItem.setChecked(showSnippets);
                snippetItem.setVisible(!expandAll);
            }
            MenuItem wordItem = menu.findItem(R.id.menuFilterWords);
            if (wordItem != null) {
                wordItem.setChecked(matchWholeWord);
                wordItem.setVisible(!expandAll);
            }
            MenuItem caseItem = menu.findItem(R.id.menuMatchCase);
            if (caseItem != null) {
                caseItem.setChecked(matchCase);
                caseItem.setVisible(!expandAll);
            }
        }

        int sortItemId;
        // Sort orders above 4 check the A to Z item.
        switch (sortOrder) {
            case 0: sortItemId = R.id.Created; break;
            case 1: sortItemId = R.id.modNew; break;
            case 2: sortItemId = R.id.modOld; break;
            case 3: sortItemId = R.id.menuReminderAsc; break;
            case 4: sortItemId = R.id.menuReminderDesc; break;
            default: sortItemId = R.id.menuAZ; break;
        }
        MenuItem sortItem = menu.findItem(sortItemId);
        if (sortItem != null) sortItem.setChecked(true);

        MenuItem clearItem = menu.findItem(R.id.action_clear);
        if (clearItem != null) clearItem.setEnabled(pendingIndex == -1);

        int width = toolbar.getWidth();
        // Integer division comes first: a 1000 px toolbar gives 200 * 3 = 600 px. Gravity value 3
        // is Gravity.LEFT.
        searchView.setMaxWidth(width / 5 * 3);
        searchView.setHorizontalGravity(3);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        activeHandler = new SearchHandler(this, 1);
    }

    /**
     * Returns true only when runLinkCommand reports success. A null entry or an entry with id 0 is
     * never sent.
     */
    public final boolean applyEntryEdit(ListItem entry, String[] wordIds) {
        boolean saved = false;
        if (entry != null && entry.id != 0) {
            saved = ItemListFragment.runLinkCommand(database, this, entry.text, entry.id, entry.type, wordIds);
        }
        if (saved) {
            SearchResultsFragment results = (SearchResultsFragment) pagerAdapter.instantiateItem(pager, 1);
            String title = entry.text;
            int id = entry.id;
            ItemListAdapter listAdapter = (ItemListAdapter) results.resultsList.getAdapter();
            // The selected row is renamed only if its id matches the edited entry, but the list is
            // redrawn whenever a selected row exists.
            ListItem target = (ListItem) listAdapter.getItem(SearchResultsFragment.selectedPosition);
            if (target != null) {
                if (id == target.id) {
                    target.text = title;
                }
                listAdapter.notifyDataSetChanged();
            }
            return true;
        }
        return false;
    }

    /**
     * Searches the spinner linearly by Group name. Example: with three entries and no match, i
     * ends at 3, so the first entry is selected and stored. An empty spinner leaves selectedDb
     * unchanged.
     */
    public final void selectDatabase(String dbFile) {
        if (dbFile == null) return;
        int i = 0;
        for (; i < dbSpinner.getCount(); i++) {
            if (((Group) dbSpinner.getAdapter().getItem(i)).name.equals(dbFile)) break;
        }
        if (i < dbSpinner.getCount()) {
            dbSpinner.setSelection(i);
            selectedDb = dbFile;
        } else if (i > 0) {
            selectedDb = ((Group) dbSpinner.getAdapter().getItem(0)).name;
            dbSpinner.setSelection(0);
        }
        dbSpinner.invalidate();
    }

    /**
     * Returns the fixed identifier 1 for this listener.
     */
    @Override
    public final int getId() {
        return 1;
    }
}
