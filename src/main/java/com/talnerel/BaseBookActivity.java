/*
 * Gives the pager-based book screen a shared base: subclasses supply the page, editor and data
 * operations declared abstract here, and this class maps options-menu choices onto them. Most
 * handlers take the current ItemListFragment from getCurrentPage(), pick its database with
 * AbstractPagerActivity.selectDatabase, and run a numbered command through MemDatabase or
 * SettingsStore. They then refresh the screen with updatePages or checkPendingStatus, or show a
 * toast. Static fields such as currentDb, filterMode, autoAdvance, busy and pageHistory are shared
 * by every instance in the process, so a change made by one menu action is seen by later actions.
 * onPause flushes both databases and closes the cached handle, and onDestroy unregisters this
 * activity from DataUtils.defaults.
 */
package com.talnerel;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import app.base.AppUtils;
import Prefs.SelectionState;
import format.SqlFormatter;
import logging.Logger;
import app.viewutils.ViewUtils;
import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.talnerel.light.ComplexNoteActivityLight;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Abstract: the fields below are filled and the abstract methods supplied by a subclass.
 * onOptionsItemSelected casts this to AbstractPagerActivity, so the concrete class has to be one.
 */
public abstract class BaseBookActivity extends ListenerHolder implements OnIndexSelectedListener, IdentifiedListener {

    /**
     * Saved note texts. Its data is used as a Stack of CacheRecord entries, looked up by item id
     * plus database file name in the restore branch of onOptionsItemSelected. While this is null,
     * that branch only shows the not-found toast.
     */
    public static SelectionState pageHistory;
    /**
     * Three parallel tables of twelve entries each. Position 2 holds -1 in all three instead of an
     * id.
     */
    public static final int[] sLabelIdsPrimary = {
            2131886403,
            2131886408,
            -1,
            2131886410,
            2131886407,
            2131886413,
            2131886406,
            2131886411,
            2131886405,
            2131886412,
            2131886404,
            2131886409
    };
    public static final int[] labelResIds = {
            2131886392,
            2131886397,
            -1,
            2131886399,
            2131886396,
            2131886402,
            2131886395,
            2131886400,
            2131886394,
            2131886401,
            2131886393,
            2131886398
    };
    public static final int[] sLabelIdsTertiary = {
            2131886381,
            2131886386,
            -1,
            2131886388,
            2131886385,
            2131886391,
            2131886384,
            2131886389,
            2131886383,
            2131886390,
            2131886382,
            2131886387
    };
    public static long lastTimestamp2 = 0L;
    public static int pendingCount = 0;
    /**
     * Flipped by one menu item, after which updateEditorLines runs.
     */
    public static boolean busy = false;
    public static DownloadParams downloadParams = null;
    public static boolean dialogShown = false;
    // Modo da UI: 0 lista, 1 editor, 2 texto, 3 imagem.
    public static int viewMode = 0;
    /**
     * The layout branch sets this true when it restores saved counts and false when it saves the
     * current position. The create-item branch reads it to decide whether to call updatePages(1,
     * false) before updating the page.
     */
    public static boolean autoAdvance = true;
    public static int viewMode2 = 1;
    /**
     * Takes the values 0, 1 and 2, cycled by two menu items. At 0 the rule items act on the
     * selected item alone; at any other value they act on every row of a query. The pending-clear
     * item does nothing unless this is 0.
     */
    public static int filterMode = 0;
    /**
     * The statistics and layout handlers cast this to MemDatabase, so it must be that type when
     * those items are chosen.
     */
    public static AbstractDatabase currentDb = null;
    public static AbstractDatabase secondaryDatabase = null;
    public static String currentQuery = null;
    /**
     * onPause closes the database held here and sets that reference to null, but keeps the DbInfo
     * itself.
     */
    public static DbInfo cachedState = null;
    public InfinitViewPager pager;
    public Spinner categorySpinner;
    public FragmentStateAdapterImpl pagerAdapter;
    public MonitoringEditText editor;
    public TextView infoText;
    public ImageButton toolButton;
    public Button actionButton;
    public CheckBox mainCheckBox;
    public LinearLayout topPanel;
    public LinearLayout bottomPanel;
    public TextView titleView;
    public TextView statusText;
    public Uri pendingUri;
    public ArrayList items;
    public ImageButton closeButton;
    public RadioButton modeRadio;
    public CheckBox extraCheckBox;
    public CheckBox filterCheckBox;
    public CheckBox sortCheckBox;
    public LinearLayout editPanel;
    public ProgressBar progressBar;
    public TextView countText;
    public TextView hintText;
    public Button okButton;
    public Spinner sortSpinner;
    public DrawerLayout drawerLayout;
    public EditText inputField;
    public ListView drawerList;
    public DrawerToggleHelper navigator;
    public int currentAction = -1;
    public int currentPage = 0;

    // The main screen (AbstractPagerActivity) holds these; the handlers below call them.
    public abstract ItemListFragment getCurrentPage();
    public abstract int getVisibleIndex();
    public abstract int getSelectedCategoryId();
    /**
     * onNewIntent ignores the returned value.
     */
    public abstract int handleIncomingIntent(Intent intent, boolean z);
    public abstract void showEditor();
    public abstract void showPrimaryView();
    public abstract void clearAllData();
    public abstract void updateEditorLines();
    public abstract void checkPendingStatus();
    public abstract void openCurrentItem();
    public abstract void sendPendingData(boolean attachToPage);
    public abstract void setMode(int viewModeType);
    public abstract void switchMode();
    public abstract void shareAndFinish(boolean keepShared);
    /**
     * The statistics handler calls this with action -1 and item 3.
     */
    public abstract void showConfirmDialog(String message, int action, int item);
    public abstract void updatePages(int sourcePage, boolean b);
    public abstract void updateOtherPages(boolean reset, boolean save, boolean hide, int except);

    /**
     * Tells the ViewUtils config that its host is going away, then removes this listener from
     * DataUtils.defaults, all before the framework's own destroy runs.
     */
    @Override
    public final void onDestroy() {
        ViewUtils.getInstance();
        ViewUtils.loadConfig().onHostDestroyed();
        DataUtils.defaults.removeListener(this, false);
        super.onDestroy();
    }

    /**
     * Hands each new intent to the subclass with the flag false.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        handleIncomingIntent(intent, false);
    }

    /**
     * Checks run in a fixed order. The home button toggles the navigator's drawer. Next, an open
     * drawerList drawer is closed and that consumes any other item. Only then are item ids
     * matched. The editor item is tested in its own if, so after opening the editor it also runs
     * through the chain below; it matches nothing there and ends by returning
     * super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            // Toggle the drawer at Gravity.START (8388611), honouring its lock mode
            DrawerLayout layout = navigator.drawerLayout;
            // Lock mode 2 (locked open) keeps a visible drawer from closing, and lock mode 1
            // (locked closed) keeps it from opening. In either locked case the tap is still
            // consumed.
            int lockMode = layout.getDrawerLockMode(8388611);
            if (layout.isDrawerVisible(8388611) && lockMode != 2) {
                layout.closeDrawer(8388611);
            } else if (lockMode != 1) {
                layout.openDrawer(8388611);
            }
            return true;
        }
        // While the drawer on drawerList is open, any item other than home only closes it and
        // returns true.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
            return true;
        }
        if (menuItem.getItemId() == 2131296744) {
            showEditor();
            // The cursor is moved to the end of the text. ShowKeyboardRunnable is posted 300 ms
            // later, after showEditor has made the editor visible.
            MonitoringEditText text = editor;
            text.setSelection(text.getText().length());
            editor.postDelayed(new ShowKeyboardRunnable((AbstractPagerActivity) this, 1), 300L);
        }
        if (menuItem.getItemId() == 2131296765) {
            clearAllData();
        } else if (menuItem.getItemId() == 2131296745) {
            // XOR with true flips the flag.
            busy ^= true;
            updateEditorLines();
        } else if (menuItem.getItemId() == 2131296769) {
            // Restores a saved text from pageHistory for the selected item, and unsaved editor
            // changes block it with a toast. Once a record is found, the branch returns true
            // whatever happens next. Only a missing history, selection or record reaches the
            // not-found toast at the end.
            if (pageHistory != null) {
                if (editor.hasChanged) {
                    AppUtils.showToastAndLog(MyContext.getContext(), getString(2131821704));
                    return true;
                }
                AbstractDatabase database = AbstractPagerActivity.selectDatabase(getCurrentPage().pagePosition);
                String dbName = database.getFileName();
                ItemSelection selection = getCurrentPage().getSelection();
                if (selection != null) {
                    // findIndex gives -1 when no record matches this item id in this database
                    // file.
                    int index = pageHistory.findIndex(selection.item.id, dbName);
                    if (index != -1) {
                        CacheRecord record = (CacheRecord) ((Stack) pageHistory.data).get(index);
                        // A one-element array lets replaceText report whether anything changed,
                        // alongside the pair it returns.
                        boolean[] changed = new boolean[1];
                        NoteItem note = ComplexNoteActivityLight.loadNote(database, record.mRefCount);
                        int noteId = record.mRefCount;
                        int result;
                        if (note != null) {
                            String baseText = note.title;
                            String currentText = note.text;
                            String savedText = record.title;
                            // Combines the note's title and text with the saved text. A null
                            // result, or a missing note, sets result to -1: the record stays in
                            // history and no message is shown.
                            String[] merged = SpanLayout.replaceText(baseText, currentText, savedText, changed);
                            if (merged != null) {
                                if (changed[0]) {
                                    // Command 11 takes the note id and the record timestamp, then
                                    // one %s per text. For note 42 stamped 1000 it is
                                    // "0,42,1000,%s", or "0,42,1000,%s,%s" when replaceText
                                    // returned a first element. With a null first element, the
                                    // saved text is sent in its place.
                                    String command = "0," + noteId + "," + record.timestamp + ",%s";
                                    if (merged[0] == null) {
                                        merged[0] = savedText;
                                    } else {
                                        command = SqlFormatter.concat(command, ",%s");
                                    }
                                    result = AbstractPagerActivity.executeOrReport(database, 11, command, merged[0], merged[1], this);
                                } else {
                                    // Nothing changed: result 0 still drops the history record,
                                    // but the editor and pages are left as they are.
                                    result = 0;
                                }
                            } else {
                                result = -1;
                            }
                        } else {
                            result = -1;
                        }
                        if (result != -1) {
                            ((Stack) pageHistory.data).remove(index);
                            if (result != 0) {
                                MonitoringEditText text = editor;
                                String noteText = note.text;
                                // When the note markup has a first text span, the editor text is
                                // cut at that span's end, range[1]. Otherwise the whole note text
                                // is used. The pages are then refreshed with updatePages(0, true).
                                int[] range = SpanLayout.findFirstText(ComplexNoteActivityLight.loadNoteMarkup(database, noteId));
                                text.setText(range != null ? noteText.substring(0, range[1]) : noteText);
                                editor.markUserEdit();
                                AppUtils.showToastAndLog(MyContext.getContext(), getString(2131821708));
                                updatePages(0, true);
                                return true;
                            }
                        }
                        return true;
                    }
                }
            }
            AppUtils.showToastAndLog(MyContext.getContext(), getString(2131821707));
        } else if (menuItem.getItemId() == 2131296752) {
            // Hides the keyboard and switches to mode 2. All other pages are then refreshed with
            // reset and save set, hide cleared, and -1 as the excluded page.
            AppUtils.hideKeyboard(this);
            setMode(2);
            updateOtherPages(true, true, false, -1);
            AppUtils.showToastAndLog(this, getString(2131821340));
        } else if (menuItem.getItemId() != 2131296442 && menuItem.getItemId() != 2131296440) {
            if (menuItem.getItemId() == 2131296443) {
                // Only acts while filterMode is 0; in any other filter mode the item just returns
                // true.
                if (filterMode == 0) {
                    int key = SettingsStore.getIntFrom(991, -2, SettingsStore.settingsDb);
                    String value = SettingsStore.getValue(key);
                    int count;
                    // Counts ';' separators by slicing past each one, then subtracts one. For
                    // example, "a;b;c;" has three separators and yields 2. A null value, or one of
                    // length 0 or 1, yields 0.
                    if (value != null && value.length() > 1) {
                        count = 0;
                        // Count the ';'-separated entries
                        while (true) {
                            int separator = value.indexOf(';');
                            if (separator == -1) {
                                break;
                            }
                            count++;
                            value = value.substring(separator + 1);
                        }
                        if (count > 0) {
                            count--;
                        }
                    } else {
                        count = 0;
                    }
                    // The stored list is cleared to an empty string, and the plural toast reports
                    // the count found before clearing.
                    SettingsStore.setValue(key, "");
                    AppUtils.showToastAndLog(this, getResources().getQuantityString(2131755035, count, Integer.valueOf(count)));
                    checkPendingStatus();
                }
            } else if (menuItem.getItemId() == 2131296598) {
                openCurrentItem();
            } else if (menuItem.getItemId() == 2131296758) {
                ListView listView = getCurrentPage().listView;
                int sortMode;
                ItemListAdapter2 adapter;
                if (listView != null && (adapter = (ItemListAdapter2) listView.getAdapter()) != null) {
                    sortMode = adapter.sortMode;
                } else {
                    sortMode = 0;
                }
                // Cycles the sort mode from 0 to 5 and wraps, so 5 becomes 0. A page with no list
                // or adapter starts from 0 and moves to 1. Pages are refreshed only when the new
                // mode is 5 or 0.
                int nextMode = sortMode + 1;
                if (nextMode > 5) {
                    nextMode = 0;
                }
                getCurrentPage().moveSelection(nextMode);
                if (nextMode == 5 || nextMode == 0) {
                    updatePages(0, false);
                }
            } else if (menuItem.getItemId() == 2131296753) {
                getCurrentPage().moveSelection(0);
            } else if (menuItem.getItemId() == 2131296759) {
                getCurrentPage().moveSelection(1);
            } else if (menuItem.getItemId() == 2131296760) {
                getCurrentPage().moveSelection(2);
            } else if (menuItem.getItemId() == 2131296761) {
                getCurrentPage().moveSelection(3);
            } else if (menuItem.getItemId() == 2131296762) {
                getCurrentPage().moveSelection(4);
            } else if (menuItem.getItemId() == 2131296763) {
                getCurrentPage().moveSelection(5);
            } else if (menuItem.getItemId() == 2131296764) {
                AbstractPagerActivity.startVoiceInput(this);
            } else if (menuItem.getItemId() == 2131296750) {
                // Toggles only when no database name is reported as active; otherwise a toast
                // names it. Here 2 and 0 go to 1, and 1 goes to 0.
                String dbName = AbstractPagerActivity.getActiveDbName();
                if (dbName == null) {
                    int mode = filterMode;
                    if (mode == 2) {
                        filterMode = 1;
                    } else {
                        filterMode = mode == 0 ? 1 : 0;
                    }
                    switchMode();
                } else {
                    AppUtils.showToastAndLog(this, getString(2131821324, dbName));
                }
            } else if (menuItem.getItemId() == 2131296748) {
                // Mirror of the item above: 1 and 0 go to 2, and 2 goes to 0.
                String dbName = AbstractPagerActivity.getActiveDbName();
                if (dbName == null) {
                    int mode = filterMode;
                    if (mode == 1) {
                        filterMode = 2;
                    } else {
                        filterMode = mode != 0 ? 0 : 2;
                    }
                    switchMode();
                } else {
                    AppUtils.showToastAndLog(this, getString(2131821324, dbName));
                }
            } else if (menuItem.getItemId() == 2131296749) {
                // Setting 24 flips: a stored 0 writes 1, and any other value writes 0.
                SettingsStore.setInt(24, SettingsStore.getIntFrom(24, 1, SettingsStore.settingsDb) == 0 ? 1 : 0);
                updatePages(0, false);
            } else if (menuItem.getItemId() == 2131296756) {
                // Search is refused with a toast while DataUtils.defaults reports a running task
                // of type 1048576.
                if (DataUtils.defaults.hasRunningType(1048576, false)) {
                    AppUtils.showToastAndLog(this, getString(2131820912));
                } else {
                    startActivity(new Intent(this, SearchActivity.class));
                }
            } else if (menuItem.getItemId() == 2131296741) {
                showDialog(19);
            } else if (menuItem.getItemId() == 2131296746) {
                showDialog(20);
            } else if (menuItem.getItemId() == 2131296742) {
                showDialog(21);
            } else if (menuItem.getItemId() == 2131296757) {
                int categoryId = getSelectedCategoryId();
                // Weekday categories and categories 29 and 31 get a toast instead of dialog 22.
                if (ReminderActivity.isWeekdayType(categoryId) || categoryId == 29 || categoryId == 31) {
                    AppUtils.showToastAndLog(this, getString(2131821299));
                } else {
                    showDialog(22);
                }
            } else if (menuItem.getItemId() == 2131296735) {
                sendPendingData(false);
            } else if (menuItem.getItemId() == 2131296734) {
                // Creates a child under the current page's parent, using the extension code found
                // in the title text. Command 14 returns the new id in the first column of its
                // first row. No parent, no cursor or no fields leave newId at -1.
                int code = MediaUtils.findExtensionCode(1, titleView.getText().toString());
                ItemListFragment page = getCurrentPage();
                int parentId = page.parentId;
                int newId;
                if (parentId != -1) {
                    String value = MediaUtils.describeGravity(code);
                    RSetCursor cursor = AbstractPagerActivity.findDbItem(page.pagePosition, 14, SqlFormatter.wrapInt(parentId, "", ",0,0,%s"), value, page.getActivity());
                    if (cursor != null) {
                        if (cursor.rset.fieldCount > 0) {
                            cursor.moveToFirst();
                            newId = cursor.getInt(0);
                        } else {
                            newId = -1;
                        }
                        cursor.close();
                    } else {
                        newId = -1;
                    }
                    if (newId != -1) {
                        AppUtils.showToastAndLog(page.getActivity(), page.getString(2131821695));
                    }
                } else {
                    newId = -1;
                }
                // page.getActivity() is cast to BaseBookActivity, so the page must be hosted by one.
                if (autoAdvance) {
                    ((BaseBookActivity) page.getActivity()).updatePages(1, false);
                }
                // updateItem runs even when newId is -1. Pending data is sent only when an item
                // was created.
                page.updateItem(parentId, page.parentClassId, newId);
                ((BaseBookActivity) page.getActivity()).showPrimaryView();
                if (newId != -1) {
                    sendPendingData(false);
                }
            } else if (menuItem.getItemId() == 2131296736) {
                sendPendingData(true);
            } else if (menuItem.getItemId() == 2131296743) {
                // Needs a flags value of 5 or more. It picks command 3 for 5 and command 53 for 6
                // and above, then reads five integer columns from the first row.
                MemDatabase database = (MemDatabase) currentDb;
                int version = database.getFlags(false);
                if (version < 5) {
                    AppUtils.showToastAndLog(MyContext.getContext(), getString(2131821324, database.getFileName()));
                } else {
                    AbstractDatabase target = currentDb;
                    String command = database.buildExecCommand(version < 6 ? 3 : 53, "0");
                    RSetCursor cursor = ((MemDatabase) target).queryCursor(command);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int firstCount = cursor.getInt(0);
                            int secondCount = cursor.getInt(1);
                            int thirdCount = cursor.getInt(2);
                            int fourthCount = cursor.getInt(3);
                            int lastCount = cursor.getInt(4);
                            // When all five counts are zero, a toast is shown and nothing is
                            // logged.
                            if (firstCount == 0 && secondCount == 0 && thirdCount == 0 && fourthCount == 0 && lastCount == 0) {
                                AppUtils.showToastAndLog(MyContext.getContext(), getString(2131820873));
                            } else {
                                // The five counts are joined with commas after the prefix returned
                                // by wrapInt, then logged.
                                String summary = SqlFormatter.wrapInt(firstCount, " ", ",") + secondCount + ",";
                                summary = summary + thirdCount + ",";
                                summary = summary + fourthCount + ",";
                                summary = summary + lastCount;
                                Logger.log("MWM_184" + summary);
                                // Only the first four counts are summed. Counts 2, 0, 1, 0 and 7
                                // give the confirm dialog a total of 3 and a last count of 7. A
                                // zero total shows a plain alert with only the fifth count.
                                int total = firstCount + secondCount + thirdCount + fourthCount;
                                if (total > 0) {
                                    showConfirmDialog(getString(2131820702, Integer.valueOf(total), Integer.valueOf(lastCount)), -1, 3);
                                } else {
                                    String message = getString(2131820700, Integer.valueOf(lastCount));
                                    new AlertDialog.Builder(this).setTitle(2131820701).setMessage(message)
                                            .setPositiveButton(android.R.string.ok, new DismissClickListener2(29)).create().show();
                                }
                            }
                        }
                        cursor.close();
                    }
                }
            } else {
                // Eight layout items share this branch; any other id reaches super here.
                if (menuItem.getItemId() != 2131296737 && menuItem.getItemId() != 2131296739 && menuItem.getItemId() != 2131296738
                        && menuItem.getItemId() != 2131296740 && menuItem.getItemId() != 2131296766
                        && menuItem.getItemId() != 2131296767 && menuItem.getItemId() != 2131296754
                        && menuItem.getItemId() != 2131296768) {
                    return super.onOptionsItemSelected(menuItem);
                }
                // Two of these items map to mode 0 and skip restoring. The others map in pairs to
                // modes 1, 2 and 3.
                boolean restorePosition = menuItem.getItemId() != 2131296739 && menuItem.getItemId() != 2131296767;
                int previousMode = SettingsStore.getIntFrom(1, 1, currentDb);
                int mode;
                if (menuItem.getItemId() == 2131296737 || menuItem.getItemId() == 2131296766) {
                    mode = 1;
                } else if (menuItem.getItemId() == 2131296738 || menuItem.getItemId() == 2131296754) {
                    mode = 2;
                } else if (menuItem.getItemId() == 2131296740 || menuItem.getItemId() == 2131296768) {
                    mode = 3;
                } else {
                    mode = 0;
                }
                // The new mode is stored as text in setting 1 of currentDb before the branch
                // decides how to rebuild.
                SettingsStore.putString(currentDb, 1, Integer.toString(mode), true);
                // Moving between two non-zero modes rebuilds through shareAndFinish(true) and
                // leaves the saved counts alone.
                if (previousMode != 0 && mode != 0) {
                    shareAndFinish(true);
                } else {
                    SavedPosition.clearCache();
                    if (restorePosition) {
                        // Entering a non-zero mode from mode 0: the saved counts become command
                        // 57's argument. With primary 7 and tertiary -1 it is "7,-1"; with
                        // tertiary 3 the tertiary goes first, giving "3,7".
                        int first = SavedPosition.getPrimaryCount();
                        int second = -1;
                        int secondary = SavedPosition.getTertiaryCount();
                        if (secondary != -1) {
                            second = first;
                            first = secondary;
                        }
                        AbstractDatabase target = currentDb;
                        String value = first + "," + second;
                        MemDatabase memDatabase = (MemDatabase) target;
                        memDatabase.exec(memDatabase.buildExecCommand(57, value));
                        autoAdvance = true;
                        shareAndFinish(true);
                    } else {
                        // Switching to mode 0 saves the position from the page after the visible
                        // one. If that page has items, its parent id and selected item id (or -1)
                        // are saved. Otherwise the selection comes from the visible page, or from
                        // the page before it when the visible page is empty too, and that id (0 if
                        // none) is saved with -1.
                        ItemListFragment nextPage = (ItemListFragment) pagerAdapter.instantiateItem(pager, getVisibleIndex() + 1);
                        if (!nextPage.isListEmpty()) {
                            ListItem current = nextPage.getSelectedItem();
                            int itemId = current != null ? current.id : -1;
                            SavedPosition.saveCounts(nextPage.parentId, itemId);
                        } else {
                            ItemListFragment visiblePage = (ItemListFragment) pagerAdapter.instantiateItem(pager, getVisibleIndex());
                            int previousIndex = getVisibleIndex() - 1;
                            ListItem current = (visiblePage.isListEmpty() && previousIndex >= 0
                                    ? (ItemListFragment) pagerAdapter.instantiateItem(pager, previousIndex) : visiblePage).getSelectedItem();
                            SavedPosition.saveCounts(current != null ? current.id : 0, -1);
                        }
                        autoAdvance = false;
                        shareAndFinish(true);
                    }
                }
            }
        } else if (filterMode == 0) {
            // With filterMode 0 the two rule items act on the selected item only. Item 2131296440
            // passes true as the last argument and the other passes false.
            String dbName = AbstractPagerActivity.getActiveDbName();
            if (dbName == null) {
                ListItem current = getCurrentPage().getSelectedItem();
                if (current != null) {
                    SettingsStore.updateRule(-1, AbstractPagerActivity.selectDatabase(getCurrentPage().pagePosition).getFileName(), current.id, -1,
                            menuItem.getItemId() == 2131296440);
                    checkPendingStatus();
                }
            } else {
                AppUtils.showToastAndLog(this, getString(2131821324, dbName));
            }
        } else {
            // Otherwise the same flag is applied to every id returned by command 22. Its argument
            // is "14" when a secondary database is available for the page and "13" if not.
            boolean unset = menuItem.getItemId() == 2131296440;
            // Any exception while querying is caught and ignored, so checkPendingStatus still runs
            // afterwards.
            try {
                if (filterMode != 0) {
                    int databaseId = getCurrentPage().pagePosition;
                    AbstractDatabase database = AbstractPagerActivity.selectDatabase(databaseId);
                    String argument = AbstractPagerActivity.isSecondaryAvailable(getCurrentPage().pagePosition) ? "14" : "13";
                    MemDatabase memDatabase = (MemDatabase) database;
                    RSetCursor cursor = memDatabase.queryCursor(memDatabase.buildExecCommand(22, argument));
                    if (cursor != null) {
                        if (cursor.rset.fieldCount > 0) {
                            String dbName = AbstractPagerActivity.selectDatabase(databaseId).getFileName();
                            cursor.moveToFirst();
                            do {
                                SettingsStore.updateRule(-1, dbName, cursor.getInt(0), -1, unset);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                }
            } catch (Exception exception) {}
            checkPendingStatus();
        }
        return true;
    }

    @Override
    public final void onPause() {
        ViewUtils.getInstance();
        ViewUtils.loadConfig().onHostPaused(799);
        super.onPause();
        AbstractDatabase primary = currentDb;
        if (primary != null) {
            // Both static databases get flag 4, plus 16 when viewMode is not 0. That gives 4 in
            // list mode and 20 in any other mode.
            primary.processFlags((viewMode == 0 ? 0 : 16) | 4);
        }
        AbstractDatabase secondary = secondaryDatabase;
        if (secondary != null) {
            secondary.processFlags((viewMode == 0 ? 0 : 16) | 4);
        }
        // The cached handle is closed and its reference set to null, so a second pause skips it.
        DbInfo info = cachedState;
        if (info != null) {
            AbstractDatabase database = info.database;
            if (database != null) {
                ((MemDatabase) database).closeHandle(true);
                info.database = null;
            }
        }
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after super.onPostCreate, which the framework calls once any saved instance state
        // has been restored.
        navigator.syncState();
    }
}
