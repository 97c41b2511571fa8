/*
 * Shows one page of a paged file browser: each fragment lists the folder held in parentOid, keeps
 * one row checked, and marks entries whose name or path appears among strings read from the page's
 * database. onCreateView finds the views and attaches listeners. onActivityCreated picks the
 * folder from saved state, from the shared TextStack history, or from the checked row of the page
 * to its left. selectItem, reselect and navigateTo rebuild the list through loadDirectory and
 * setListAdapter, and clicks go through onItemSelected to the DirAndFileActivity, which can fill
 * the next page. Much of the behaviour reads static mode fields of DirAndFileActivity, and
 * neighbours are reached through the activity's pagerAdapter.
 */
package com.talnerel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braladex.MemDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import app.base.AppUtils;

public class FileBrowserFragment extends Fragment {
    public ColorStateList textColors;
    public ListView listView;
    public android.widget.CheckBox checkBox;
    public LinearLayout bottomBar;
    public FrameLayout contentFrame;
    /**
     * Kind values that createEntry gives to directory and file records; set in onCreateView from
     * DirAndFileActivity.loadMode, with hiddenFlag added when the matching bit is set.
     */
    public int dirFlags;
    public int fileFlags;
    public final int hiddenFlag = 128;
    public final int dirFlag = 1;
    public final int fileFlag = 2;
    /**
     * Row index last checked by this fragment; onItemSelected compares a click against it so that
     * clicking the checked row again skips the history and preload work.
     */
    public int checkedPosition = -1;
    /**
     * Page index of this fragment in the pager, -1 until set; it picks the page's database, its
     * neighbours and whether the select-all checkbox shows.
     */
    public int position = -1;
    /**
     * Index into the TextStack history used when storing and reading this page's folder; it is
     * saved and restored with the instance state.
     */
    public int homeDistance = -1;
    public int textColorRes = -1;
    /**
     * -1 means not yet queried: loadDirectory fills it from the page's database the next time it
     * builds a non-empty list, and reselect sets it back to -1.
     */
    public int cachedCount = -1;
    /**
     * Saved and restored with the instance state; when it is not -1, a restore reapplies padding,
     * and updateCount treats any value of 0 or more like multi-page mode.
     */
    public int activeColumn = -1;
    /**
     * Counts the records that createEntry marks during one loadDirectory call; it is reset at the
     * start of that call and passed to the new adapter.
     */
    public int matchCount = 0;
    /**
     * Path of the folder this page lists; an empty string makes loadDirectory list storage roots,
     * and null means the page has no folder yet.
     */
    public String parentOid;
    /**
     * Set on the page to the left when this page could not take a folder from it; that page's next
     * selectItem then hands its checked row to this page and clears the flag.
     */
    public boolean pendingSelect = false;
    public int layoutRes = 2131492943;
    public final int columnCount = 2;
    /**
     * Taken from the adapter in setListAdapter, or 0 with no adapter; updateCount shows it in the
     * checkbox label and checks the box when it is above 0.
     */
    public int checkedCount = 0;
    /**
     * 1 shows the select-all checkbox and 0 hides it; setMode can turn 0 into 2, which also hides
     * it, because the checks test only for 1.
     */
    public int selectAllState = -1;
    /**
     * Read once in onCreateView from setting key 143; any nonzero value makes it true.
     */
    public boolean elevated = false;
    /**
     * Listeners attached in onCreateView: this one to the select-all checkbox, the item router to
     * the list, and frameClickListener to the content frame.
     */
    public final FileCheckListener selectAllClickListener = new FileCheckListener(this, 0);
    public AdapterView.OnItemClickListener itemClickListener = new ItemClickRouter(1, this);
    public final FileCheckListener frameClickListener = new FileCheckListener(this, 1);

    /**
     * Inflate layout, set up list, select-all checkbox, and style.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(layoutRes, container, false);

        // Bit 0x2 of loadMode adds hiddenFlag to directory kinds, and bit 0x1 does the same for
        // files; for example loadMode 3 gives dirFlags 129 and fileFlags 130.
        if ((DirAndFileActivity.loadMode & 0x2) != 0)
            dirFlags = dirFlag | hiddenFlag;
        else
            dirFlags = dirFlag;

        if ((DirAndFileActivity.loadMode & 0x1) != 0)
            fileFlags = fileFlag | hiddenFlag;
        else
            fileFlags = fileFlag;

        contentFrame = (FrameLayout) v.findViewById(R.id.root_frame);
        bottomBar = (LinearLayout) v.findViewById(R.id.header);
        listView = (ListView) v.findViewById(R.id.list);
        checkBox = (android.widget.CheckBox) v.findViewById(R.id.selectall);

        ((FloatingActionButton) v.findViewById(R.id.fab)).setVisibility(View.GONE);

        checkBox.setOnClickListener(selectAllClickListener);
        listView.setOnItemClickListener(itemClickListener);
        // Single-choice mode (value 1), so getCheckedItemPosition tracks exactly one row, which
        // the rest of the class relies on for the current selection.
        listView.setChoiceMode(1);
        contentFrame.setOnClickListener(frameClickListener);
        // The fragment itself builds the context menu for both the list and the frame.
        listView.setOnCreateContextMenuListener(this);
        contentFrame.setOnCreateContextMenuListener(this);

        elevated = (SettingsStore.getIntFrom(143, 0, SettingsStore.settingsDb) != 0);
        // Must come after the checkbox is found, because in multi-page modes it sets the
        // checkbox's visibility.
        updateSelectAllState();

        // Styling from settings is applied only for the default layout resource.
        if (layoutRes == 2131492943)
            loadStyle();

        return v;
    }

    /**
     * Save position, current directory, and selected item for restore.
     */
    @Override public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("activecol", activeColumn);
        outState.putString("paroid", parentOid);
        outState.putInt("my_position", position);
        outState.putInt("home_distance", homeDistance);
        ListView lv = listView;
        int selOid = -1;
        if (lv != null) {
            // With no adapter or no checked row this yields Long.MIN_VALUE, which saves no name;
            // otherwise the checked row's path is saved.
            long id = lv.getItemIdAtPosition(lv.getCheckedItemPosition());
            selOid = (id == Long.MIN_VALUE) ? -1 : (int) id;
        }
        // The key seloid holds the checked row's path rather than an id; onActivityCreated passes
        // it back to selectItem as the name to check again.
        outState.putString("seloid", selOid == -1 ? null : getCheckedEntry().name);
    }

    /**
     * Restore position and directory from saved or fresh state.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On restore, the fields saved in onSaveInstanceState come back, and selectItem reloads
        // parentOid, checking the saved row again if it still exists.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("my_position");
            homeDistance = savedInstanceState.getInt("home_distance");
            parentOid = savedInstanceState.getString("paroid");
            activeColumn = savedInstanceState.getInt("activecol");
            String selName = savedInstanceState.getString("seloid");
            selectItem(selName, false, true);

            // Padding is reapplied only when a column was active and the activity shows a title;
            // column 0 gets the variant with the full padding on the right.
            if (activeColumn != -1 && ((DirAndFileActivity) getActivity()).showTitle) {
                boolean pad = (activeColumn == 0);
                applyPadding(pad);
            }
        } else {
            // In multi-page modes (viewMode above 1), a fresh page uses the current number of
            // TextStack entries as its distance, or 0 when the history is null.
            if (DirAndFileActivity.viewMode > 1) {
                ArrayList history = TextStack.entries;
                int count = (history != null) ? history.size() : 0;
                homeDistance = count;
            }

            // The value from fetch is used as the row name to check, and the value from getAt
            // becomes the folder.
            String parent = TextStack.fetch(homeDistance);
            parentOid = TextStack.getAt(homeDistance);

            // With no stored folder, a page in the single-chain modes takes the checked row of the
            // page to its left as its folder. If that page has no checked row, it is flagged with
            // pendingSelect so that it passes its selection here later.
            if (parentOid == null) {
                if (DirAndFileActivity.viewMode < 2) {
                    DirAndFileActivity act = (DirAndFileActivity) getActivity();
                    int prevPos = position - 1;
                    TextStack childInfo = null;
                    if (prevPos >= 0) {
                        FileBrowserFragment prev = (FileBrowserFragment) act.pagerAdapter.getFragmentAt(prevPos);
                        if (prev != null) {
                            ItemRecord sel = prev.getCheckedEntry();
                            if (sel != null)
                                childInfo = new TextStack(sel.name);
                            if (childInfo == null)
                                prev.pendingSelect = true;
                        }
                    }
                    if (childInfo != null) {
                        parentOid = childInfo.text;
                        // With no preferred name, selectItem checks row 0 on a new list.
                        selectItem(null, false, true);
                    }
                }
            } else {
                selectItem(parent, false, true);
            }
        }
    }

    /**
     * Determine whether this fragment shows the "select all" checkbox.
     */
    public final void updateSelectAllState() {
        // Only multi-page modes can hide the checkbox; the other two branches both give state 1.
        if (DirAndFileActivity.viewMode > 1) {
            // first page when going forward, second page otherwise
            boolean isFirstPage = DirAndFileActivity.forward ? (position == 0) : (position == 1);
            selectAllState = isFirstPage ? 1 : 0;
        } else if (DirAndFileActivity.viewMode == 1) {
            selectAllState = 1;
        } else {
            selectAllState = 1;
        }

        // The visibility is changed here only in multi-page modes; in other modes, setListAdapter
        // controls the bottom bar instead.
        if (DirAndFileActivity.viewMode > 1)
            checkBox.setVisibility((columnCount > 0 && selectAllState == 1 && !DirAndFileActivity.hasModeFlag()) ? View.VISIBLE : View.GONE);
    }

    /** Update the select-all state for the given page and redraw the list. */
    public void setMode(int selectedPage) {
        AbsListView lv = listView;
        if (lv != null) {
            // Integer.MAX_VALUE turns a hidden state 0 into 2 and leaves 1 as it is. In multi-page
            // modes, any other value shows the checkbox only on the page whose position equals it.
            // Nothing changes before the list exists.
            if (selectedPage == Integer.MAX_VALUE) {
                if (selectAllState == 0)
                    selectAllState = 2;
            } else if (DirAndFileActivity.viewMode > 1) {
                selectAllState = (position == selectedPage) ? 1 : 0;
            }
            lv.invalidateViews();
        }
    }

    /**
     * Reload the current folder, select preferName if present, and update related state.
     */
    public void selectItem(String preferName, boolean keepSortCurrent, boolean isRestore) {
        // The select-all state is refreshed first so that setListAdapter below sees the current
        // value.
        updateSelectAllState();

        // Nothing is reloaded without a list view, or when both parentOid and preferName are null;
        // the pager call at the end still runs.
        if (listView != null && (parentOid != null || preferName != null)) {
            int sortColumn = -1;
            int selectedIndex = -1;
            // The old adapter's sort mode and checked index are read before the adapter is
            // replaced, so that they can be carried over.
            FileListAdapter currentAdapter = (FileListAdapter) listView.getAdapter();
            if (currentAdapter != null) {
                sortColumn = currentAdapter.sortMode;
                selectedIndex = listView.getCheckedItemPosition();
            }

            FileListAdapter newAdapter;
            // When no folder is set, preferName itself is listed as the folder.
            if (parentOid == null && preferName != null) {
                newAdapter = loadDirectory(preferName);
            } else {
                if (isRestore)
                    newAdapter = loadDirectory(parentOid);
                else
                    newAdapter = loadDirectory(parentOid);
            }

            setListAdapter(newAdapter);

            if (newAdapter != null) {
                // The old sort mode is reapplied only when the caller asks for it and an old
                // adapter existed.
                if (keepSortCurrent && sortColumn != -1)
                    newAdapter.setSortMode(sortColumn);

                int index = -1;
                // The row whose path equals preferName wins. Otherwise the old checked index is
                // kept and clamped to the new size, or row 0 is used when none was checked; for
                // example, old index 7 with a new list of 5 rows checks row 4.
                if (preferName != null) {
                    for (int i = 0; i < newAdapter.entries.length; i++) {
                        ItemRecord item = (ItemRecord) newAdapter.getItem(i);
                        if (item.name.equals(preferName)) {
                            index = i;
                            break;
                        }
                    }
                }

                if (index == -1) {
                    if (selectedIndex == -1)
                        selectedIndex = 0;
                    else if (selectedIndex >= newAdapter.getCount())
                        selectedIndex = newAdapter.getCount() - 1;
                } else {
                    selectedIndex = index;
                }

                listView.setItemChecked(selectedIndex, true);
                listView.setSelection(selectedIndex);
                checkedPosition = selectedIndex;

                // Handles the request from the next page's onActivityCreated: the newly checked
                // row becomes that page's folder, but only if the page is below the pager's page
                // limit and already exists. The flag clears once a row exists.
                if (pendingSelect) {
                    ItemRecord child = (ItemRecord) listView.getItemAtPosition(selectedIndex);
                    if (child != null) {
                        DirAndFileActivity act = (DirAndFileActivity) getActivity();
                        int nextPos = position + 1;
                        if (nextPos < act.pagerAdapter.pageLimit) {
                            FileBrowserFragment next = (FileBrowserFragment) act.pagerAdapter.getFragmentAt(nextPos);
                            if (next != null) {
                                next.parentOid = child.name;
                                next.reselect(false, true);
                            }
                        }
                        pendingSelect = false;
                    }
                }
            }

            listView.invalidateViews();
        }

        // Runs whether or not the list was reloaded, as long as the fragment is attached to an
        // activity.
        DirAndFileActivity act = (DirAndFileActivity) getActivity();
        if (act != null)
            act.viewPager.unlockLeftBound(position);
    }

    /** Returns true if there is no list or its adapter has not been set yet. */
    public final boolean isFile() {
        return listView == null || listView.getAdapter() == null;
    }

    /** Apply left/right padding; the full padding goes to the right side if right is set. */
    public final void applyPadding(boolean right) {
        if (listView != null) {
            Context ctx = getActivity();
            if (ctx != null) {
                // 8dp in pixels. For example, density 2.0 gives 16: right=true pads 8 on the left
                // and 16 on the right (false does the reverse), 16 top and bottom, with elevation
                // 4 and translationZ 16.
                float padDp = 8.0F * ctx.getResources().getDisplayMetrics().density;
                contentFrame.setPadding((int) (right ? padDp / 2.0F : padDp),
                        (int) padDp, (int) (right ? padDp : padDp / 2.0F), (int) padDp);
                listView.setElevation(padDp / 4.0F);
                listView.setTranslationZ(padDp);
            }
        }
    }

    /** Re-sort the list and keep the current selection. */
    public final void restoreSelection(int savedSort) {
        // The checked row's path is read before re-sorting, because sorting moves rows; that path
        // is then found in the re-sorted entries and checked again. Nothing happens when no row is
        // checked.
        ItemRecord cur = (ItemRecord) listView.getItemAtPosition(listView.getCheckedItemPosition());
        if (cur != null && cur.name != null) {
            ((FileListAdapter) listView.getAdapter()).setSortMode(savedSort);
            int foundIndex = -1;
            FileListAdapter adapter = (FileListAdapter) listView.getAdapter();
            for (int i = 0; i < adapter.entries.length; i++) {
                ItemRecord item = (ItemRecord) adapter.getItem(i);
                if (item.name.equals(cur.name)) {
                    foundIndex = i;
                    break;
                }
            }
            listView.setItemChecked(foundIndex, true);
            listView.invalidateViews();
            listView.setSelection(foundIndex);
            checkedPosition = foundIndex;
        }
    }

    /** Force a reload of the current directory, keeping selection. */
    public final void reselect(boolean resetSort, boolean isRestore) {
        // Setting -1 here makes the coming loadDirectory query the count again.
        cachedCount = -1;
        String curName = null;
        ListView lv = listView;
        if (lv != null) {
            ItemRecord cur = (ItemRecord) lv.getItemAtPosition(lv.getCheckedItemPosition());
            if (cur != null)
                curName = cur.name;
        }
        // The checked row's path is passed on so that the same entry stays checked after the
        // reload.
        selectItem(curName, resetSort, isRestore);
    }

    /** Load colours and divider from preferences. */
    public final void loadStyle() {
        // Each setting comes back as -1 when unset; for the divider, the background and the
        // checkbox colour, -1 leaves that part unchanged in applyStyle.
        int dividerHeight = SettingsStore.getIntFrom(103, -1, SettingsStore.settingsDb);
        int bgColor = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
        int textColorRes = SettingsStore.getIntFrom(122, -1, SettingsStore.settingsDb);
        int textColorResVal = SettingsStore.getIntFrom(102, -1, SettingsStore.settingsDb);

        // With a background colour but no checkbox colour, one is derived from the background's
        // contrast tint, OR'ed with one of two constants chosen by whether the tint's luminance is
        // above 0.5.
        if (bgColor != -1 && textColorResVal == -1) {
            int tint = AppUtils.getContrastTint(bgColor);
            double lum = AppUtils.luminance(tint);
            textColorResVal = (lum > 0.5 ? -1291845632 : -1979711488) | tint;
        }
        applyStyle(textColorRes, textColorResVal, dividerHeight, bgColor);
    }

    /** Apply divider, background, text and checkbox colours. */
    public void applyStyle(int textColorRes, int textColorResVal, int dividerHeight, int backgroundColorResVal) {
        this.textColorRes = textColorRes;
        ListView lv = listView;
        if (lv != null) {
            if (dividerHeight != -1) {
                // A colour of 0 makes the divider transparent, so only its height shows, as a gap
                // between rows.
                lv.setDivider(new ColorDrawable(0));
                lv.setDividerHeight(dividerHeight);
            }
            if (backgroundColorResVal != -1)
                lv.setBackgroundColor(-16777216 | backgroundColorResVal);
        }

        // textColors is rebuilt even without a list, from the stored textColorRes, which may be
        // -1.
        textColors = ItemListFragment.getTintList(getActivity(), this.textColorRes);
        if (textColorResVal != -1) {
            ColorStateList cs = ItemListFragment.getTintList(getActivity(), textColorResVal);
            checkBox.setTextColor(-16777216 | textColorResVal);
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(checkBox, cs);
        }
    }

    /** Refresh just the "select all" checkbox visibility. */
    public final void updateSelectAllVisibility() {
        // Uses the same rule as the end of updateSelectAllState, but in every view mode, and does
        // nothing before onCreateView has found the checkbox.
        if (checkBox == null) return;
        checkBox.setVisibility((columnCount > 0 && selectAllState == 1 && !DirAndFileActivity.hasModeFlag())
                ? View.VISIBLE : View.GONE);
    }

    /** Create an ItemRecord from a File, marking it if its path or name is in markedPaths. */
    public final ItemRecord createEntry(String[] markedPaths, File file, boolean showLastModified) {
        ItemRecord record;
        int kind;

        // Directories and regular files get dirFlags and fileFlags; anything else, including a
        // path that does not exist, gets kind 0.
        if (file.isDirectory()) {
            kind = dirFlags;
        } else if (file.isFile()) {
            kind = fileFlags;
        } else {
            kind = 0;
        }

        // With showLastModified, the record also stores the modification time in flags and the
        // size in bytes in extraFlags; without it, flags is 0 and extraFlags is not set.
        if (showLastModified) {
            long modTime = file.lastModified();
            Date date = new Date(modTime);
            String path = file.getAbsolutePath();
            long sortKey = date.getTime();
            String label = file.getName();
            long size = file.length();
            record = new ItemRecord();
            record.level = 0;
            record.name = path;
            record.kind = kind;
            record.flags = sortKey;
            record.label = label;
            record.extraFlags = size;
        } else {
            String path = file.getAbsolutePath();
            String label = file.getName();
            record = new ItemRecord();
            record.level = 0;
            record.name = path;
            record.kind = kind;
            record.flags = 0L * 1000L;
            record.label = label;
        }

        if (markedPaths != null) {
            // Within a folder the marks are compared with the bare file name, and for root volumes
            // with the full path. A match sets level 1 and adds one to matchCount, even if the
            // string appears more than once.
            String displayPath = showLastModified ? record.label : record.name;
            for (int i = 0; i < markedPaths.length; i++) {
                if (markedPaths[i].equals(displayPath)) {
                    record.level = 1;
                    matchCount++;
                    break;
                }
            }
        }
        return record;
    }

    /**
     * Load directory contents into adapter. If oid is empty build root‑level volumes list.
     */
    public final FileListAdapter loadDirectory(String oid) {
        // Reset here because createEntry adds to it for every marked record.
        matchCount = 0;
        ItemRecord[] items = null;
        FragmentActivity ctx = getActivity();

        if (ctx != null) {
            // The database is chosen by this page's position; when there is none, no entry is
            // marked.
            com.braladex.AbstractDatabase db = AbstractPagerActivity.selectDatabase(position);
            // strings stored for this folder; matching entries get level 1
            String[] marked = null;
            if (db != null) {
                MemDatabase mem = (MemDatabase) db;
                // The array is sized by the result's fieldCount and filled with column 0 of each
                // row until the cursor passes the last row.
                com.braladex.RSetCursor cursor = mem.queryCursor(mem.formatCommand(52, "3,%s", oid));
                if (cursor != null) {
                    int count = cursor.rset.fieldCount;
                    if (count > 0) {
                        marked = new String[count];
                        cursor.moveToFirst();
                        int i = 0;
                        while (true) {
                            marked[i++] = cursor.getString(0);
                            cursor.moveToNext();
                            if (cursor.isAfterLast())
                                break;
                        }
                    }
                    cursor.close();
                }
            }

            // An empty path builds the root list: the system root, primary external storage,
            // app-specific external and media directories, optionally the private files and cache
            // directories, and /storage/sdcard1 if it exists.
            if (oid.length() == 0) {
                // root level: list storage volumes
                ArrayList<ItemRecord> volumes = new ArrayList<>();
                volumes.add(createEntry(marked, Environment.getRootDirectory(), false));

                File sdCard = Environment.getExternalStorageDirectory();
                if (sdCard != null)
                    volumes.add(createEntry(marked, sdCard, false));

                // Entries can be null for a volume that is not available, hence the null checks.
                File[] externalDirs = getActivity().getExternalFilesDirs(null);
                for (int i = 0; i < externalDirs.length; i++) {
                    if (externalDirs[i] != null)
                        volumes.add(createEntry(marked, externalDirs[i], false));
                }

                File[] mediaDirs = getActivity().getExternalMediaDirs();
                for (int i = 0; i < mediaDirs.length; i++) {
                    if (mediaDirs[i] != null)
                        volumes.add(createEntry(marked, mediaDirs[i], false));
                }

                // A nonzero value for setting key 34 adds the app's private files and cache
                // directories.
                if (SettingsStore.getIntFrom(34, 0, SettingsStore.settingsDb) != 0) {
                    volumes.add(createEntry(marked, ctx.getFilesDir(), false));
                    volumes.add(createEntry(marked, ctx.getCacheDir(), false));
                }

                File sdcard1 = new File("/storage/sdcard1");
                if (sdcard1.exists())
                    volumes.add(createEntry(marked, sdcard1, false));

                // On API 24 and later, each storage volume is only written to the log, not listed.
                if (Build.VERSION.SDK_INT >= 24) {
                    StorageManager sm = (StorageManager) getActivity().getSystemService("storage");
                    List<StorageVolume> vols = sm.getStorageVolumes();
                    for (int i = 0; i < vols.size(); i++) {
                        StorageVolume vol = vols.get(i);
                        String line = "Storage " + vol.getDescription(getActivity()) + " " + vol.toString();
                        logging.Logger.log(line);
                    }
                }

                items = new ItemRecord[volumes.size()];
                for (int i = 0; i < volumes.size(); i++)
                    items[i] = volumes.get(i);
            } else {
                // listFiles gives null for a path that is not a directory or cannot be read. Like
                // an empty folder, this leaves items null, so the method returns null, which
                // callers treat as nothing to show.
                File[] fileList = new File(oid).listFiles();
                if (fileList != null && fileList.length > 0) {
                    items = new ItemRecord[fileList.length];
                    for (int i = 0; i < items.length; i++) {
                        String name = fileList[i].getName();
                        items[i] = createEntry(marked, fileList[i], true);
                    }
                }
            }

            if (items != null) {
                // Queried once while cachedCount is -1; reselect clears it to force another query.
                if (cachedCount == -1) {
                    cachedCount = ItemFunctionsActivity.queryFirstValue(AbstractPagerActivity.selectDatabase(position));
                }
                return new FileListAdapter(this, ctx, items, matchCount);
            }
        }
        return null;
    }

    /** @return the currently selected ItemRecord, or null. */
    public final ItemRecord getCheckedEntry() {
        ListView lv = listView;
        if (lv == null) return null;
        int checked = lv.getCheckedItemPosition();
        if (checked == -1) return null;
        ItemRecord item = (ItemRecord) listView.getItemAtPosition(checked);
        return item;
    }

    /** Handle a click on the item at index and pass the selection on to the activity. */
    public final void onItemSelected(int index, String clickedName) {
        ItemRecord checked;
        DirAndFileActivity act = (DirAndFileActivity) getActivity();
        // forward is true only when this page is the activity's adjusted index;
        // updateSelectAllState uses it to choose which page shows the checkbox.
        if (position == act.getAdjustedIndex())
            DirAndFileActivity.forward = true;
        else
            DirAndFileActivity.forward = false;

        // The selection given to the activity is read from the activity's current page list, which
        // may be a different fragment than this one; null is passed when that row is missing.
        AdapterView frag = act.getCurrentPage().listView;
        Prefs.SelectionState selState = null;
        if (frag != null && (checked = (ItemRecord) frag.getItemAtPosition(index)) != null) {
            selState = new Prefs.SelectionState(26, false);
            selState.data = checked;
        }
        act.applySelection(selState);
        act.updatePagesState(position);

        // Clicking the checked row again stops here. Otherwise, this page's folder is appended to
        // TextStack at homeDistance and the history is truncated at that distance, and in
        // single-chain modes the activity is asked to preload a page for the clicked name.
        if (index != checkedPosition) {
            listView.invalidateViews();
            TextStack.append(homeDistance, parentOid);
            TextStack.truncate(homeDistance);

            if (DirAndFileActivity.viewMode < 2) {
                ItemRecord selected = (ItemRecord) listView.getItemAtPosition(index);
                act.preloadPage(clickedName, homeDistance, true);
            }
            checkedPosition = index;
        }
    }

    /** Update the checkbox label with counts (selected / total). */
    public final void updateCount() {
        try {
            int total = checkedCount;
            // With two columns and either multi-page mode or an active column, the label shows the
            // checked count and a total queried from the page's database. The total falls back to
            // checkedCount when the query returns nothing; in other cases a single count is shown.
            if (columnCount == 2 && (DirAndFileActivity.viewMode > 1 || activeColumn >= 0)) {
                MemDatabase m = (MemDatabase) AbstractPagerActivity.selectDatabase(position);
                com.braladex.RSetCursor cur = m.queryCursor(m.buildExecCommand(22, "9"));
                if (cur != null) {
                    if (cur.rset.fieldCount > 0) {
                        cur.moveToFirst();
                        total = cur.getInt(0);
                    }
                    cur.close();
                }
                checkBox.setText(getString(2131821639, checkedCount, total));
            } else {
                checkBox.setText(getString(2131821640, total));
            }
            // The box is checked whenever at least one entry counts as checked.
            checkBox.setChecked(checkedCount > 0);
        } catch (Exception ex) {
        }
    }

    /** Show the folder at path; if it cannot be listed, clear the following page. */
    public final void navigateTo(String path, boolean keepSort) {
        // The folder is set before loading, so it changes even when the listing fails.
        parentOid = path;
        if (listView != null) {
            FileListAdapter newAdapter = loadDirectory(path);
            // A folder that cannot be listed empties this page. In single-chain modes, the next
            // page is then created if needed (raising the page limit), emptied, and its bottom bar
            // hidden, and the limit ends just after it. When the next page lies beyond the
            // adjusted index plus pageLimit, the limit ends just after this page instead.
            if (newAdapter == null) {
                setListAdapter(null);
                listView.invalidateViews();

                DirAndFileActivity act = (DirAndFileActivity) getActivity();
                int nextPos = position;
                if (DirAndFileActivity.viewMode < 2) {
                    if (nextPos < act.getAdjustedIndex() + DirAndFileActivity.pageLimit + 1) {
                        int limit = act.pagerAdapter.pageLimit;
                        if (++nextPos >= limit)
                            act.pagerAdapter.setPageLimit(limit + 1);
                        FileBrowserFragment nextFrag = (FileBrowserFragment) act.pagerAdapter.instantiateItem(act.viewPager, nextPos);

                        // The next page keeps its folder only if it is at position 0.
                        if (nextFrag.position != 0)
                            nextFrag.parentOid = null;
                        if (nextFrag.listView != null) {
                            nextFrag.setListAdapter(null);
                            nextFrag.listView.invalidateViews();
                        }
                        View bb = nextFrag.bottomBar;
                        if (bb != null)
                            bb.setVisibility(View.GONE);
                    }
                    act.pagerAdapter.setPageLimit(nextPos + 1);
                }
            } else {
                // The old adapter's sort mode carries over when asked, or 0 when there was no
                // adapter.
                if (keepSort) {
                    FileListAdapter current = (FileListAdapter) listView.getAdapter();
                    newAdapter.setSortMode(current != null ? current.sortMode : 0);
                }

                setListAdapter(newAdapter);
                int sel = listView.getCount() <= 0 ? listView.getCount() - 1 : 0;
                listView.setItemChecked(sel, true);
                listView.setSelection(sel);
                checkedPosition = sel;
                listView.invalidateViews();

                ItemRecord newSel = (ItemRecord) listView.getItemAtPosition(sel);
                DirAndFileActivity act = (DirAndFileActivity) getActivity();
                // The activity is asked to preload a page for the checked entry's path, at this
                // page's position.
                act.preloadPage(newSel.name, position, false);
            }
        }
    }

    /** Apply an adapter to the list and update the bottom bar. */
    public final void setListAdapter(FileListAdapter adapter) {
        if (adapter != null && listView != null) {
            // checkedCount is taken from the adapter's variant field, and reset to 0 when there is
            // no adapter or no list.
            checkedCount = adapter.variant;
        } else {
            checkedCount = 0;
        }

        if (listView != null)
            listView.setAdapter(adapter);

        if (bottomBar != null) {
            // The bottom bar is hidden when there is no adapter or the activity's mode flag is
            // set, and the label is still refreshed to show the zero count. Otherwise, in
            // single-chain modes, the bar follows the same rule as the checkbox.
            if (adapter != null && !DirAndFileActivity.hasModeFlag()) {
                if (columnCount > 0)
                    updateCount();
                if (DirAndFileActivity.viewMode < 2)
                    bottomBar.setVisibility((columnCount > 0 && selectAllState == 1) ? View.VISIBLE : View.GONE);
            } else {
                updateCount();
                bottomBar.setVisibility(View.GONE);
            }
        }
    }
}
