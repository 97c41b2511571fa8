/*
 * Shows a directory browser as a pager of FileBrowserFragment pages and grows the pager's page
 * count as the user moves deeper. Page changes arrive at onIndexSelected. It records the direction
 * in the static forward flag, extends the adapter's pageLimit, records parent ids in TextStack
 * through addEntryAt, and then refreshes the active column and the title through updateSelection
 * and applySelection. getCurrentIndex, getAdjustedIndex and getNextPage turn the pager item,
 * forward and viewMode into the index of the page treated as active. onCreate applies colour
 * settings and either restores page count and position or starts the loading thread and permission
 * requests.
 */
package com.talnerel;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.talnerel.AbstractPagerActivity;
import cache.FileCache;
import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import androidx.core.app.ActivityCompat;
import Prefs.SelectionState;
import appset.TaskRunnable;
import app.base.AppUtils;

import java.util.ArrayList;

public class DirAndFileActivity extends ListenerHolder implements
        OnIndexSelectedListener {

    /**
     * 1 keeps one column and registers this activity as page-change listener in onCreate. Above 1,
     * the active index is fixed at 0 or 1 and preloadPage does nothing. 3 makes getNextPage use
     * index 1.
     */
    public static int viewMode = 1;

    /**
     * Set in onCreate from the cmd extra: 1 by default, 2 for cmd 17, 6 for cmd 16. Bit 2 makes
     * onCreate also ask for write permission, and bit 4 is what hasModeFlag tests, so only cmd 16
     * makes it true.
     */
    public static int loadMode = 1;
    /**
     * Read from setting 139 (default 1). When true, applySelection pads the active page and strips
     * padding and elevation from the others.
     */
    public boolean showTitle = true;
    /**
     * Its pageLimit field is the pager's current page count, which this class grows and saves.
     */
    public FragmentStateAdapterImpl pagerAdapter;
    public InfinitViewPager viewPager;
    /**
     * Last position handled by onIndexSelected, compared with the new id to tell a backward move
     * from a forward one.
     */
    public int currentPosition = 0;
    public TextView titleView;
    public LinearLayout buttonBar;
    /**
     * Replaced with a new FileCache(3) every time an instance is constructed.
     */
    public static FileCache handler;

    /**
     * False after a move to a lower position and true after a move to a higher one; picks column 0
     * or 1 and which neighbouring page counts as active.
     */
    public static boolean forward = true;
    /**
     * Number of pages kept ahead: onIndexSelected adds pages once the position reaches pageCount -
     * pageLimit. getNextPage returns null unless it is 2.
     */
    public static int pageLimit = 2;


    /**
     * Points at the most recently constructed activity.
     */
    public static DirAndFileActivity instance;

    public DirAndFileActivity() {
        super();
        instance = this;
        handler = new FileCache(3);
    }

    // bit 4 of the load mode is set when the dialog was opened for saving
    public static boolean hasModeFlag() {
        return (loadMode & 4) != 0;
    }

    /**
     * Maps request code 24 to read and 16 to write external storage. Returns true when already
     * granted; otherwise starts a request with rcode as the request code and returns false, and
     * the outcome arrives in onRequestPermissionsResult.
     */
    public final boolean checkPermission(int rcode) {
        String[] prms;
        String prm = "";
        switch (rcode) {
            case 24:
                prm = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            case 16:
                prm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
        }
        prms = new String[]{prm};

        if (ActivityCompat.checkSelfPermission(this, prm) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, prms, rcode);
            return false;
        }

        return true;
    }

    @Override
    public final void onIndexSelected(int id) {
        if (id == currentPosition) {

            return;
        }

        final FragmentStateAdapterImpl adapter = pagerAdapter;
        int pageCount = adapter.pageLimit;
        int pos = id;
        // A move to a lower position means the user is going back, which clears forward further
        // down.
        boolean back = pos < currentPosition;
        int ld = pos - currentPosition;

        if (back) {
            pos = id;

        } else {
            back = false;
            if (ld > 1 && pos == pageCount - 1) {
                // jumped onto the last page: stay on the one before it
                pos = id - 1;
            }

        }

        // Example with pageCount 5 and pageLimit 2: the threshold is 3, so reaching page 3 or 4
        // adds pages, and page 2 takes the lighter branch below.
        int requestMoreThreshold = pageCount - pageLimit;

        if (back) {
            if (forward)
                forward = false;
        } else {
            if (!forward)
                forward = true;
        }
        this.currentPosition = pos;
        boolean requestMore = pos >= requestMoreThreshold;
        // Worked case: current 1, id 4, pageCount 5. The jump is 3 pages onto the last page, so
        // pos becomes 3 and reaches the threshold. If page 3 is a directory, the count grows by 2
        // when page 4 is also a directory and by 1 otherwise, page 3's parent is recorded, and the
        // pager moves to 3.
        if (requestMore) {
            int nposition = pos;
            FileBrowserFragment fragment_ = (FileBrowserFragment) adapter
                    .instantiateItem(viewPager, nposition);
            boolean isFile = fragment_.isFile();
            if (!isFile) {

                FileBrowserFragment fragNext = (FileBrowserFragment) adapter
                        .instantiateItem(viewPager, nposition + 1);

                adapter.setPageLimit(pageCount
                        + (!fragNext.isFile() ? 2 : 1));

                addEntryAt(nposition, fragment_.parentOid);
                viewPager.setCurrentItem(nposition);
            } else if (id == pageCount - 1 && id > 0) {

                currentPosition = id - 1;
                viewPager.setCurrentItem(currentPosition);

            }

        } else {
            // One page before the threshold, at most one page is added, and only when the next
            // page is a directory; the parent of pos is still recorded.
            requestMore = pos >= requestMoreThreshold - 1;
            if (requestMore) {

                FileBrowserFragment fragNext = (FileBrowserFragment) adapter
                        .instantiateItem(viewPager, pos + 1);
                if (!fragNext.isFile())
                    pagerAdapter.setPageLimit(pageCount + 1);

                addEntryAt(pos,
                        ((FileBrowserFragment) adapter.instantiateItem(viewPager, pos)).parentOid);

            }
        }

        // Runs for every move to a new position, after the page count and TextStack are updated.
        updateSelection();

    }

    /**
     * Multi-column: 0 going forward, 1 going back. Single column going back: one past the pager
     * item, clamped to the last page. Example: item 2, pageLimit 3 gives 3, which clamps back to
     * 2.
     */
    public final int getCurrentIndex() {
        int index = viewPager.getCurrentItem();
        if (viewMode > 1) {
            index = forward ? 0 : 1;

        } else {
            if (!forward) {
                ++index;
                if (index >= pagerAdapter.pageLimit) {
                    --index;
                }
            }
        }

        return index;
    }

    public final FileBrowserFragment getCurrentPage() {
        FileBrowserFragment ff = (FileBrowserFragment) pagerAdapter.instantiateItem(viewPager,
                getCurrentIndex());

        return ff;

    }

    /**
     * Multi-column always gives 0. Otherwise the pager item, moved back one when going back from
     * the last page. Example: item 4 of 5 going back gives 3.
     */
    public final int getAdjustedIndex() {
        if (viewMode > 1) {
            return 0;
        } else {
            int index = viewPager.getCurrentItem();
            boolean next = !forward && index + 1 == pagerAdapter.pageLimit;
            if (next)
                --index;

            return index;
        }

    }

    /**
     * Page one to the right of the pager item. Going back, the index is clamped to the last page;
     * going forward, it is not clamped.
     */
    public final FileBrowserFragment getNextPage() {

        if (pageLimit != 2)
            return null;


        int index = viewPager.getCurrentItem();
        if (viewMode == 3) {
            index = 1;
        } else {

            if (!forward) {
                ++index;
                if (index >= pagerAdapter.pageLimit) {
                    --index;
                }
            } else {
                ++index;
            }
        }

        FileBrowserFragment fragmentAt = (FileBrowserFragment) pagerAdapter.instantiateItem(viewPager,
                index);

        return fragmentAt;

    }

    /**
     * TextStack.entries holds one entry per page before pos. If exactly pos-1 entries exist, only
     * pos is appended. If fewer exist, the gap is filled from the parentOid of the earlier pages,
     * oldest first. Example: pos 4 with 1 entry appends pages 2, 3, 4. Nothing is appended when a
     * page in the gap is missing or is a file, or when the stack already reaches pos.
     */
    public final void addEntryAt(int pos, String parentOid) {
        if (TextStack.entries == null) {
            TextStack.entries = new ArrayList<>();
        }

        int nsize = TextStack.entries.size();
        int newPos = pos - 1;

        if (newPos == nsize) {
            TextStack.append(pos, parentOid);
        } else if (newPos > nsize) {

            // collect the missing entries of the pages before pos
            String[] texts = new String[pos - nsize];
            texts[0] = parentOid;
            for (int idx = 1; idx < texts.length; ++idx) {
                FileBrowserFragment fbf = (FileBrowserFragment) pagerAdapter
                        .getFragmentAt(pos - idx);
                if (fbf == null)
                    return;
                if (fbf.isFile())
                    return;
                texts[idx] = fbf.parentOid;
            }

            for (int idx = texts.length - 1; idx >= 0; --idx) {
                TextStack.append(pos - idx, texts[idx]);
            }

        }

    }

    /**
     * Walks from the adjusted index down to 0 and then up to the last page. Each walk stops at the
     * first page with no fragment.
     */
    public final void updatePagesState(int mode) {
        int start = getAdjustedIndex();
        for (int idx = start; idx >= 0; --idx) {
            FileBrowserFragment fbf = (FileBrowserFragment) pagerAdapter.getFragmentAt(idx);
            if (fbf == null)
                break;
            fbf.setMode(mode);
        }
        int pageCount = pagerAdapter.pageLimit;
        for (int idx = start + 1; idx < pageCount; ++idx) {
            FileBrowserFragment fbf = (FileBrowserFragment) pagerAdapter.getFragmentAt(idx);
            if (fbf == null)
                break;
            fbf.setMode(mode);
        }
    }

    /**
     * The checked row of the current page's list becomes a SelectionState whose data is that
     * ItemRecord. With no list or no item at the checked position it stays null, and
     * applySelection then leaves the title unchanged.
     */
    public final void updateSelection() {
        FileBrowserFragment mfragment = getCurrentPage();

        SelectionState ss = null;
        if (mfragment.listView != null) {
            int checkedItemPosition = mfragment.listView
                    .getCheckedItemPosition();
            if (mfragment.listView != null) {
                ItemRecord item = (ItemRecord) mfragment.listView
                        .getItemAtPosition(checkedItemPosition);
                if (item != null) {
                    ss = new SelectionState(26, false);
                    ss.data = item;
                }
            }

        }

        applySelection(ss);
    }

    /**
     * Marks the active page with column 0 going forward or 1 going back, calling
     * updateSelectAllVisibility only if it had no column (-1). Only then are the other pages
     * reset.
     */
    public final void applySelection(SelectionState selected) {

        boolean showTitle2 = this.showTitle;
        boolean singleColumn = viewMode < 2 ? true : false;
        boolean activate;
        if (selected != null) {
            ItemRecord b = (ItemRecord) selected.data;
            titleView.setText(b.name);
        }

        // Index of the active page: the adjusted index, plus one when going back (see the
        // increment below). The reset loops skip it.
        int nextIndex = getAdjustedIndex();

        if (forward) {

            FileBrowserFragment ff = (FileBrowserFragment) pagerAdapter.instantiateItem(viewPager, getAdjustedIndex());
            activate = ff.activeColumn == -1;
            ff.activeColumn = 0;
            if (activate) {
                ff.updateSelectAllVisibility();
            }
            if (showTitle2) {
                ff = (FileBrowserFragment) pagerAdapter.instantiateItem(viewPager, getAdjustedIndex());
                ff.applyPadding(true);

            }

            if (singleColumn) {
                ff = (FileBrowserFragment) pagerAdapter.instantiateItem(viewPager, getAdjustedIndex());
                if (ff.listView != null) {
                    ff.updateCount();
                    ff.updateSelectAllVisibility();
                }
            }
        } else {
            FileBrowserFragment fragNext = getNextPage();

            activate = fragNext.activeColumn == -1;
            fragNext.activeColumn = 1;
            if (activate) {
                fragNext.updateSelectAllVisibility();
            }
            if (showTitle2) {
                fragNext = getNextPage();
                fragNext.applyPadding(false);
            }
            if (singleColumn) {
                fragNext = getNextPage();
                if (fragNext.listView != null) {
                    fragNext.updateCount();
                    fragNext.updateSelectAllVisibility();
                }
            }
            ++nextIndex;

        }

        if (activate) {

            // reset every other page around the active one
            int stackNext = getAdjustedIndex();

            // Walks down from the adjusted index. Each other page loses its active column, its
            // padding and elevation when titles are shown, and in single-column mode gets its
            // checkbox text refreshed from checkedCount.
            for (int idx = stackNext; idx >= 0; --idx) {

                if (nextIndex == idx)
                    continue;
                FileBrowserFragment fbf = (FileBrowserFragment) pagerAdapter
                        .getFragmentAt(idx);
                // A missing fragment ends the walk in this direction.
                if (fbf == null)
                    break;

                if (nextIndex >= 0) {
                    fbf.activeColumn = -1;
                }

                if (showTitle2) {
                    if (fbf.listView != null) {
                        fbf.contentFrame.setPadding(0, 0, 0, 0);
                        fbf.listView.setElevation(0);
                        fbf.listView.setTranslationZ(0);
                    }
                }

                if (singleColumn) {
                    if (fbf.listView != null) {
                        fbf.checkBox
                                .setText(fbf.getString(R.string.Selected, fbf.checkedCount));
                        fbf.updateSelectAllVisibility();
                    }
                }

            }

            int pageCount = pagerAdapter.pageLimit;
            // Same reset for the pages above the adjusted index, up to the current page count.
            for (int idx = stackNext + 1; idx < pageCount; ++idx) {

                if (nextIndex == idx)
                    continue;
                FileBrowserFragment fbf = (FileBrowserFragment) pagerAdapter
                        .getFragmentAt(idx);
                if (fbf == null)
                    break;

                if (nextIndex >= 0) {
                    fbf.activeColumn = -1;
                }

                if (showTitle2 && fbf.listView != null) {
                    fbf.contentFrame.setPadding(0, 0, 0, 0);
                    fbf.listView.setElevation(0);
                    fbf.listView.setTranslationZ(0);
                }
                if (singleColumn && fbf.listView != null) {
                    fbf.checkBox.setText(fbf
                            .getString(R.string.Selected, fbf.checkedCount));
                    fbf.updateSelectAllVisibility();
                }
            }


        }

    }

    /**
     * Makes page pos+1 navigate to oid, in single-column mode only. Example: pageCount 3, adjusted
     * index 1, pos 2. nextPos 3 is past the end and 1+2+1 >= 3, so the count grows to 5. Then pos
     * 2 < 4, so page 3 navigates. A pos further ahead instead sets the count to pos+1.
     */
    public final void preloadPage(String oid, int pos, boolean direct) {
        if (viewMode > 1)
            return;

        int pageCount = pagerAdapter.pageLimit;
        int dirPosition = getAdjustedIndex();
        int nextPos = pos + 1;
        if (nextPos >= pageCount) {
            int nlim = pageLimit;
            nlim += dirPosition;
            if (nlim + 1 >= pageCount) {
                nlim += 2;
                pagerAdapter.setPageLimit(nlim);
            }

        }

        if (pos < dirPosition + pageLimit + 1) {

            FileBrowserFragment fbFragment = (FileBrowserFragment) pagerAdapter
                    .instantiateItem(viewPager, nextPos);
            fbFragment.navigateTo(oid, !direct);

        } else {
            pagerAdapter.setPageLimit(nextPos);

        }

    }

    @Override
    public final void onBackPressed() {
        // The database named by the dbname extra is closed before the activity leaves.
        closeDatabase();
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and before the content view is inflated.
        AbstractPagerActivity.applyTheme(this);

        super.onCreate(savedInstanceState);
        ActionBar actionBar = null;
        setContentView(R.layout.activity_dirandfile);

        FragmentManager fm = getFragmentManagerCompat();
        pagerAdapter = new FragmentStateAdapterImpl(this, fm, 0);

        InfinitViewPager mViewPager = findViewById(R.id.pager);
        viewPager = mViewPager;
        // The page-change listener is registered only in single-column mode, so onIndexSelected is
        // not called through it otherwise.
        if (viewMode < 2)
            mViewPager.setOnPageChangeListener(this);
        titleView = findViewById(R.id.title);

        buttonBar = findViewById(R.id.buttons);
        int orientation = getResources().getConfiguration().orientation;

        Toolbar toolbar = findViewById(R.id.sdkToolbar);
        attachToolbar(toolbar);

        final int udLimit = 384;

        float density = getResources().getDisplayMetrics().density;
        float screenWidth = getResources().getDisplayMetrics().widthPixels;


        if ((int) (udLimit * (double) density) > screenWidth) {
            LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
                    (int) (density * 50.0), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        Intent it0 = getIntent();
        int cmd = it0.getIntExtra("cmd", 0);

        int col = SettingsStore.getIntFrom(104, 1, SettingsStore.settingsDb);
        // Setting 104 defaults to 1, and only the value 1 sets AppUtils.enabled.
        AppUtils.enabled = col == 1;

        // Color.WHITE (-1) means "not set"
        col = SettingsStore.getIntFrom(101,
                Color.WHITE, SettingsStore.settingsDb);
        // Setting 102 is the title colour and 101 the button bar colour.
        int colorTop = SettingsStore.getIntFrom(102,
                Color.WHITE, SettingsStore.settingsDb);
        if (col != Color.WHITE) {
            LinearLayout topLayout = buttonBar;
            // Stored colours are forced fully opaque before use.
            topLayout.setBackgroundColor(col | 0xFF000000);

            // Without an explicit title colour, the title gets a tint contrasting with the bar:
            // alpha 0xB3 on light tints, 0x8A on dark ones.
            if (colorTop == Color.WHITE) {
                int tint = AppUtils.getContrastTint(col);
                tint |= AppUtils.luminance(tint) > 0.5f ? 0xB3000000
                        : 0x8A000000;
                titleView.setTextColor(tint);
            }

        }
        // An explicit title colour gets the same luminance-based alpha.
        if (colorTop != Color.WHITE) {
            colorTop |= AppUtils.luminance(colorTop) > 0.5f ? 0xB3000000
                    : 0x8A000000;
            titleView.setTextColor(colorTop);
        }

        int hintColor = SettingsStore.getIntFrom(124,
                Color.WHITE, SettingsStore.settingsDb);
        // Setting 124 colours the action bar background, again made opaque.
        if (hintColor != Color.WHITE) {
            actionBar = getTopBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(hintColor | 0xFF000000));
            }

        }

        String title = getString(R.string.filesSambaOrSec);
        if (cmd == 16 || cmd == 17) {
            title = getString(R.string.select_file);
        }
        setTitle(title);

        showTitle = SettingsStore.getIntFrom(139, 1, SettingsStore.settingsDb) == 1;

        actionBar = getTopBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayOptions(3, 3);
        }
        String savedText = null;
        boolean restore = false;
        // Restoring uses the keys written in onSaveInstanceState. The page count is set before the
        // adapter is attached, so the saved position exists when it is selected.
        if (savedInstanceState != null) {
            Bundle savedState = savedInstanceState;
            savedText = savedState.getString("FDTEXT");

            if (TextStack.entries == null)
                TextStack.entries = null;
            if (TextStack.entries != null)
                TextStack.entries.size();

            TextStack.pendingValue = "-1";

            int position = savedState.getInt("FDCURPAGE");

            int dbPageLimit = savedState.getInt("FDCOUNT");
            restore = true;

            this.pagerAdapter.pageLimit = dbPageLimit;
            viewPager.setAdapter(this.pagerAdapter);
            this.currentPosition = position;
            viewPager.setCurrentItem(position);

            titleView.setText(savedText);

        }

        // On a fresh start the load mode is taken from cmd and the loading thread runs
        // loadRunnable. Write permission is requested only when read permission is already granted
        // and bit 2 is set, that is for cmd 16 or 17.
        if (!restore) {

            if (cmd != 17 && cmd != 16) {
                loadMode = 1;
            } else {
                loadMode = 2;
                if (cmd == 16) {
                    loadMode = 6;
                }
            }

            Thread mythread = new Thread(null, loadRunnable, "loadFDListThread");
            mythread.start();

            if (checkPermission(24)) {
                if ((loadMode & 2) != 0) {
                    checkPermission(16);

                }

            }

        }

    }

    /**
     * Field initialisers run before the constructor body, so this exists before onCreate starts
     * the thread that runs it.
     */
    public final TaskRunnable loadRunnable = new TaskRunnable(12, this);

    /**
     * Rebuilds the activity from its own intent: forward is reset, cmd is copied only when
     * non-zero, and FLAG_ACTIVITY_FORWARD_RESULT makes the new activity return this one's result
     * to the caller before this one finishes.
     */
    public final void restartActivity() {
        Intent it0 = getIntent();

        Intent intent = new Intent(this, DirAndFileActivity.class);
        forward = true;

        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        int cmd = it0.getIntExtra("cmd", 0);
        int parOid = it0.getIntExtra("par_oid", -1);
        int oid = it0.getIntExtra("oid", -1);
        int flags = it0.getIntExtra("flags", 0);
        String dbname = it0.getStringExtra("dbname");

        if (cmd != 0)
            intent.putExtra("cmd", cmd);
        intent.putExtra("par_oid", parOid);
        intent.putExtra("oid", oid);
        intent.putExtra("flags", flags);
        intent.putExtra("dbname", dbname);

        startActivity(intent);
        finish();

    }

    @Override
    public final Dialog onCreateDialog(int i) {

        return null;
    }

    @Override
    public final void onPrepareDialog(int id, Dialog builder, Bundle args) {
        super.onPrepareDialog(id, builder, args);


    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // This item cycles the current list's sort mode 0, 1, 2 and back to 0. Example: mode 2
        // becomes 3 and wraps to 0. With no list or adapter it starts from 0 and becomes 1.
        if (item.getItemId() == 2131296758) {
            // cycle through the three sort modes
            ListView listView = getCurrentPage().listView;
            int sort = 0;

            if (listView != null) {
                FileListAdapter adapter = (FileListAdapter) listView.getAdapter();
                if (adapter != null) {
                    sort = adapter.sortMode;
                }
            }


            ++sort;
            sort = sort <= 2 ? sort
                    : 0;
            getCurrentPage().restoreSelection(sort);
        } else if (item.getItemId() == R.id.action_1) {
            getCurrentPage().restoreSelection(0);
        } else if (item.getItemId() == R.id.action_2) {
            getCurrentPage().restoreSelection(1);
        } else if (item.getItemId() == R.id.action_4) {
            getCurrentPage().restoreSelection(2);
        } else if (item.getItemId() == R.id.action_add1
                || item.getItemId() == R.id.action_2cols
                || item.getItemId() == R.id.action_add0
                || item.getItemId() == R.id.action_3cols) {
            // The column choice is stored in setting 28 as "1" or "2", and the restart lets
            // onCreate run again with it.
            SettingsStore.setString(28,
                    Integer.toString(item.getItemId() == R.id.action_add1
                            || item.getItemId() == R.id.action_2cols ? 1 : 2));
            restartActivity();
        } else if (item.getItemId() == R.id.exit_ok) {
            Intent it0 = getIntent();

            int cmd = it0.getIntExtra("cmd", 0);
            String dbname = it0.getStringExtra("dbname");
            // With no cmd, a LibraryUpdateTask is queued for the parent id. A ListItem is built
            // only when an oid extra was given. Picker commands 24, 16 and 17 return RESULT_OK,
            // and any other cmd finishes without setting a result.
            if (cmd == 0) {
                int parOid = it0.getIntExtra("par_oid", -1);
                int oid = it0.getIntExtra("oid", -1);
                int flags = it0.getIntExtra("flags", 0);

                ListItem arow = null;

                if (oid != -1) {
                    arow = new ListItem(oid, 0, flags, 0, 0L,
                            0L, "");
                }

                PageEntry entry = new PageEntry(
                        2131755029, 0, arow,
                        parOid, dbname, null, 0L, null);

                new LibraryUpdateTask(0).execute(new PageEntry[]{entry});
            } else if (cmd == 24 || cmd == 16
                    || cmd == 17) {
                setResult(RESULT_OK);
            }
            finish();
        } else if (item.getItemId() == android.R.id.home) {
            closeDatabase();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys are read back in onCreate when the activity is recreated.
        savedInstanceState.putInt("FDCURPAGE", viewPager.getCurrentItem());
        savedInstanceState.putInt("FDCOUNT", this.pagerAdapter.pageLimit);
        savedInstanceState.putString("FDTEXT", titleView.getText().toString());

    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt every time, so item visibility and checks follow the current
        // viewMode and the current page's sort mode.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.filedialog, menu);

        MenuItem item = menu.findItem(R.id.action_add1);
        if (item != null)
            item.setVisible(viewMode == 2);

        MenuItem item0 = menu.findItem(R.id.action_add0);
        if (item0 != null)
            item0.setVisible(viewMode == 1);

        item = menu.findItem((viewMode == 2) ? R.id.action_3cols : R.id.action_2cols);
        if (item != null)
            item.setChecked(true);

        int sort = 0;
        ListView listView = getCurrentPage().listView;
        if (listView != null) {
            FileListAdapter adapter = (FileListAdapter) listView.getAdapter();
            if (adapter != null)
                sort = adapter.sortMode;
        }

        item = menu.findItem(sort == 2 ? R.id.action_4
                : (sort == 1) ? R.id.action_2
                : R.id.action_1);
        if (item != null)
            item.setChecked(true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as a denial.
        boolean success = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            case 16: {
                break;
            }
            case 24: {
                // A granted read permission restarts the activity so loading runs again with
                // access; a write result only leads to the toast on denial.
                if (success) {
                    restartActivity();
                }

                break;
            }
        }

        if (!success) {
            AppUtils.showToastAndLog(this, getString(R.string.ensuresPermission));

        }

    }

    public final void closeDatabase() {
        // Opens the database named by the dbname extra, runs command 52 with "0" on it, then
        // releases the handle.
        AbstractDatabase idbhandler = SettingsStore.openDatabase(getIntent().getStringExtra("dbname"));
        if (idbhandler != null) {
            MemDatabase database = (MemDatabase) idbhandler;
            database.exec(database.buildExecCommand(52, "0"));

            database.closeHandle(false);
        }
    }
}
