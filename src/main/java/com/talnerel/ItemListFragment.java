/*
 * Shows one page of a pager of stored items backed by a MemDatabase, and carries out everything
 * the user can do to those items from that page. buildAdapter runs database command 8 for the
 * page's parent id and turns each row into a ListItem for an ItemListAdapter2. refreshSelection,
 * selectPosition and setOriginAndShow install that adapter, re-check a row and report back to the
 * hosting AbstractPagerActivity and to neighbouring pages. onCreateContextMenu records the
 * long-pressed row in selectedPosition and selectedContactId and builds the menu from
 * classifyLink's verdict on the item text; onContextItemSelected then acts on that row, so it
 * depends on that earlier call. Contact picks and imports return through onActivityResult and
 * readContactRows and are written with insertEntry, while runtime permission checks go through
 * ensurePermission and resume in onRequestPermissionsResult.
 */
package com.talnerel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talnerel.light.ComplexNoteActivityLight;

import app.base.AppUtils;
import format.SqlFormatter;
import callbacks.NoOpCallback;
import androidx.core.content.ContextCompat;
import export.DisplayTextResult;
import logging.Logger;
import vcard.VCardWriter;
import sorting.SortComparator;
import dbcore.Checksum;
import androidx.core.widget.CompoundButtonCompat;
import android.widget.CheckBox;
import app.viewutils.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ItemListFragment extends Fragment {
    /**
     * Cached copy of setting 44, where -1 means not read yet, so getSortMode loads it on first
     * use. The three sort entries of the context menu overwrite this field and the setting
     * together, keeping the two in step.
     */
    public static int sortMode = -1;
    /**
     * Count and sum shared by every page, since they are static. buildAdapter and applyAmount fill
     * them only when displayMode is 2 and viewMode2 is at most 1; every other case uses the
     * per-page sumCount and totalSum.
     */
    public static int totalCount;
    public static double totalAmount;
    public ListView listView;
    public CheckBox toggleView;
    public FrameLayout containerLayout;
    public LinearLayout footerLayout;
    public TextView summaryView;
    public ImageView summaryIcon;
    public FloatingActionButton addButton;
    /**
     * Row id and list position of the row last long-pressed, captured in onCreateContextMenu; the
     * per-row actions in onContextItemSelected work on this pair rather than on whatever row is
     * checked when the menu item is chosen.
     */
    public long selectedContactId;
    public int selectedPosition;
    public ColorStateList tintColors;
    /**
     * Last position checked through checkPosition or selectItem. When selectItem sees a different
     * position, it moves the old value into previousPosition, which one command-19 menu action
     * uses as its target row.
     */
    public int lastCheckedPosition = -1;
    public int previousPosition = -1;
    /**
     * Set while building the menu: 1 when SettingsStore.matchesStored holds for the row, 2 when
     * settings 11 and 12 are both present, 0 otherwise. promptRepeat passes it to
     * showRepeatDialog, which picks a text id from it.
     */
    public int menuMode = 0;
    /**
     * Id whose children this page lists, plus that id's class; -1 means the page has nothing to
     * list. buildAdapter treats a set parent whose class is -1 as query mode 2.
     */
    public int parentId = -1;
    public int parentClassId = -1;
    /**
     * Pager index of this page. It selects the database through
     * AbstractPagerActivity.selectDatabase and identifies the page to the activity and to
     * SavedPosition.
     */
    public int pagePosition = -1;
    /**
     * Offset passed to every SavedPosition call. When viewMode2 is above 1, onActivityCreated sets
     * it to the length of the saved page list if autoAdvance is on, and to 0 otherwise.
     */
    public int homeDistance = -1;
    /**
     * Direction flag. True makes buildAdapter use query mode 1 instead of 0, and makes the
     * neighbour this page pushes its selection to page-1 rather than page+1.
     */
    public boolean showMode = false;
    /**
     * Set by a neighbouring page in onActivityCreated when it could not take its parent from this
     * page. The next refreshSelection here pushes the checked row to a neighbour and clears the
     * flag, but only if a row was checked.
     */
    public boolean pendingRefresh = false;
    public int textStyle = -1;
    /**
     * Flipped between 0 and 1 by a context menu entry, after which the list is rebuilt.
     */
    public int detailsToggle = 0;
    /**
     * Spacing setting read in loadColors. applyStyle derives cardRadius and innerPaddingPx from
     * it, and all three are -1 while the setting is unset.
     */
    public int paddingPx = -1;
    public int cardRadius = -1;
    public int innerPaddingPx = -1;
    public int textColorMode = -1;
    /**
     * Cleared to -1 by refreshCheckedItem. The next buildAdapter then reloads it with
     * ItemFunctionsActivity.queryFirstValue; otherwise it is kept across rebuilds.
     */
    public int checkedItemId = -1;
    /**
     * -1 until setActiveColumn first runs, then 0 when that call passed true and 1 otherwise. It
     * is saved as activecol and gates card padding and the mode-2 summary.
     */
    public int activeColumn = -1;
    /**
     * Layout inflated by onCreateView. loadColors runs there only while this still holds its
     * initial value, so a page given another layout keeps default colours.
     */
    public int layoutRes = 2131492943;
    /**
     * Footer mode set by updateVisibility. 0 turns the footer and sums off. Any positive value
     * turns them on, and 2 also adds bit 0x400 to the buildAdapter query mode and switches the
     * toggle text to the two-count form.
     */
    public int displayMode = -1;
    /**
     * Copied from the installed adapter's displayVariant by setAdapterData, and 0 with no adapter.
     * The toggle text shows it, and the toggle is checked while it is positive.
     */
    public int itemCount = 0;
    public int totalItems = 0;
    /**
     * Whether this page hosts the footer: 1 yes, 0 no. It becomes 2 when updateCheckedState
     * receives Integer.MAX_VALUE while it is 0. updateSummary and setAdapterData show footer parts
     * only for 1.
     */
    public int extraCount = -1;
    /**
     * Per-page count and sum, used when displayMode is 1 or viewMode2 is above 1. The shared
     * totalCount and totalAmount serve displayMode 2 otherwise.
     */
    public int sumCount = 0;
    public double totalSum = 0.0;
    /**
     * Derived from textStyle in applyStyle. It keeps 180 until a textStyle between 1 and 50
     * replaces it.
     */
    public int rotationAngle = 180;
    /**
     * Non-null only while readContactRows imports a whole contact. During that time insertEntry
     * queues entries aimed at parent -1 here instead of writing them, and readContactRows writes
     * the queue afterwards in sorted order.
     */
    public ArrayList pendingItems = null;
    /**
     * Listener modes 0 and 2 are wired to the footer toggle and the container panel in
     * onCreateView; a mode-1 listener is created there for the add button.
     */
    public final ActionClickListener toggleClickListener = new ActionClickListener(this, 0);
    public AdapterView.OnItemClickListener itemClickListener = new ItemClickRouter(6, this);
    public final ActionClickListener panelClickListener = new ActionClickListener(this, 2);

    /**
     * Rebuilds a display name from two parseLabel passes and asks the contacts provider whether
     * any contact has exactly that display_name. Pieces are joined with a single space only when
     * both neighbours are non-empty. The result is false when the query yields no cursor or no
     * row, and the cursor is closed in either case.
     */
    public static boolean hasContactWithName(FragmentActivity activity, String str) {
        ParsedField parsedFieldParseLabel = parseLabel(str);
        ParsedField parsedFieldParseLabel2 = parseLabel((String) parsedFieldParseLabel.value);
        StringBuilder builder = new StringBuilder();
        String first = (String) parsedFieldParseLabel2.result;
        StringBuilder sbAppend = builder.append(first);
        String last = (String) parsedFieldParseLabel2.value;
        StringBuilder sbAppend2 = sbAppend.append(last.length() > 0 && first.length() > 0 ? " " : "").append(last);
        String suffix = (String) parsedFieldParseLabel.result;
        String strAppendTo = SqlFormatter.concat(sbAppend2, suffix.length() <= 0 || first.length() <= 0 && last.length() <= 0 ? "" : " ", suffix);
        boolean z = true;
        Cursor cursorQuery = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"display_name"}, "display_name = ?", new String[]{strAppendTo}, null);
        if (cursorQuery == null || !cursorQuery.moveToFirst()) {
            z = false;
        }
        if (cursorQuery != null) {
            cursorQuery.close();
        }
        return z;
    }

    /**
     * Runs database command 49 with the argument "3,<id>". It returns true only when the result
     * has rows and the first column of the first row exceeds 1; no cursor, no rows, or a count of
     * 0 or 1 all give false. onCreateContextMenu uses it to decide whether to show the geo-fence
     * entry.
     */
    public static boolean hasMultipleLinks(AbstractDatabase abstractDatabase, long id) {
        String args = "3," + id;
        MemDatabase db = (MemDatabase) abstractDatabase;
        RSetCursor cursor = db.queryCursor(db.buildExecCommand(49, args));
        boolean multiple = false;
        if (cursor != null) {
            if (cursor.rset.fieldCount > 0 && db.advanceCursor(cursor).getInt(0) > 1) {
                multiple = true;
            }
            cursor.close();
        }
        return multiple;
    }

    /**
     * Runs command 11 for an item whose link text is str. For types 31 and 32,
     * UiHelper.lookupAddress must first find something, or the method returns false without
     * touching the database. With i equal to 0 nothing runs and the result is false. Any result
     * other than -1 shows a toast and returns true.
     */
    public static boolean runLinkCommand(AbstractDatabase abstractDatabase, FragmentActivity activity, String str, int i, int type, String[] parts) {
        if (type != 32 && type != 31 || UiHelper.lookupAddress(activity, str).length() != 0) {
            int result;
            if (i != 0) {
                // The template ends with one %s. When parts[0] is null it takes str, and one
                // placeholder suffices. Otherwise a second %s is appended, one for each of
                // parts[0] and parts[1] passed to executeOrReport.
                String args = SqlFormatter.wrapInt(i, "0,", ",0x7FFFFFFFFFFFFFFF,%s");
                if (parts[0] == null) {
                    parts[0] = str;
                } else {
                    args = SqlFormatter.concat(args, ",%s");
                }
                result = AbstractPagerActivity.executeOrReport(abstractDatabase, 11, args, parts[0], parts[1], activity);
            } else {
                result = -1;
            }
            if (result != -1) {
                AppUtils.showToastAndLog(activity, activity.getString(2131821701));
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a dialog with two spinners seeded from the item's flags and saves through
     * SaveDialogClickListener. The text id chosen from mode (1, 2 or any other value) is not used
     * as the dialog title; it is handed to that listener along with the database name, the item
     * and z.
     */
    public static void showRepeatDialog(FragmentActivity activity, String dbName, int mode, ListItem listItem, boolean z) {
        int titleId = mode == 1 ? 2131821723 : mode == 2 ? 2131821724 : 2131821721;
        View view = View.inflate(activity, 2131493084, null);
        Spinner spinner = (Spinner) view.findViewById(2131296617);
        spinner.setAdapter(ReminderEditFragment2.createUnitAdapter(activity, 2130903065));
        Spinner spinner2 = (Spinner) view.findViewById(2131296619);
        spinner2.setAdapter(ReminderEditFragment2.createUnitAdapter(activity, 2130903066));
        // Bits 4-7 and bits 12-15 of flags are the two spinner indexes. For example, flags 0x3020
        // selects entry 2 in the first spinner and entry 3 in the second.
        spinner.setSelection((int) ((listItem.flags & 0xf0L) >> 4));
        spinner2.setSelection((int) ((listItem.flags & 0xf000L) >> 12));
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(2131821652)
                .setNegativeButton(android.R.string.cancel, new DismissClickListener(0)).setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setView(view);
        dialog.show();
        // The OK listener is attached after show() because AlertDialog creates its buttons only
        // then. Setting it on the button itself replaces the builder's auto-dismiss handling, so
        // closing is left to SaveDialogClickListener, which receives the dialog.
        dialog.getButton(-1).setOnClickListener(new SaveDialogClickListener(dialog, spinner, spinner2, dbName, listItem, titleId, z));
    }

    /**
     * Decides what kind of link an item's text is and rewrites parts[0] into a URI string for
     * openItem, with parts[1] holding any text after the first space. For phone-like text, action
     * chooses between tel: (1 or 2), sms: (3) and mms: (4). Results: 1 unrecognised, 2 tel:, 3
     * sms:, 4 mms:, 5 mailto:, 6 http, 7 geo:, 8 PDF, 9 HTML or text file, 10 other local file, 11
     * type 29, 12 types 31 and 32, 13 SQL text. Types 22 to 25, 27 and 28 force phone, SMS, MMS,
     * mail, web and map handling.
     */
    public static int classifyLink(String str, String[] parts, int action, int type) {
        String text = str;
        if (type == 29) {
            return 11;
        }
        if (type != 32 && type != 31) {
            // Text shorter than two characters cannot hold a scheme, so it returns 1 before parts
            // is filled.
            if (str.length() < 2) {
                return 1;
            }
            // Only the text before the first space is the link. The rest goes to parts[1], which
            // openItem later uses as mail text or as an SMS body.
            int space = str.indexOf(' ');
            parts[0] = str;
            parts[1] = "";
            if (space != -1) {
                parts[1] = str.substring(space + 1);
                parts[0] = str.substring(0, space);
            }
            if (str.indexOf("http://") == 0) {
                return 6;
            }
            if (str.indexOf("https://") == 0) {
                return 6;
            }
            // A local file reference is typed by its extension first. If no extension matches, a
            // reference longer than 7 characters becomes 10, while a shorter one falls through to
            // the checks below.
            if (str.indexOf("file://") == 0 || str.indexOf("content://") == 0 || str.indexOf("/external_files/") == 0
                    || str.indexOf("/external/") == 0) {
                int fileType = fileLinkType(parts[0]);
                if (fileType != 1) {
                    return fileType;
                }
                if (parts[0].length() > 7) {
                    return 10;
                }
            }
            if (type == 27) {
                int dot = parts[0].indexOf('.');
                int slash = parts[0].indexOf('/');
                if (dot <= 0 || slash <= 0 || dot >= slash) {
                    int fileType = fileLinkType(parts[0]);
                    if (fileType != 1) {
                        return fileType;
                    }
                }
                parts[0] = "http://" + parts[0];
                return 6;
            }
            // Map handling applies when the text starts with geo: or the type is 28; everything
            // else continues into the phone, message and mail checks.
            int geo = str.indexOf("geo:");
            if (geo != 0 && type != 28) {
                int tel = str.indexOf("tel:");
                // A tel: prefix or type 22 makes a phone link. The number after the four-character
                // scheme is re-encoded for tel:, or re-prefixed with sms: or mms: according to
                // action. Any other action leaves parts[0] with its tel: prefix and falls through
                // to the checks below.
                if (tel == 0 || type == 22) {
                    if (tel != 0) {
                        parts[0] = "tel:" + parts[0];
                    }
                    if (action == 2 || action == 1) {
                        parts[0] = "tel:" + Uri.encode(parts[0].substring(4));
                        return 2;
                    }
                    if (action == 3) {
                        parts[0] = "sms:" + parts[0].substring(4);
                        return 3;
                    }
                    if (action == 4) {
                        parts[0] = "mms:" + parts[0].substring(4);
                        return 4;
                    }
                }
                int sms = str.indexOf("sms:");
                // sms: and mms: texts, or types 23 and 24, follow the same pattern and switch
                // scheme by action. When the existing scheme already matches the action it is kept
                // unchanged.
                if (sms == 0 || type == 23) {
                    if (sms != 0) {
                        parts[0] = "sms:" + parts[0];
                    }
                    if (action == 2 || action == 1) {
                        parts[0] = "tel:" + Uri.encode(parts[0].substring(4));
                        return 2;
                    }
                    if (action == 3) {
                        return 3;
                    }
                    if (action == 4) {
                        parts[0] = "mms:" + parts[0].substring(4);
                        return 4;
                    }
                }
                int mms = str.indexOf("mms:");
                if (mms == 0 || type == 24) {
                    if (mms != 0) {
                        parts[0] = "mms:" + parts[0];
                    }
                    if (action == 2 || action == 1) {
                        parts[0] = "tel:" + Uri.encode(parts[0].substring(4));
                        return 2;
                    }
                    if (action == 3) {
                        parts[0] = "sms:" + parts[0].substring(4);
                        return 3;
                    }
                    if (action == 4) {
                        return 4;
                    }
                }
                int mailto = str.indexOf("mailto:");
                if (mailto != 0 && type != 25) {
                    int at = parts[0].indexOf('@');
                    if (at != -1 && parts[0].indexOf('.', at) != -1) {
                        parts[0] = "mailto:" + parts[0];
                        return 5;
                    }
                    // A leading + followed only by digits, parentheses and hyphens, with 10 to 15
                    // digits, counts as a phone number. For example, +441234567890 has 12 digits
                    // and becomes a tel: link, or sms:/mms: for actions 3 and 4. Any other
                    // character, or a digit count outside that range, ends the scan without a
                    // match.
                    if (str.charAt(0) == '+') {
                        int index = 1;
                        int digits = 0;
                        while (true) {
                            if (index >= parts[0].length()) {
                                if (digits > 9 && digits < 16) {
                                    if (action == 3) {
                                        parts[0] = "sms:" + parts[0];
                                        return 3;
                                    }
                                    if (action == 4) {
                                        parts[0] = "mms:" + parts[0];
                                        return 4;
                                    }
                                    parts[0] = "tel:" + Uri.encode(parts[0]);
                                    return 2;
                                }
                                break;
                            }
                            if ("0123456789()-".indexOf(parts[0].charAt(index)) == -1) {
                                break;
                            }
                            if (parts[0].charAt(index) >= '0' && parts[0].charAt(index) <= '9') {
                                digits++;
                            }
                            index++;
                        }
                    }
                    int dot = parts[0].indexOf('.');
                    if (dot > 0) {
                        int from = dot + 3;
                        if (parts[0].indexOf('/', from) != -1) {
                            parts[0] = "http://" + parts[0];
                            return 6;
                        }
                        if (parts[0].indexOf('.', from) != -1) {
                            parts[0] = "http://" + parts[0];
                            return 6;
                        }
                    }
                    // Type 101 text with SQL starting at index 2 returns 13; anything still
                    // unmatched returns 1.
                    if (type == 101 && str.indexOf("SQL") == 2) {
                        return 13;
                    }
                    return 1;
                }
                // Text that already starts with mailto:, or any type-25 text, counts as mail; only
                // a missing scheme is added.
                if (mailto != 0) {
                    parts[0] = "mailto:" + parts[0];
                }
                return 5;
            }
            // Map text is built from the whole string, not just parts[0]. Unless parts[0] contains
            // ?z= after its first character, the text after geo: becomes a search query. For
            // example, Main St 5 with type 28 gives geo:0,0?q=Main%20St%205.
            if (geo != 0) {
                parts[0] = "geo:" + parts[0];
                text = "geo:".concat(str);
            }
            if (parts[0].indexOf("?z=") <= 0) {
                parts[0] = text.substring(4);
                parts[0] = "geo:0,0?q=" + Uri.encode(parts[0]);
            }
            return 7;
        }
        return 12;
    }

    /**
     * Returns list unchanged when color is -1. Otherwise it builds a three-state list that keeps
     * the original disabled and checked colours and uses color, forced fully opaque, for every
     * other state. The specs are ordered disabled, checked, empty because a ColorStateList returns
     * the colour of the first spec that matches, and the empty spec matches anything.
     */
    public static ColorStateList withCheckedColor(ColorStateList list, int color) {
        if (color != -1) {
            int disabledColor = list.getColorForState(new int[]{-android.R.attr.state_enabled}, 0);
            int checkedColor = list.getColorForState(new int[]{android.R.attr.state_checked,
                    android.R.attr.state_enabled}, 0);
            int[] colors = new int[3];
            colors[0] = disabledColor;
            colors[1] = checkedColor;
            int[] defaultState = new int[0];
            int[][] states = {{-android.R.attr.state_enabled}, {android.R.attr.state_checked}, defaultState};
            colors[2] = color | 0xff000000;
            list = new ColorStateList(states, colors);
        }
        return list;
    }

    /**
     * Picks one of three colour-list resources: the first when setting 205 is positive, otherwise
     * one of two chosen by AbstractPagerActivity.isEvenSetting. It then replaces the default-state
     * colour with color unless color is -1.
     */
    public static ColorStateList getTintList(FragmentActivity activity, int color) {
        int[] labelIds = AbstractPagerActivity.sLabelIdsPrimary;
        ColorStateList list = ContextCompat.getColorStateList(activity, SettingsStore.getIntFrom(205, -1, SettingsStore.settingsDb) > 0 ? 2131099700 : AbstractPagerActivity.isEvenSetting() ? 2131099698 : 2131099699);
        return color != -1 ? withCheckedColor(list, color) : list;
    }

    /**
     * Compares the first occurrence of each extension with the index at which it would have to
     * start to end the string. For example, notes.pdf has .pdf at 5, its length 9 minus 4, so it
     * returns 8. .html and .txt return 9, and anything else returns 1.
     */
    public static int fileLinkType(String str) {
        if (str.indexOf(".pdf") == str.length() - 4) {
            return 8;
        }
        if (str.indexOf(".html") == str.length() - 5) {
            return 9;
        }
        if (str.indexOf(".txt") == str.length() - 4) {
            return 9;
        }
        return 1;
    }

    public static int getSortMode() {
        if (sortMode == -1) {
            sortMode = SettingsStore.getIntFrom(44, 0, SettingsStore.settingsDb);
        }
        return sortMode;
    }

    /**
     * Starts a LibraryUpdateTask for listItem when the database is not deleteOnClose and its
     * getFlags version is at least 4. The task is skipped when sample data of kind 4 is present
     * and the file is named sample or matches currentQuery. Before starting, messageId is replaced
     * when setting 6 of this database is 0 or, failing that, when global setting 135 is 0. Every
     * other case only shows a toast: a version below 4 gets a message built from the version and
     * file name, and otherwise one of two messages is chosen by deleteOnClose.
     */
    public static void startSaveTask(Context context, int messageId, boolean flag, int mode, ListItem listItem, AbstractDatabase abstractDatabase) {
        MemDatabase db = (MemDatabase) abstractDatabase;
        int version = db.getFlags(false);
        if (!db.deleteOnClose && version >= 4) {
            String name = db.getFileName();
            if (!AbstractPagerActivity.hasSampleData(4) || !name.equals("sample") && !name.equals(AbstractPagerActivity.currentQuery)) {
                if (SettingsStore.getIntFrom(6, 0, db) == 0) {
                    messageId = 2131821032;
                } else if (SettingsStore.getIntFrom(135, 1, SettingsStore.settingsDb) == 0) {
                    messageId = 2131821033;
                }
                AsyncTask task = new LibraryUpdateTask(2);
                String dbName = db.getFileName();
                // All inputs travel in one WidgetSettings record, whose fields are reused for the
                // message id, flag, mode, item and database name.
                WidgetSettings params = new WidgetSettings();
                params.context = context;
                params.appWidgetId = messageId;
                params.enabled = flag;
                params.updateCount = mode;
                params.task = listItem;
                params.title = dbName;
                task.execute(new WidgetSettings[]{params});
                return;
            }
        }
        AppUtils.showToastAndLog(context,
                version < 4
                ? SqlFormatter.startWith(String.format(context.getString(2131820888), Integer.valueOf(version), db.getFileName()))
                .append(context.getString(2131821167)).toString()
                : String.format(context.getString(!db.deleteOnClose ? 2131821031 : 2131820904), db.getFileName()));
    }

    /**
     * Splits str at its first space and returns a ParsedField built from the head, kind 3 and the
     * trailing label. A head in parentheses is unwrapped, and the label starts two characters
     * after the closing parenthesis. For example, (home) 555 gives head home and label 555, and
     * 555 work gives 555 and work. Text without a space only loses surrounding parentheses, so (x)
     * becomes x. A space at the very end leaves the label empty.
     */
    public static ParsedField parseLabel(String str) {
        int length = str.length();
        int space = str.indexOf(' ');
        String label = "";
        int start = 0;
        if (space >= 0) {
            int close;
            int labelStart;
            if (str.charAt(0) == '(' && (close = str.indexOf(')')) > 1) {
                start = 1;
                labelStart = close + 1;
                space = close;
            } else {
                labelStart = space;
            }
            String head = str.substring(start, space);
            if (labelStart < length - 1) {
                label = str.substring(labelStart + 1);
            }
            str = head;
        } else if (length > 2 && str.charAt(0) == '(') {
            int end = length - 1;
            if (str.charAt(end) == ')') {
                str = str.substring(1, end);
            }
        }
        return new ParsedField(str, 3, label);
    }

    /**
     * Parses str with parseLabel, parses that result's value again, and compares the inner
     * result's text case-insensitively with two localized strings. The first match gives kind 1
     * and the second kind 2; any other non-empty label gives 0, and an empty one gives 3.
     * formatTypeLabel maps kinds 0 to 2 back to text.
     */
    public static ParsedField parseEmailType(FragmentActivity activity, String str) {
        ParsedField field = parseLabel(str);
        ParsedField inner = parseLabel((String) field.value);
        String home = activity.getString(2131821385);
        String label = (String) inner.result;
        if (home.compareToIgnoreCase(label) == 0) {
            field.kind = 1;
        } else if (activity.getString(2131821388).compareToIgnoreCase(label) == 0) {
            field.kind = 2;
        } else if (label.length() > 0) {
            field.kind = 0;
        } else {
            field.kind = 3;
        }
        return field;
    }

    /**
     * Builds the email suffix: kind 0 appends the custom label after a space, kinds 1 and 2 append
     * the same localized strings parseEmailType matches, and any other kind appends nothing.
     * Imports pass the contacts provider's email type from column data2 as the kind.
     */
    public static String formatTypeLabel(int type, FragmentActivity activity, String label) {
        return type != 0 ? type != 1 ? type != 2 ? "" : " " + activity.getString(2131821388) : " " + activity.getString(2131821385)
                : SqlFormatter.concat(" ", label);
    }

    /**
     * Maps the protocol name found by two parseLabel passes to a numeric code, case-insensitively,
     * for nine fixed names; unknown names give -1. The codes are the ones readContactRows turns
     * back into these same names when importing instant-messaging rows.
     */
    public static ParsedField parseImType(String str) {
        ParsedField field = parseLabel(str);
        String label = (String) parseLabel((String) field.value).result;
        if (label.compareToIgnoreCase("AIM") == 0) {
            field.kind = 0;
        } else if (label.compareToIgnoreCase("Google Talk") == 0) {
            field.kind = 5;
        } else if (label.compareToIgnoreCase("ICQ") == 0) {
            field.kind = 6;
        } else if (label.compareToIgnoreCase("Jabber") == 0) {
            field.kind = 7;
        } else if (label.compareToIgnoreCase("Windows Live") == 0) {
            field.kind = 1;
        } else if (label.compareToIgnoreCase("Netmeeting") == 0) {
            field.kind = 8;
        } else if (label.compareToIgnoreCase("QQ") == 0) {
            field.kind = 4;
        } else if (label.compareToIgnoreCase("Skype") == 0) {
            field.kind = 3;
        } else if (label.compareToIgnoreCase("Yahoo") == 0) {
            field.kind = 2;
        } else {
            field.kind = -1;
        }
        return field;
    }

    /**
     * Splits at the first ", ", or at the first comma when there is none, and returns a
     * ParsedField of the part before, kind 0 and the part after. For example, Box, Top and Box,Top
     * both give Box and Top, and text without a comma stays whole with an empty second part.
     * readContactRows joins organization rows with ", ".
     */
    public static ParsedField splitAtComma(String str) {
        int index = str.indexOf(", ");
        int length = str.length();
        String rest = "";
        String head;
        if (index >= 0) {
            head = index > 0 ? str.substring(0, index) : "";
            length -= 2;
            if (index < length) {
                index += 2;
                rest = str.substring(index);
            }
            str = head;
        } else {
            int comma = str.indexOf(",");
            if (comma >= 0) {
                head = comma > 0 ? str.substring(0, comma) : "";
                if (comma < --length) {
                    comma++;
                    rest = str.substring(comma);
                }
                str = head;
            }
        }
        return new ParsedField(str, 0, rest);
    }

    /**
     * Uses the same two-pass parse as parseEmailType, with seven localized phone labels mapped to
     * kinds 1 to 6 and 8. Any other non-empty label gives 0, and an empty one gives 7. typeLabel
     * maps each of these kinds back to the same string.
     */
    public static ParsedField parsePhoneType(FragmentActivity activity, String str) {
        ParsedField field = parseLabel(str);
        ParsedField inner = parseLabel((String) field.value);
        String home = activity.getString(2131821385);
        String label = (String) inner.result;
        if (home.compareToIgnoreCase(label) == 0) {
            field.kind = 1;
        } else if (activity.getString(2131821388).compareToIgnoreCase(label) == 0) {
            field.kind = 3;
        } else if (activity.getString(2131821386).compareToIgnoreCase(label) == 0) {
            field.kind = 2;
        } else if (activity.getString(2131821384).compareToIgnoreCase(label) == 0) {
            field.kind = 4;
        } else if (activity.getString(2131821383).compareToIgnoreCase(label) == 0) {
            field.kind = 5;
        } else if (activity.getString(2131821387).compareToIgnoreCase(label) == 0) {
            field.kind = 6;
        } else if (activity.getString(2131821382).compareToIgnoreCase(label) == 0) {
            field.kind = 8;
        } else if (label.length() > 0) {
            field.kind = 0;
        } else {
            field.kind = 7;
        }
        return field;
    }

    /**
     * Builds the suffix appended after a phone number: a space and the custom label for 0, a space
     * and a localized label for 1 to 6 and 8, and nothing otherwise. Import paths pass the
     * contacts provider's phone type from data2 straight in, so provider codes outside these cases
     * get no label.
     */
    public static String typeLabel(int type, FragmentActivity activity, String label) {
        String result;
        switch (type) {
            case 0:
                result = SqlFormatter.concat(" ", label);
                break;
            case 1:
                result = " " + activity.getString(2131821385);
                break;
            case 2:
                result = " " + activity.getString(2131821386);
                break;
            case 3:
                result = " " + activity.getString(2131821388);
                break;
            case 4:
                result = " " + activity.getString(2131821384);
                break;
            case 5:
                result = " " + activity.getString(2131821383);
                break;
            case 6:
                result = " " + activity.getString(2131821387);
                break;
            case 8:
                result = " " + activity.getString(2131821382);
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Rebuilds this page's list and re-checks a row. i is the item id to select (-1 for none), z
     * keeps the old adapter's sort mode, and z2 re-reads parentClassId with command 61 before
     * building. Afterwards the activity learns whether the checked row is the adapter's primary
     * row, and the add button is shown or hidden. With no list view, or with neither a parent nor
     * an id, only those last two steps run.
     */
    public void refreshSelection(int i, boolean z, boolean z2) {
        updateVisibility();
        ListView listView = this.listView;
        boolean isPrimary = false;
        if (listView != null && (this.parentId != -1 || i != -1)) {
            ItemListAdapter2 adapterGeneric2 = (ItemListAdapter2) listView.getAdapter();
            int previousSort;
            int position;
            if (adapterGeneric2 != null) {
                previousSort = adapterGeneric2.sortMode;
                position = this.listView.getCheckedItemPosition();
            } else {
                previousSort = -1;
                position = -1;
            }
            int p1ClassId = this.parentId;
            ItemListAdapter2 adapterGeneric;
            // Without a parent, an item id alone can still be listed: buildAdapter receives it
            // with class -1, which selects query mode 2.
            if (p1ClassId == -1 && i != -1) {
                adapterGeneric = buildAdapter(i, -1);
            } else if (z2) {
                // Command 61 returns the parent's class in its first column. A missing database,
                // cursor or row leaves -1.
                AbstractDatabase dbAbstractDatabaseSelectDatabase = AbstractPagerActivity.selectDatabase(this.pagePosition);
                int classId;
                if (dbAbstractDatabaseSelectDatabase != null) {
                    String args = SqlFormatter.prefixInt(p1ClassId, "");
                    MemDatabase db = (MemDatabase) dbAbstractDatabaseSelectDatabase;
                    RSetCursor rSetCursorQueryCursor = db.queryCursor(db.buildExecCommand(61, args));
                    if (rSetCursorQueryCursor != null) {
                        RSetCursor rSetCursorAdvanceCursor = db.advanceCursor(rSetCursorQueryCursor);
                        if (rSetCursorAdvanceCursor != null) {
                            classId = rSetCursorAdvanceCursor.getInt(0);
                        } else {
                            classId = -1;
                        }
                        rSetCursorQueryCursor.close();
                    } else {
                        classId = -1;
                    }
                } else {
                    classId = -1;
                }
                this.parentClassId = classId;
                adapterGeneric = buildAdapter(this.parentId, classId);
            } else {
                adapterGeneric = buildAdapter(p1ClassId, this.parentClassId);
            }
            setAdapterData(adapterGeneric);
            if (adapterGeneric != null) {
                if (z && previousSort != -1) {
                    adapterGeneric.setSortMode(previousSort);
                }
                // The requested id takes priority. Otherwise the previous checked position is kept
                // but clamped into the new list, so a list shrunk from 10 rows to 5 moves position
                // 7 to 4, and no previous position means row 0.
                int found = adapterGeneric.positionOfId(i);
                if (found == -1) {
                    if (position == -1) {
                        position = 0;
                    } else if (position >= adapterGeneric.getCount()) {
                        position = adapterGeneric.getCount() - 1;
                    }
                } else {
                    position = found;
                }
                checkPosition(position);
                if (this.showMode) {
                    // In showMode the primary row is the one buildAdapter found with column 1
                    // equal to 0. When the adapter is sorted, its raw index is looked up in
                    // sortedIndices to get the visible position before comparing with the checked
                    // position. An index beyond the item array counts as no primary row.
                    int primary = adapterGeneric.selectedIndex;
                    if (primary != -1) {
                        ListItem[] items = adapterGeneric.items;
                        if (primary < items.length) {
                            if (adapterGeneric.sortMode != 0) {
                                // find where the primary item ended up after sorting
                                int sorted = -1;
                                for (int k = 0; k < items.length; k++) {
                                    if (adapterGeneric.sortedIndices[k] == adapterGeneric.selectedIndex) {
                                        sorted = k;
                                        break;
                                    }
                                }
                                primary = sorted;
                            }
                        } else {
                            primary = -1;
                        }
                    }
                    isPrimary = primary == position;
                } else {
                    isPrimary = false;
                }
                // A neighbour asked for an update from onActivityCreated. In showMode the target
                // is the previous page; otherwise it is the next page, and only when that page is
                // below the adapter's page limit. The target adopts the checked item as its parent
                // and rebuilds. The flag is cleared only when a row was checked.
                if (this.pendingRefresh) {
                    ListItem listItem = (ListItem) this.listView.getItemAtPosition(position);
                    if (listItem != null) {
                        AbstractPagerActivity abstractPagerActivity = (AbstractPagerActivity) getActivity();
                        int page = this.pagePosition;
                        int id = listItem.id;
                        int type = listItem.type;
                        boolean show = this.showMode;
                        neighbour: {
                            int neighbourPage;
                            if (show) {
                                neighbourPage = page - 1;
                            } else {
                                neighbourPage = page + 1;
                                if (neighbourPage >= abstractPagerActivity.pagerAdapter.pageLimit) {
                                    break neighbour;
                                }
                            }
                            ItemListFragment itemListFragment = (ItemListFragment) abstractPagerActivity.pagerAdapter.getFragmentAt(neighbourPage);
                            if (itemListFragment != null) {
                                itemListFragment.setParentState(id, type, show);
                                itemListFragment.refreshCheckedItem(false, true);
                            }
                        }
                        this.pendingRefresh = false;
                    }
                }
            }
            this.listView.invalidateViews();
        }
        // Runs whether or not a list was built; isPrimary stays false when none was.
        AbstractPagerActivity abstractPagerActivity = (AbstractPagerActivity) getActivity();
        if (abstractPagerActivity != null) {
            abstractPagerActivity.setCurrentPage(this.pagePosition, isPrimary);
        }
        if (this.addButton != null) {
            AbstractDatabase dbAbstractDatabaseSelectDatabase2 = AbstractPagerActivity.selectDatabase(this.pagePosition);
            // show is called only with an open database, outside showMode, in view mode 0, and on the
            // page now shown; hide is called otherwise.
            if ((dbAbstractDatabaseSelectDatabase2 != null ? dbAbstractDatabaseSelectDatabase2.handle : 0L) != 0L && !this.showMode && AbstractPagerActivity.viewMode == 0 && abstractPagerActivity != null && this.pagePosition == abstractPagerActivity.getCurrentIndex()) {
                this.addButton.show();
            } else {
                this.addButton.hide();
            }
        }
    }

    /**
     * True when the view does not exist yet or no adapter is installed. setAdapterData installs
     * null when buildAdapter finds no rows, so a parent without children also counts as empty.
     */
    public final boolean isListEmpty() {
        ListView listView = this.listView;
        if (listView == null) {
            return true;
        }
        return ((ItemListAdapter2) listView.getAdapter()) == null;
    }

    /**
     * Links the item held in AbstractPagerActivity.cachedState under this page's parent with
     * command 46, with i and i2 ending the argument list. The first column of the result is the
     * new row id, or -2 when there is no cursor or row. A nonzero third column queues an ImportJob
     * over db.queryAll on DataUtils.defaults. A new id shows a toast, unlocks the editor, selects
     * that id, refreshes alarm and listener state, and records event 775 when i is 0 or 776
     * otherwise. -1 shows a failure toast, and -2 shows nothing.
     */
    public final void linkContact(int i, int i2, AbstractDatabase abstractDatabase) {
        if (AbstractPagerActivity.cachedState != null) {
            String str = AbstractPagerActivity.cachedState.name;
            int parent = this.parentId;
            String args = parent + ",%s," + AbstractPagerActivity.cachedState.id + ",%s," + i + "," + i2;
            String fileName = abstractDatabase.getFileName();
            MemDatabase db = (MemDatabase) abstractDatabase;
            String command = db.formatCommandWithArgs(46, args, str, fileName);
            abstractDatabase.getFileName();
            RSetCursor rSetCursorQueryCursor = db.queryCursor(command);
            int intParam2 = 0;
            int i3;
            if (rSetCursorQueryCursor != null) {
                RSetCursor rSetCursorAdvanceCursor = db.advanceCursor(rSetCursorQueryCursor);
                if (rSetCursorAdvanceCursor != null) {
                    i3 = rSetCursorAdvanceCursor.getInt(0);
                    intParam2 = rSetCursorAdvanceCursor.getInt(2);
                } else {
                    i3 = -2;
                }
                rSetCursorQueryCursor.close();
            } else {
                i3 = -2;
            }
            if (intParam2 != 0) {
                RSetCursor flagsCursor = db.queryAll();
                // The cursor is handed to the ImportJob when it has a first row, so it is closed
                // here only when empty.
                if (flagsCursor != null) {
                    if (flagsCursor.moveToFirst()) {
                        ImportJob job = new ImportJob(str, flagsCursor, abstractDatabase.getFileName());
                        DataUtils.defaults.enqueue(new DatabaseTask(), job, true, -1);
                    } else {
                        flagsCursor.close();
                    }
                }
            }
            if (i3 != -1 && i3 != -2) {
                AppUtils.showToastAndLog(getActivity(), getString(2131821377));
                ((AbstractPagerActivity) getActivity()).unlockEditor();
                saveAndRefresh(this.parentId, this.parentClassId, i3);
                MWMAlarmService.refresh(abstractDatabase);
                MWMListenerService.countAlert(abstractDatabase);
                ViewUtils.getInstance();
                ViewUtils.loadConfig().trackEvent(i == 0 ? 775 : 776);
            } else if (i3 == -1) {
                AppUtils.showToastAndLog(getActivity(), getString(2131821376));
            }
        }
    }

    /**
     * Receives the picker results started by pickContact, whose request code doubles as the action
     * code; only RESULT_OK (-1) is handled. Codes 4, 5, 9, 10 and 11 read the picked contact
     * through handleContactUri: code 4 takes every data kind, and each of the others takes one
     * MIME type. Codes 6, 7 and 8 read the picked phone, postal or email rows directly and insert
     * each one under the parent as type 22, 28 or 25.
     */
    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        if (i2 == -1) {
            Uri data = intent.getData();
            Cursor cursorQuery = null;
            switch (i) {
                case 4:
                    handleContactUri(data, null);
                    break;
                case 5:
                    handleContactUri(data, "vnd.android.cursor.item/name");
                    break;
                case 6: {
                    cursorQuery = getActivity().getContentResolver().query(data, new String[]{"data1", "data2", "data3"}, null, null, null);
                    if (cursorQuery != null && cursorQuery.moveToFirst()) {
                        int itemId;
                        do {
                            String string = cursorQuery.getString(cursorQuery.getColumnIndex("data1"));
                            int i4 = cursorQuery.getInt(cursorQuery.getColumnIndex("data2"));
                            String string2 = cursorQuery.getString(cursorQuery.getColumnIndex("data3"));
                            itemId = insertEntry(SqlFormatter.startWith(string).append(typeLabel(i4, getActivity(), string2)).toString(), this.parentId, 22);
                        } while (cursorQuery.moveToNext());
                        // Only the id returned for the last row decides whether a selection
                        // follows, so a failure on the last of several rows leaves the earlier
                        // inserts unselected.
                        if (itemId != -1) {
                            saveAndRefresh(this.parentId, this.parentClassId, itemId);
                        }
                    }
                    break;
                }
                case 7: {
                    cursorQuery = getActivity().getContentResolver().query(data, new String[]{"data1"}, null, null, null);
                    if (cursorQuery != null && cursorQuery.moveToFirst()) {
                        int itemId;
                        do {
                            itemId = insertEntry(cursorQuery.getString(cursorQuery.getColumnIndex("data1")), this.parentId, 28);
                        } while (cursorQuery.moveToNext());
                        if (itemId != -1) {
                            saveAndRefresh(this.parentId, this.parentClassId, itemId);
                        }
                    }
                    break;
                }
                case 8: {
                    cursorQuery = getActivity().getContentResolver().query(data, new String[]{"data1", "data2", "data3"}, null, null, null);
                    if (cursorQuery != null && cursorQuery.moveToFirst()) {
                        int itemId;
                        do {
                            String string3 = cursorQuery.getString(cursorQuery.getColumnIndex("data1"));
                            int i7 = cursorQuery.getInt(cursorQuery.getColumnIndex("data2"));
                            String string4 = cursorQuery.getString(cursorQuery.getColumnIndex("data3"));
                            itemId = insertEntry(SqlFormatter.startWith(string3).append(formatTypeLabel(i7, getActivity(), string4)).toString(), this.parentId, 25);
                        } while (cursorQuery.moveToNext());
                        if (itemId != -1) {
                            saveAndRefresh(this.parentId, this.parentClassId, itemId);
                        }
                    }
                    break;
                }
                case 9:
                    handleContactUri(data, "vnd.android.cursor.item/im");
                    break;
                case 10:
                    handleContactUri(data, "vnd.android.cursor.item/website");
                    break;
                case 11:
                    handleContactUri(data, "vnd.android.cursor.item/email_v2");
                    break;
                default:
                    // Unknown request codes return before any cursor is opened.
                    return;
            }
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        }
    }

    /**
     * Integer.MAX_VALUE turns an extraCount of 0 into 2 and leaves other values alone. Any other
     * value is a page position: when viewMode2 is above 1, this page gets extraCount 1 if its
     * position equals i and 0 otherwise. The list is redrawn, and when viewMode2 is above 1 the
     * summary is recomputed for the new extraCount.
     */
    public void updateCheckedState(int i) {
        AbsListView absListView = this.listView;
        if (absListView != null) {
            if (i == Integer.MAX_VALUE) {
                if (this.extraCount == 0) {
                    this.extraCount = 2;
                }
            } else if (AbstractPagerActivity.viewMode2 > 1) {
                this.extraCount = this.pagePosition == i ? 1 : 0;
            }
            absListView.invalidateViews();
            if (AbstractPagerActivity.viewMode2 > 1) {
                updateSummary();
            }
        }
    }

    /**
     * Undoes applyCardPadding by removing the padding, elevation and translation.
     */
    public final void resetElevation() {
        if (this.listView != null) {
            this.containerLayout.setPadding(0, 0, 0, 0);
            this.listView.setElevation(0.0F);
            this.listView.setTranslationZ(0.0F);
        }
    }

    /**
     * Starts the system picker with request code i. When z is true, READ_CONTACTS is checked
     * first; if it is missing, ensurePermission requests it and onRequestPermissionsResult calls
     * back here with z false. Codes 4, 5, 9 and 10 pick a whole contact, which onActivityResult
     * narrows later; 6, 7 and 8 pick phone, postal and email rows. Any other code does nothing.
     */
    public final void pickContact(int i, boolean z) {
        if (z && !ensurePermission(i)) {
            return;
        }
        Intent intent = new Intent("android.intent.action.PICK");
        switch (i) {
            case 4:
            case 5:
                intent.setType("vnd.android.cursor.dir/contact");
                break;
            case 6:
                intent.setType("vnd.android.cursor.dir/phone_v2");
                break;
            case 7:
                intent.setType("vnd.android.cursor.dir/postal-address_v2");
                break;
            case 8:
                intent.setType("vnd.android.cursor.dir/email_v2");
                break;
            case 9:
                intent.setType("vnd.android.cursor.dir/contact");
                break;
            case 10:
                intent.setType("vnd.android.cursor.dir/contact");
                break;
            default:
                return;
        }
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, i);
        } else {
            // When no app can pick email rows, the whole-contact picker is tried under request
            // code 11, which onActivityResult reads as email-only.
            Logger.log("MWME_95 " + i);
            if (i == 8) {
                intent.setType("vnd.android.cursor.dir/contact");
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, 11);
                }
            }
        }
    }

    /**
     * Every fragment in the activity receives this callback until one returns true, so a menu
     * built by another page is declined with false; currentPage2 is set at the end of
     * onCreateContextMenu. Each branch acts on the selectedPosition and selectedContactId captured
     * when the menu was built, and returns true once the item is recognised, even when nothing
     * changed.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem menuItem) {
        int page = ((AbstractPagerActivity) getActivity()).currentPage2;
        if (page != this.pagePosition) {
            return false;
        }
        AbstractDatabase dbAbstractDatabaseSelectDatabase = AbstractPagerActivity.selectDatabase(this.pagePosition);
        int itemId = menuItem.getItemId();
        if (itemId == 2131296494) {
            // Deleting is ignored in showMode. With setting 140 on, the user confirms first
            // through the activity's dialog, with the item text shortened to 25 characters;
            // otherwise deleteItem runs at once.
            if (this.showMode) {
                return true;
            }
            if (SettingsStore.getIntFrom(140, 0, SettingsStore.settingsDb) != 0) {
                String str = ((ListItem) this.listView.getItemAtPosition(this.selectedPosition)).text;
                String shown = str.length() > 25 ? getString(2131821103, str.substring(0, 25)) : getString(2131821653, str);
                String message = String.format(getString(2131821337), shown);
                ((AbstractPagerActivity) getActivity()).showConfirmDialog(message, this.pagePosition, 2);
            } else {
                deleteItem(this.pagePosition, dbAbstractDatabaseSelectDatabase, false);
            }
            return true;
        }
        if (itemId == 2131297236) {
            // Command 19 is run with a variant code: 1 or 4 here, 0 or 3 in the next branch, 2 or
            // 5 in the one after that, using the higher value in showMode. A result other than -1
            // and 0 rebuilds the list with the row above, below, or at the same position checked,
            // respectively.
            String str2 = "" + (this.showMode ? "4," : "1,") + this.parentId + "," + this.selectedContactId + ",0";
            MemDatabase db = (MemDatabase) dbAbstractDatabaseSelectDatabase;
            int intParam = db.queryInt(db.buildExecCommand(19, str2));
            if (intParam != -1 && intParam != 0) {
                navigateTo(this.selectedPosition - 1, true);
            }
            return true;
        }
        if (itemId == 2131296520) {
            String str3 = "" + (this.showMode ? "3," : "0,") + this.parentId + "," + this.selectedContactId + ",0";
            MemDatabase db2 = (MemDatabase) dbAbstractDatabaseSelectDatabase;
            int intParam2 = db2.queryInt(db2.buildExecCommand(19, str3));
            if (intParam2 != -1 && intParam2 != 0) {
                navigateTo(this.selectedPosition + 1, true);
            }
            return true;
        }
        // Uses previousPosition, the row checked before the current one. Nothing runs when there
        // is none or when it is the same row.
        if (itemId == 2131296835) {
            int i3 = this.selectedPosition;
            int i4 = this.previousPosition;
            if (i3 != i4 && i4 != -1) {
                ListItem listItem2 = (ListItem) this.listView.getItemAtPosition(i4);
                if (listItem2 != null) {
                    String str4 = "" + (this.showMode ? "5," : "2,") + this.parentId + "," + this.selectedContactId + "," + listItem2.id;
                    MemDatabase db3 = (MemDatabase) dbAbstractDatabaseSelectDatabase;
                    int intParam3 = db3.queryInt(db3.buildExecCommand(19, str4));
                    if (intParam3 != -1 && intParam3 != 0) {
                        navigateTo(this.selectedPosition, true);
                        AppUtils.showToastAndLog(getActivity(), getString(2131821334));
                    }
                }
            }
            return true;
        }
        if (itemId == 2131296482) {
            // date holds seconds, and Long.MIN_VALUE means unset, in which case the pickers start
            // at the current time. The layout depends on whether the activity has a secondary
            // pane, and saving is left to ClickAction with mode 1.
            long time = ((ListItem) this.listView.getItemAtPosition(this.selectedPosition)).date;
            View view = View.inflate(getActivity(), ((AbstractPagerActivity) getActivity()).hasSecondaryPane ? 2131492918 : 2131492919, null);
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            DatePicker datePicker = (DatePicker) view.findViewById(2131296475);
            TimePicker timePicker = (TimePicker) view.findViewById(2131297196);
            timePicker.setIs24HourView(Boolean.TRUE);
            Calendar calendar = Calendar.getInstance();
            if (time != Long.MIN_VALUE) {
                int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
                int offset = calendar.getTimeZone().getOffset(time * 1000L - zoneOffset);
                // reminderTime holds wall-clock seconds. Subtracting the zone and DST offset in
                // force at that date turns it into an instant that the local calendar shows as that wall time.
                // With a one-hour offset, a stored 7200 becomes instant 3600 s, which shows as
                // 02:00.
                calendar.setTime(new Date(time * 1000L - offset));
            }
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            Button button = (Button) view.findViewById(2131296480);
            int[] colors = ((AbstractPagerActivity) getActivity()).buttonColors;
            button.setBackgroundTintList(ColorStateList.valueOf(colors[0]));
            button.setTextColor(colors[1]);
            button.setOnClickListener(new ClickAction(this, datePicker, timePicker, calendar, dialog, 1));
            dialog.setView(view);
            dialog.show();
            return true;
        }
        // Adds the id held in AbstractPagerActivity.lastTimestamp under this parent with command
        // 59. Result 1 shows a success toast and selects that id, any other value except -1 shows
        // the failure message, and -1 shows nothing.
        if (itemId == 2131296727) {
            long copiedId = AbstractPagerActivity.lastTimestamp;
            if (copiedId != Long.MIN_VALUE) {
                String args = this.parentId + "," + copiedId;
                MemDatabase db4 = (MemDatabase) dbAbstractDatabaseSelectDatabase;
                int result = db4.queryInt(db4.buildExecCommand(59, args));
                if (result != -1) {
                    if (result == 1) {
                        AppUtils.showToastAndLog(getActivity(), getString(2131821335));
                        saveAndRefresh(this.parentId, this.parentClassId, (int) copiedId);
                        ViewUtils.getInstance();
                        ViewUtils.loadConfig().trackEvent(774);
                    } else {
                        AppUtils.showToastAndLog(getActivity(), getString(2131821376));
                    }
                }
            }
            return true;
        }
        // detailsToggle alternates between 0 and 1, and refreshCheckedItem then rebuilds the list,
        // keeping the sort order and the checked row.
        if (itemId == 2131296452) {
            this.detailsToggle ^= 1;
            refreshCheckedItem(true, false);
            return true;
        }
        // When applyItemFlag reports a change, the activity's main check box, if present, is
        // cleared.
        if (itemId == 2131296881) {
            AbstractPagerActivity abstractPagerActivity = (AbstractPagerActivity) getActivity();
            int position = this.pagePosition;
            long id = this.selectedContactId;
            if (AbstractPagerActivity.applyItemFlag(id, position, AbstractPagerActivity.selectDatabase(position).getFileName())) {
                CompoundButton checkBox = abstractPagerActivity.mainCheckBox;
                if (checkBox != null) {
                    checkBox.setChecked(false);
                }
            }
            return true;
        }
        if (itemId == 2131296883) {
            ((AbstractPagerActivity) getActivity()).handleItemAction(this.pagePosition, this, 0);
            return true;
        }
        if (itemId == 2131297226) {
            ((AbstractPagerActivity) getActivity()).handleItemAction(this.pagePosition, this, Integer.MAX_VALUE);
            return true;
        }
        // Bit 0x800000 marks rows whose text came back exactly 8192 long, the limit buildAdapter
        // passes to command 8. In that case the full note is loaded and the bit cleared before
        // sharing, so later shares reuse the loaded text. A failure to start the chooser is
        // ignored.
        if (itemId == 2131297064) {
            ListItem listItem4 = (ListItem) this.listView.getItemAtPosition(this.selectedPosition);
            if (listItem4 != null) {
                if ((listItem4.flags & 0x800000) != 0) {
                    listItem4.text = ComplexNoteActivityLight.loadNote(AbstractPagerActivity.selectDatabase(this.pagePosition), listItem4.id).text;
                    listItem4.flags &= ~0x800000;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.TEXT", listItem4.text);
                intent.setType("text/plain");
                try {
                    startActivity(Intent.createChooser(intent, getResources().getText(2131821645)));
                } catch (Exception e) {
                }
            }
            return true;
        }
        // openItem's action only steers phone-like text in classifyLink (2 gives tel:, 3 sms:, 4
        // mms:). The larger values used below get none of those rewrites; the rest of the
        // classification is the same.
        if (itemId == 2131296398) {
            openItem(this.selectedPosition, 2);
            return true;
        }
        if (itemId == 2131297086) {
            openItem(this.selectedPosition, 3);
            return true;
        }
        if (itemId == 2131296824) {
            openItem(this.selectedPosition, 4);
            return true;
        }
        if (itemId == 2131296381) {
            openItem(this.selectedPosition, 6);
            return true;
        }
        if (itemId == 2131296544) {
            openItem(this.selectedPosition, 5);
            return true;
        }
        if (itemId == 2131296787) {
            openItem(this.selectedPosition, 7);
            return true;
        }
        // The geo-fence entries need a location permission first, codes 17 and 18 in
        // ensurePermission. openGeoFence requests it when missing and resumes through
        // onRequestPermissionsResult.
        if (itemId == 2131297212) {
            openGeoFence(2, true);
            return true;
        }
        if (itemId == 2131296616) {
            openGeoFence(-1, true);
            return true;
        }
        if (itemId == 2131297069) {
            promptRepeat(true);
            return true;
        }
        // Both start entries need a location permission (codes 20 and 21) and then call
        // startSaveTask with their own message id.
        if (itemId == 2131297214) {
            if (ensurePermission(20)) {
                startAction(2131821721);
            }
            return true;
        }
        if (itemId == 2131297215) {
            if (ensurePermission(21)) {
                startAction(2131821724);
            }
            return true;
        }
        // Clears stored keys 20 and 21 only when SettingsStore reports that they belong to this
        // row in this database, then tells the listener service to refresh.
        if (itemId == 2131297213) {
            if (SettingsStore.matchesStored((int) this.selectedContactId, dbAbstractDatabaseSelectDatabase.getFileName())) {
                SettingsStore.deleteKey(20, false);
                SettingsStore.deleteKey(21, true);
                AppUtils.showToastAndLog(getActivity(), getString(2131821722));
                MWMListenerService.sendRefreshCommand(getActivity());
            }
            return true;
        }
        if (itemId == 2131296575) {
            openItem(this.selectedPosition, 10);
            return true;
        }
        if (itemId == 2131296927) {
            openItem(this.selectedPosition, 8);
            return true;
        }
        if (itemId == 2131297232) {
            openItem(this.selectedPosition, 9);
            return true;
        }
        // The import-all codes 1 and 3 make readContactRows keep contacts according to the kind of
        // their phone numbers. The pick codes go to pickContact.
        if (itemId == 2131296693) {
            importAllContacts(1, true);
            return true;
        }
        if (itemId == 2131296694) {
            importAllContacts(3, true);
            return true;
        }
        if (itemId == 2131296685) {
            pickContact(4, true);
            return true;
        }
        if (itemId == 2131296689) {
            pickContact(5, true);
            return true;
        }
        if (itemId == 2131296690) {
            pickContact(6, true);
            return true;
        }
        if (itemId == 2131296687) {
            pickContact(8, true);
            return true;
        }
        if (itemId == 2131296686) {
            pickContact(7, true);
            return true;
        }
        if (itemId == 2131296688) {
            pickContact(9, true);
            return true;
        }
        if (itemId == 2131296692) {
            pickContact(10, true);
            return true;
        }
        // The three ids excluded here need WRITE_CONTACTS (codes 12, 13 and 14) and are handled
        // after this branch.
        if (itemId != 2131296567 && itemId != 2131296568 && itemId != 2131296565) {
            if (itemId == 2131296343) {
                startAction(true);
                return true;
            }
            if (itemId == 2131297114) {
                ListItem listItem6 = (ListItem) this.listView.getItemAtPosition(this.selectedPosition);
                Intent intent3 = new Intent(getActivity(), SqlConsoleActivity.class);
                intent3.putExtra("sqlcmd", listItem6.text);
                intent3.putExtra("dbname", dbAbstractDatabaseSelectDatabase.getFileName());
                startActivity(intent3);
                return true;
            }
            // Each sort entry sets the shared sortMode and setting 44 together, and then the
            // activity reapplies its pages starting from this one.
            if (itemId == 2131296790) {
                sortMode = 0;
                SettingsStore.setInt(44, 0);
                ((AbstractPagerActivity) getActivity()).applyToPages(this.pagePosition);
                return true;
            }
            if (itemId == 2131296789) {
                sortMode = 1;
                SettingsStore.setInt(44, 1);
                ((AbstractPagerActivity) getActivity()).applyToPages(this.pagePosition);
                return true;
            }
            if (itemId == 2131296788) {
                sortMode = 2;
                SettingsStore.setInt(44, 2);
                ((AbstractPagerActivity) getActivity()).applyToPages(this.pagePosition);
                return true;
            }
            AbstractPagerActivity abstractPagerActivity = (AbstractPagerActivity) getActivity();
            // Two of the remaining ids export without sharing. The other two also pass the label
            // shareItem returns to MWMFileProvider.shareFile with type text/x-vcard.
            if (itemId != 2131296569 && itemId != 2131296566) {
                if (itemId != 2131296447 && itemId != 2131296349) {
                    return false;
                }
                String strShareItem = shareItem(itemId);
                if (strShareItem != null) {
                    Intent intent2 = new Intent();
                    intent2.setAction("android.intent.action.SEND");
                    intent2.setType("text/x-vcard");
                    MWMFileProvider.shareFile(abstractPagerActivity, strShareItem, intent2, abstractPagerActivity.getResources().getText(2131821646));
                }
            } else {
                shareItem(itemId);
            }
            return true;
        }
        // The permission code follows the menu id, and onRequestPermissionsResult maps that same
        // code back to the id.
        if (ensurePermission(itemId == 2131296567 ? 13 : itemId == 2131296568 ? 14 : 12)) {
            shareItem(itemId);
        }
        return true;
    }

    public final void openItem(int position, int action) {
        ListItem listItem = (ListItem) this.listView.getItemAtPosition(position);
        if (listItem != null) {
            String[] parts = new String[2];
            int kind = classifyLink(listItem.text, parts, action, listItem.type);
            Uri uri = Uri.parse(parts[0]);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            if (kind == 5) {
                intent.putExtra("android.intent.extra.TEXT", parts[1]);
            } else if (kind != 3 && kind != 4) {
                if (kind == 7) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(parts[0]));
                } else {
                    if (kind == 8) {
                        MWMFileProvider.shareFileWithType(getActivity(), parts[0], "application/pdf", intent, getResources().getText(2131821645));
                        return;
                    }
                    if (kind == 9) {
                        MWMFileProvider.shareFileWithType(getActivity(), parts[0], "text/html", intent, getResources().getText(2131821645));
                        return;
                    }
                    if (kind == 10) {
                        MWMFileProvider.shareFileWithType(getActivity(), parts[0], "*/*", intent, getResources().getText(2131821645));
                        return;
                    }
                }
            } else {
                intent.putExtra("sms_body", parts[1]);
            }
            startActivity(Intent.createChooser(intent, getResources().getText(2131821645)));
        }
    }

    /**
     * Records which column this page occupies (0 for z true, 1 otherwise) and returns whether this
     * is the first call, which it detects by activeColumn still being -1; only the first call
     * updates the summary. The add button is shown only with an open database handle, outside
     * showMode, and in view mode 0.
     */
    public final boolean setActiveColumn(boolean z) {
        boolean first = this.activeColumn == -1;
        this.activeColumn = !z ? 1 : 0;
        if (first) {
            updateSummary();
        }
        if (this.addButton != null) {
            AbstractDatabase db = AbstractPagerActivity.selectDatabase(this.pagePosition);
            if ((db != null ? db.handle : 0L) != 0L && !this.showMode && AbstractPagerActivity.viewMode == 0) {
                this.addButton.show();
            } else {
                this.addButton.hide();
            }
        }
        return first;
    }

    /**
     * Inflates layoutRes and wires the list, the footer toggle, the summary views, the container
     * panel and the add button. Choice mode 1, single choice, lets getCheckedItemPosition track
     * one checked row, which the rest of the class reads.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View viewGroup2 = (ViewGroup) layoutInflater.inflate(this.layoutRes, viewGroup, false);
        this.containerLayout = (FrameLayout) viewGroup2.findViewById(2131296710);
        this.footerLayout = (LinearLayout) viewGroup2.findViewById(2131296711);
        this.listView = (ListView) viewGroup2.findViewById(2131296728);
        this.toggleView = (CheckBox) viewGroup2.findViewById(2131297058);
        this.addButton = (FloatingActionButton) viewGroup2.findViewById(2131296571);
        this.toggleView.setOnClickListener(this.toggleClickListener);
        this.summaryView = (TextView) viewGroup2.findViewById(2131297132);
        this.summaryIcon = (ImageView) viewGroup2.findViewById(2131297131);
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.listView.setChoiceMode(1);
        this.containerLayout.setOnClickListener(this.panelClickListener);
        // Both the list and the empty-area container raise context menus, and onCreateContextMenu
        // tells them apart by view id.
        this.listView.setOnCreateContextMenuListener(this);
        this.containerLayout.setOnCreateContextMenuListener(this);
        TypedValue typedValue = new TypedValue();
        // Uses the theme's colorAccent when it resolves; otherwise one of two fixed ARGB values
        // chosen by isEvenSetting.
        int color = getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true) ? typedValue.data : AbstractPagerActivity.isEvenSetting() ? -8336444 : -16738680;
        this.addButton.setBackgroundTintList(ColorStateList.valueOf(color));
        this.addButton.setOnClickListener(new ActionClickListener(this, 1));
        updateVisibility();
        if (this.layoutRes == 2131492943) {
            loadColors();
        }
        return viewGroup2;
    }

    /**
     * Pads the list's container by 8 dp and raises the list with elevation. z true halves the left
     * side: at density 2.0 the padding is 16 px, giving 8 left, 16 right, 16 top and bottom, an
     * elevation of 4 px and a translation of 16 px.
     */
    public final void applyCardPadding(boolean z) {
        if (this.listView != null) {
            Context context = getActivity();
            if (context != null) {
                float padding = context.getResources().getDisplayMetrics().density * 8.0F;
                View view = this.containerLayout;
                int vertical = (int) padding;
                view.setPadding((int) (!z ? padding : padding / 2.0F), vertical, (int) (z ? padding : padding / 2.0F), vertical);
                this.listView.setElevation(padding / 4.0F);
                this.listView.setTranslationZ(padding);
            }
        }
    }

    /**
     * Only stores the values. The neighbour update in refreshSelection follows this call with
     * refreshCheckedItem to rebuild.
     */
    public final void setParentState(int i, int i2, boolean z) {
        this.showMode = z;
        this.parentId = i;
        this.parentClassId = i2;
    }

    /**
     * Re-sorts the current adapter with sort mode i and keeps the same item checked by looking up
     * its id again. getItemIdAtPosition returns Long.MIN_VALUE when nothing is checked, and then
     * nothing changes.
     */
    public final void moveSelection(int i) {
        ListView listView = this.listView;
        if (listView != null) {
            long itemIdAtPosition = listView.getItemIdAtPosition(listView.getCheckedItemPosition());
            if (itemIdAtPosition != Long.MIN_VALUE) {
                ((ItemListAdapter2) this.listView.getAdapter()).setSortMode(i);
                int iPositionOfId = ((ItemListAdapter2) this.listView.getAdapter()).positionOfId((int) itemIdAtPosition);
                this.listView.setItemChecked(iPositionOfId, true);
                refreshCheckedItem(true, false);
                this.listView.setSelection(iPositionOfId);
                this.lastCheckedPosition = iPositionOfId;
            }
        }
    }

    /**
     * Resumes the action ensurePermission interrupted, using the request code as the action code
     * and passing false so the permission is not checked again. Only the first result is examined,
     * which for location requests is the fine-location grant. A known code that is denied shows a
     * toast, and unknown codes return silently. Codes 12 to 14 are mapped back to the menu ids
     * shareItem expects.
     */
    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        boolean z = iArr.length > 0 && iArr[0] == 0;
        switch (i) {
            case 1:
            case 3:
                if (z) {
                    importAllContacts(i, false);
                    return;
                }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                if (z) {
                    pickContact(i, false);
                    return;
                }
                break;
            case 12:
            case 13:
            case 14:
                if (z) {
                    shareItem(i == 12 ? 2131296565 : i == 13 ? 2131296567 : 2131296568);
                    return;
                }
                break;
            case 15:
                if (z) {
                    startAction(false);
                    return;
                }
                break;
            case 17:
                if (z) {
                    openGeoFence(2, false);
                    return;
                }
                break;
            case 18:
                if (z) {
                    openGeoFence(-1, false);
                    return;
                }
                break;
            case 19:
                if (z) {
                    promptRepeat(false);
                    return;
                }
                break;
            case 20:
                if (z) {
                    startAction(2131821721);
                    return;
                }
                break;
            case 21:
                if (z) {
                    startAction(2131821724);
                    return;
                }
                break;
            default:
                return;
        }
        AppUtils.showToastAndLog(getActivity(), getString(2131820910));
    }

    /**
     * Needs permission code 19 unless resumed. Shows the repeat dialog for the long-pressed row
     * with the menuMode chosen when the menu was built.
     */
    public final void promptRepeat(boolean z) {
        if (z && !ensurePermission(19)) {
            return;
        }
        ListItem listItem = (ListItem) this.listView.getItemAtPosition(this.selectedPosition);
        showRepeatDialog(getActivity(), AbstractPagerActivity.selectDatabase(this.pagePosition).getFileName(), this.menuMode, listItem, false);
    }

    /**
     * Opens GeoFencesActivity for the long-pressed row, wrapped together with the database name.
     * Unless z is false, mode 2 needs permission 17 and mode -1 needs permission 18. For mode 2
     * with viewMode2 below 2, the checked item of the page after the current one is also passed,
     * or -1 when it has none.
     */
    public final void openGeoFence(int i, boolean z) {
        int position = -1;
        if (z && i == 2) {
            if (!ensurePermission(17)) {
                return;
            }
        } else if (z && i == -1 && !ensurePermission(18)) {
            return;
        }
        String fileName = AbstractPagerActivity.selectDatabase(this.pagePosition).getFileName();
        ListItem listItem2 = (ListItem) this.listView.getItemAtPosition(this.selectedPosition);
        LabeledReminder reminderItem = new LabeledReminder(listItem2, fileName);
        if (i == 2) {
            AbstractPagerActivity abstractPagerActivity = (AbstractPagerActivity) getActivity();
            if (AbstractPagerActivity.viewMode2 < 2) {
                // instantiateItem returns the page after the current one, creating it if needed,
                // so its checked row can be read.
                ListItem listItem = ((ItemListFragment) abstractPagerActivity.pagerAdapter.instantiateItem(abstractPagerActivity.pager, abstractPagerActivity.getCurrentIndex() + 1)).getSelectedItem();
                if (listItem != null) {
                    position = listItem.id;
                }
            }
        }
        GeoFencesActivity.launch(getActivity(), i, reminderItem, position);
    }

    /**
     * Saves the page identity and the checked row's id, or -1 when nothing is checked.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("activecol", this.activeColumn);
        bundle.putInt("paroid", this.parentId);
        bundle.putInt("parclsid", this.parentClassId);
        bundle.putInt("my_position", this.pagePosition);
        bundle.putInt("home_distance", this.homeDistance);
        bundle.putBoolean("parshowmode", this.showMode);
        ListView listView = this.listView;
        int selectedId = -1;
        if (listView != null) {
            long itemIdAtPosition = listView.getItemIdAtPosition(listView.getCheckedItemPosition());
            if (itemIdAtPosition != Long.MIN_VALUE) {
                selectedId = (int) itemIdAtPosition;
            }
        }
        bundle.putInt("seloid", selectedId);
    }

    /**
     * Reloads the list, keeping the checked item by id. checkedItemId is cleared first so that
     * buildAdapter queries it again.
     */
    public final void refreshCheckedItem(boolean z, boolean z2) {
        int iItemIdAtPosition = -1;
        this.checkedItemId = -1;
        ListView listView = this.listView;
        long jItemIdAtPosition = listView != null ? listView.getItemIdAtPosition(listView.getCheckedItemPosition()) : Long.MIN_VALUE;
        if (jItemIdAtPosition != Long.MIN_VALUE) {
            iItemIdAtPosition = (int) jItemIdAtPosition;
        }
        refreshSelection(iItemIdAtPosition, z, z2);
    }

    /**
     * Reads six global style settings, each -1 when unset. When a background colour (101) is set
     * but no toggle colour (102), the toggle colour is derived as the background's contrast tint
     * with alpha 0xB3 when its luminance exceeds 0.5, and 0x8A otherwise. applyStyle receives, in
     * order: text style 148, text colour mode 122, spacing 147, the toggle colour, divider height
     * 103 and background 101.
     */
    public final void loadColors() {
        int m = SettingsStore.getIntFrom(148, -1, SettingsStore.settingsDb);
        int m2 = SettingsStore.getIntFrom(147, -1, SettingsStore.settingsDb);
        int m3 = SettingsStore.getIntFrom(103, -1, SettingsStore.settingsDb);
        int m4 = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
        int m5 = SettingsStore.getIntFrom(122, -1, SettingsStore.settingsDb);
        int m6 = SettingsStore.getIntFrom(102, -1, SettingsStore.settingsDb);
        if (m4 != -1 && m6 == -1) {
            int tint = AppUtils.getContrastTint(m4);
            m6 = tint | (AppUtils.luminance(tint) > 0.5 ? -1291845632 : -1979711488);
        }
        applyStyle(m, m5, m2, m6, m3, m4, false);
    }

    /**
     * Stores the style and derives sizes. cardRadius is (2p + 8) × density, and innerPaddingPx is
     * (p + 2) × density with density truncated to an int first. So p = 4 at density 2.0 gives 32
     * and 12 px, and at density 2.625 the inner padding uses 2. A divider height installs a
     * transparent divider of that height, colours are forced opaque, and z redraws the list at
     * once.
     */
    public void applyStyle(int i, int i2, int i3, int i4, int i5, int i6, boolean z) {
        this.textStyle = i;
        this.textColorMode = i2;
        this.paddingPx = i3;
        if (i3 != -1) {
            float f = getResources().getDisplayMetrics().density;
            int padding = this.paddingPx;
            this.cardRadius = (int) ((padding * 2 + 8) * f);
            this.innerPaddingPx = (padding + 2) * (int) f;
        } else {
            this.cardRadius = -1;
            this.innerPaddingPx = -1;
        }
        ListView listView = this.listView;
        if (listView != null) {
            if (i5 != -1) {
                listView.setDivider(new ColorDrawable(0));
                this.listView.setDividerHeight(i5);
            }
            if (i6 != -1) {
                this.listView.setBackgroundColor(i6 | 0xff000000);
            }
            if (z) {
                this.listView.invalidateViews();
            }
        }
        this.tintColors = getTintList(getActivity(), this.textColorMode);
        if (i4 != -1) {
            ColorStateList tintList = getTintList(getActivity(), i4);
            TextView toggle = this.toggleView;
            int textColor = 0xff000000 | i4;
            toggle.setTextColor(textColor);
            CompoundButtonCompat.setButtonTintList(this.toggleView, tintList);
            this.summaryView.setTextColor(textColor);
        }
        // rotationAngle scales with textStyle in bands: 1 and 2 multiply by 90, 3 to 10 by 80, 11
        // to 29 by 75, and 30 to 50 by 70, so 12 gives 900. Zero, negative and larger values keep
        // the previous angle.
        int i7 = this.textStyle;
        if (i7 > 0) {
            if (i7 < 3) {
                this.rotationAngle = i7 * 90;
            } else if (i7 < 11) {
                this.rotationAngle = i7 * 80;
            } else if (i7 < 30) {
                this.rotationAngle = i7 * 75;
            } else if (i7 < 51) {
                this.rotationAngle = i7 * 70;
            }
        }
    }

    /**
     * Shows the toggle when displayMode is positive and this page hosts the footer (extraCount 1).
     * The summary appears only when it is enabled (mode 1, or mode 2 with an active column, on the
     * hosting page) and there is something summed: a non-zero sumCount for mode 1 or viewMode2
     * above 1, or a non-zero shared totalCount for mode 2. It reads "= " plus totalSum, or
     * totalAmount for mode 2 with viewMode2 at most 1. For example, mode 1 with totalSum 12.5
     * shows "= 12.5". Hidden parts are set INVISIBLE, so they keep their space.
     */
    public final void updateSummary() {
        View view = this.toggleView;
        if (view == null) {
            return;
        }
        view.setVisibility(this.displayMode > 0 && this.extraCount == 1 ? 0 : 8);
        int mode = this.displayMode;
        int visibility = (mode == 1 || mode == 2 && this.activeColumn >= 0) && this.extraCount == 1 ? 0 : 8;
        if ((mode != 1 && AbstractPagerActivity.viewMode2 <= 1 || this.sumCount == 0) && (mode != 2 || totalCount == 0) || visibility != 0) {
            this.summaryIcon.setVisibility(View.INVISIBLE);
            this.summaryView.setText("");
            this.summaryView.setVisibility(View.INVISIBLE);
        } else {
            this.summaryIcon.setVisibility(View.VISIBLE);
            this.summaryView.setText("= " + Double.toString(this.displayMode != 1 && AbstractPagerActivity.viewMode2 <= 1 ? totalAmount : this.totalSum));
            this.summaryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With saved state, restores the page identity and rebuilds, then reapplies card padding in
     * view mode 1, or in view modes 0 and 3 with a secondary pane. On a fresh start the parent
     * comes from SavedPosition. Failing that, when viewMode2 is below 2, it comes from the checked
     * row of the neighbouring page in the matching direction. A neighbour that cannot supply one
     * yet gets pendingRefresh, so its next refreshSelection pushes its checked item on.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (bundle != null) {
            this.showMode = bundle.getBoolean("parshowmode");
            this.pagePosition = bundle.getInt("my_position");
            this.homeDistance = bundle.getInt("home_distance");
            this.parentId = bundle.getInt("paroid");
            this.activeColumn = bundle.getInt("activecol");
            // z2 is true, so parentClassId is re-read from the database rather than taken from the
            // bundle.
            refreshSelection(bundle.getInt("seloid"), false, true);
            if (this.activeColumn != -1) {
                AbstractPagerActivity f1 = (AbstractPagerActivity) getActivity();
                int mode = AbstractPagerActivity.viewMode;
                if (mode == 1 ? true : mode != 0 && mode != 3 ? false : f1.hasSecondaryPane) {
                    applyCardPadding(this.activeColumn == 0);
                }
            }
        } else {
            int mode2 = AbstractPagerActivity.viewMode2;
            if (mode2 > 1) {
                int i4 = this.pagePosition;
                ArrayList pages = SavedPosition.pageList;
                if (mode2 == 3 && i4 == 1) {
                    pages = SavedPosition.altPageList;
                }
                this.homeDistance = pages != null && AbstractPagerActivity.autoAdvance ? pages.size() : 0;
            }
            // takePendingPageId gives the id to select on this page. It is used when a parent was
            // found, or in showMode when it is not -1.
            int pendingPageId = SavedPosition.takePendingPageId(this.pagePosition, this.homeDistance, (AbstractPagerActivity) getActivity());
            // Without autoAdvance, a page at or before the pager's current item lists in showMode,
            // because pagePosition − currentItem + 1 ≤ 1 means pagePosition ≤ currentItem.
            if (!AbstractPagerActivity.autoAdvance && this.pagePosition - ((AbstractPagerActivity) getActivity()).pager.getCurrentItem() + 1 <= 1) {
                this.showMode = true;
            }
            if ((this.parentId = SavedPosition.getPageId(this.pagePosition, this.homeDistance, (AbstractPagerActivity) getActivity())) == -1 && (!this.showMode || pendingPageId == -1)) {
                if (AbstractPagerActivity.viewMode2 < 2) {
                    AbstractPagerActivity f12 = (AbstractPagerActivity) getActivity();
                    int position2 = this.pagePosition;
                    boolean z = this.showMode;
                    int i6;
                    if (z) {
                        i6 = position2 + 1;
                    } else {
                        i6 = position2 - 1;
                    }
                    SavedPosition savedPosition = null;
                    if (i6 >= 0) {
                        ItemListFragment itemListFragment = (ItemListFragment) f12.pagerAdapter.getFragmentAt(i6);
                        if (itemListFragment != null) {
                            if (itemListFragment.showMode != z) {
                                itemListFragment.pendingRefresh = true;
                            } else {
                                ListItem selectedItem = itemListFragment.getSelectedItem();
                                if (selectedItem != null) {
                                    savedPosition = new SavedPosition(selectedItem.id);
                                }
                                if (savedPosition == null) {
                                    itemListFragment.pendingRefresh = true;
                                }
                            }
                        }
                    }
                    if (savedPosition != null) {
                        this.parentId = savedPosition.pageNumber;
                        refreshSelection(-1, false, true);
                    }
                }
            } else {
                refreshSelection(pendingPageId, false, true);
            }
        }
    }

    /**
     * Rebuilds the list for the current parent, checks position i, and returns the position
     * actually checked. Without autoAdvance, on the current page or the next one, the checked item
     * is kept by id instead of using i, and z carries the old sort mode over. If the parent has no
     * rows, the list is cleared; with viewMode2 at most 1 the following page is also reset and the
     * pager's page limit trimmed.
     */
    public final int selectPosition(int i, boolean z) {
        if (this.listView == null) {
            return i;
        }
        boolean mode = AbstractPagerActivity.autoAdvance;
        int selectedId;
        boolean keepSelection;
        if (!mode) {
            // pagePosition − currentItem + 1 is 1 on the current page and 2 on the next one.
            int offset = this.pagePosition - ((AbstractPagerActivity) getActivity()).pager.getCurrentItem() + 1;
            if (offset == 1 || offset == 2) {
                ListView listView = this.listView;
                long itemIdAtPosition = listView.getItemIdAtPosition(listView.getCheckedItemPosition());
                selectedId = itemIdAtPosition == Long.MIN_VALUE ? -1 : (int) itemIdAtPosition;
                keepSelection = true;
            } else {
                selectedId = -1;
                keepSelection = false;
            }
        } else {
            selectedId = -1;
            keepSelection = false;
        }
        ItemListAdapter2 adapterGeneric = buildAdapter(this.parentId, this.parentClassId);
        if (adapterGeneric == null) {
            setAdapterData(null);
            this.listView.invalidateViews();
            AbstractPagerActivity abstractPagerActivity = (AbstractPagerActivity) getActivity();
            int i6 = this.pagePosition;
            if (AbstractPagerActivity.viewMode2 <= 1) {
                if (AbstractPagerActivity.autoAdvance) {
                    // With autoAdvance, the next page is cleared only while it lies within the
                    // visible index plus extraPages. The pager's limit grows by one first if that
                    // page is beyond it, and a page other than 0 also loses its parent.
                    if (i6 < abstractPagerActivity.getVisibleIndex() + AbstractPagerActivity.extraPages + 1) {
                        FragmentStateAdapterImpl fragmentStateAdapterImpl = abstractPagerActivity.pagerAdapter;
                        int limit = fragmentStateAdapterImpl.pageLimit;
                        if (++i6 >= limit) {
                            fragmentStateAdapterImpl.setPageLimit(limit + 1);
                        }
                        ItemListFragment itemListFragment = (ItemListFragment) abstractPagerActivity.pagerAdapter.instantiateItem(abstractPagerActivity.pager, i6);
                        if (itemListFragment.pagePosition != 0) {
                            itemListFragment.parentId = -1;
                            itemListFragment.parentClassId = -1;
                        }
                        if (itemListFragment.listView != null) {
                            itemListFragment.setAdapterData(null);
                            itemListFragment.listView.invalidateViews();
                        }
                        View view = itemListFragment.footerLayout;
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                } else if (i6 == abstractPagerActivity.getVisibleIndex() + 1) {
                    ItemListFragment itemListFragment2 = (ItemListFragment) abstractPagerActivity.pagerAdapter.getFragmentAt(i6);
                    ListItem selectedItem = itemListFragment2.getSelectedItem();
                    int i8 = selectedItem != null ? selectedItem.id : -1;
                    SavedPosition.saveCounts(itemListFragment2.parentId, i8);
                }
                // When the autoAdvance branch cleared the next page, i6 already points at it, so
                // the limit keeps that page; otherwise the limit ends just after this page.
                abstractPagerActivity.pagerAdapter.setPageLimit(i6 + 1);
            }
        } else {
            if (z) {
                ItemListAdapter2 adapterGeneric2 = (ItemListAdapter2) this.listView.getAdapter();
                adapterGeneric.setSortMode(adapterGeneric2 != null ? adapterGeneric2.sortMode : 0);
            }
            setAdapterData(adapterGeneric);
            if (keepSelection) {
                int iPositionOfId2 = adapterGeneric.positionOfId(selectedId);
                if (iPositionOfId2 != -1) {
                    i = iPositionOfId2;
                } else {
                    keepSelection = false;
                }
            }
            // -1 becomes 0 and a position past the end becomes the last row, so 9 in a 6-row list
            // becomes 5.
            if (i == -1) {
                i = 0;
            }
            if (i >= this.listView.getCount()) {
                i = this.listView.getCount() - 1;
            }
            checkPosition(i);
            this.listView.invalidateViews();
            // When the previous selection was not kept, the activity's loadAdjacentPage receives
            // the newly checked item.
            if (!keepSelection) {
                ListItem listItem = (ListItem) this.listView.getItemAtPosition(i);
                ((AbstractPagerActivity) getActivity()).loadAdjacentPage(this.pagePosition, listItem.id, listItem.type, false);
            }
        }
        return i;
    }

    /**
     * Cuts the saved page path after this page, rebuilds around position i, and then shows the
     * note for the row at the returned position in whichever page the activity reports as current.
     */
    public final void navigateTo(int i, boolean z) {
        ((AbstractPagerActivity) getActivity()).updatePages(1, false);
        SavedPosition.truncatePages(this.pagePosition, this.homeDistance, -1);
        int iSelectPosition = selectPosition(i, z);
        AbstractPagerActivity abstractPagerActivity = (AbstractPagerActivity) getActivity();
        AdapterView adapterView = abstractPagerActivity.getCurrentPage().listView;
        ListItem listItem;
        ItemSelection itemSelection;
        if (adapterView != null && (listItem = (ListItem) adapterView.getItemAtPosition(iSelectPosition)) != null) {
            itemSelection = new ItemSelection();
            itemSelection.item = listItem;
            itemSelection.position = iSelectPosition;
        } else {
            itemSelection = null;
        }
        abstractPagerActivity.displayNote(itemSelection);
    }

    /**
     * Selects item i3 under parent i with class i2, then asks the activity to refresh its own
     * selection; with autoAdvance the activity's pages are updated first.
     */
    public final void saveAndRefresh(int i, int i2, int i3) {
        if (AbstractPagerActivity.autoAdvance) {
            ((AbstractPagerActivity) getActivity()).updatePages(1, false);
        }
        updateItem(i, i2, i3);
        ((AbstractPagerActivity) getActivity()).refreshSelection();
    }

    /**
     * Rebuilds the list for parent i with the current sort mode and checks item i3; an i3 of -1
     * does nothing. When the rebuilt list has exactly one row, a pager page is added (viewMode2
     * below 2) and the parent is appended to the saved page path.
     */
    public final void updateItem(int i, int i2, int i3) {
        if (i3 != -1) {
            ItemListAdapter2 adapterGeneric = buildAdapter(i, i2);
            if (adapterGeneric != null) {
                ItemListAdapter2 adapterGeneric2 = (ItemListAdapter2) this.listView.getAdapter();
                adapterGeneric.setSortMode(adapterGeneric2 != null ? adapterGeneric2.sortMode : 0);
                // The position is looked up before the adapter is installed; setSelectedPosition
                // ignores -1 when the id is not in the list.
                int iPositionOfId = adapterGeneric.positionOfId(i3);
                setAdapterData(adapterGeneric);
                if (adapterGeneric.getCount() == 1) {
                    if (AbstractPagerActivity.viewMode2 < 2) {
                        FragmentStateAdapterImpl fragmentStateAdapterImpl = ((AbstractPagerActivity) getActivity()).pagerAdapter;
                        fragmentStateAdapterImpl.setPageLimit(fragmentStateAdapterImpl.pageLimit + 1);
                    }
                    SavedPosition.appendPage(this.pagePosition, this.homeDistance, i);
                }
                setSelectedPosition(iPositionOfId);
            }
        }
    }

    /**
     * Queries the children of i with command 8 and wraps them in an ItemListAdapter2, or returns
     * null when there is no activity, database, cursor or row. The query mode is 1 in showMode and
     * 0 otherwise, and 2 when i is set but i2 is -1. Mode 0 with displayMode on becomes 5 when a
     * secondary database is available for the page and 4 otherwise, plus bit 0x400 for displayMode
     * 2. The 8192 in the arguments reappears below as the text length that sets a row flag.
     */
    public final ItemListAdapter2 buildAdapter(int i, int i2) {
        FragmentActivity context = getActivity();
        if (context != null) {
            int i3 = this.showMode ? 1 : 0;
            if (i2 == -1 && i != -1) {
                i3 = 2;
            }
            if (i3 == 0 && this.displayMode > 0) {
                if (AbstractPagerActivity.isSecondaryAvailable(this.pagePosition)) {
                    i3 = 5;
                } else {
                    i3 = 4;
                }
                if (this.displayMode == 2) {
                    i3 |= 0x400;
                }
            }
            AbstractDatabase dbAbstractDatabaseSelectDatabase = AbstractPagerActivity.selectDatabase(this.pagePosition);
            if (dbAbstractDatabaseSelectDatabase != null) {
                String args = i + "," + i3 + ",8192";
                MemDatabase db = (MemDatabase) dbAbstractDatabaseSelectDatabase;
                RSetCursor rSetCursorQueryCursor = db.queryCursor(db.buildExecCommand(8, args));
                if (rSetCursorQueryCursor != null) {
                    int i4 = rSetCursorQueryCursor.rset.fieldCount;
                    ListItem[] listItemArr;
                    int primaryIndex;
                    int activeCount;
                    if (i4 > 0) {
                        // The row layout depends on the database version from getFlags. Below 6
                        // there is no second long column, and column 5 is read as unsigned only
                        // from version 2 onward; from version 6, columns 5 and 6 are read as
                        // longs.
                        int dbFlags = ((MemDatabase) AbstractPagerActivity.selectDatabase(this.pagePosition)).getFlags(false);
                        listItemArr = new ListItem[i4];
                        RSetCursor rSetCursorAdvanceCursor = db.advanceCursor(rSetCursorQueryCursor);
                        primaryIndex = -1;
                        int i5 = 0;
                        activeCount = 0;
                        while (rSetCursorAdvanceCursor != null) {
                            if (dbFlags < 6) {
                                listItemArr[i5] = new ListItem(rSetCursorAdvanceCursor.getInt(1), rSetCursorAdvanceCursor.getInt(4), dbFlags < 2 ? 0L : rSetCursorAdvanceCursor.getUnsignedInt(5), rSetCursorAdvanceCursor.getInt(3), rSetCursorAdvanceCursor.readLong(2), Long.MIN_VALUE, rSetCursorAdvanceCursor.getString(0));
                            } else {
                                String string = rSetCursorAdvanceCursor.getString(0);
                                ListItem listItem = listItemArr[i5] = new ListItem(rSetCursorAdvanceCursor.getInt(1), rSetCursorAdvanceCursor.getInt(4), rSetCursorAdvanceCursor.readLong(5), rSetCursorAdvanceCursor.getInt(3), rSetCursorAdvanceCursor.readLong(2), rSetCursorAdvanceCursor.readLong(6), string);
                                // Text that came back exactly 8192 long gets bit 0x800000, which
                                // the share action checks before loading the full note.
                                if (rSetCursorAdvanceCursor.lastBlobLength == 8192) {
                                    listItem.flags |= 8388608;
                                }
                            }
                            // In modes 4 and 5, a row whose marker column (6, or 8 from version 6
                            // onward) is 1 gets flag bit 1 and is counted in activeCount for the
                            // adapter.
                            if ((i3 & 0x7f) >= 4 && rSetCursorQueryCursor.getInt(dbFlags < 6 ? 6 : 8) == 1) {
                                listItemArr[i5].flags |= 1;
                                activeCount++;
                            }
                            int i7 = i5 + 1;
                            // The row whose column 1 is 0 becomes the adapter's primary row; with
                            // several such rows the last one wins.
                            if (rSetCursorQueryCursor.getInt(1) == 0) {
                                primaryIndex = i5;
                            }
                            rSetCursorAdvanceCursor = db.advanceCursor(rSetCursorQueryCursor);
                            i5 = i7;
                        }
                    } else {
                        listItemArr = null;
                        activeCount = 0;
                        primaryIndex = -1;
                    }
                    rSetCursorQueryCursor.close();
                    // Modes 4 and 5 recompute sums from db.queryAll, whose first column is the sum
                    // and second the count. They go to this page for displayMode 1 or viewMode2
                    // above 1, and to the shared statics for displayMode 2 otherwise. All four
                    // values are zeroed first, so a missing result leaves nothing to show.
                    int i9 = i3 & 0x7f;
                    if (i9 == 4 || i9 == 5) {
                        this.sumCount = 0;
                        this.totalSum = 0.0;
                        totalCount = 0;
                        totalAmount = 0.0;
                        RSetCursor sumCursor = db.queryAll();
                        if (sumCursor != null) {
                            if (sumCursor.rset.fieldCount > 0) {
                                RSetCursor rSetCursorAdvanceCursor2 = db.advanceCursor(sumCursor);
                                double d = rSetCursorAdvanceCursor2.getDouble(0);
                                int i10 = rSetCursorAdvanceCursor2.getInt(1);
                                int mode = this.displayMode;
                                if (mode != 1 && AbstractPagerActivity.viewMode2 <= 1) {
                                    if (mode == 2) {
                                        totalCount = i10;
                                        totalAmount = d;
                                    }
                                } else {
                                    this.sumCount = i10;
                                    this.totalSum = d;
                                }
                            }
                            sumCursor.close();
                        }
                        updateSummary();
                    }
                    if (listItemArr != null) {
                        if (this.checkedItemId == -1) {
                            this.checkedItemId = ItemFunctionsActivity.queryFirstValue(AbstractPagerActivity.selectDatabase(this.pagePosition));
                        }
                        // The adapter's fourth constructor argument follows the class id: 6 gives
                        // 1, 7 gives 2, 8 gives 3, 9 and 20 give 4, and any other value gives 0.
                        int i11;
                        if (i2 == 6) {
                            i11 = 1;
                        } else if (i2 == 7) {
                            i11 = 2;
                        } else if (i2 == 8) {
                            i11 = 3;
                        } else if (i2 != 9 && i2 != 20) {
                            i11 = 0;
                        } else {
                            i11 = 4;
                        }
                        if (primaryIndex != -1) {
                            ItemListAdapter2 itemListAdapter2 = new ItemListAdapter2(this, context, listItemArr, i11, activeCount);
                            itemListAdapter2.selectedIndex = primaryIndex;
                            return itemListAdapter2;
                        }
                        return new ItemListAdapter2(this, context, listItemArr, i11, activeCount);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Passes the application context, flag false and mode 96 to startSaveTask for the long-pressed
     * row.
     */
    public final void startAction(int i) {
        ListItem listItem = (ListItem) this.listView.getItemAtPosition(this.selectedPosition);
        startSaveTask(getActivity().getApplicationContext(), i, false, 96, listItem, AbstractPagerActivity.selectDatabase(this.pagePosition));
    }

    public final SavedPosition getPageKey() {
        return new SavedPosition(this.parentId);
    }

    /**
     * Maps an action code to the runtime permission it needs and returns true when that permission
     * is already granted. Otherwise it requests the permission under the same code and returns
     * false, so the caller stops and onRequestPermissionsResult resumes it. Codes 1 and 3 to 10
     * need READ_CONTACTS, and 12 to 14 need WRITE_CONTACTS. Codes 15 and 17 to 21 need fine
     * location, or from API 34 either fine or coarse, with both requested. With no activity the
     * result is false and nothing is requested.
     */
    public final boolean ensurePermission(int i) {
        String permission = "";
        String[] strArr;
        String altPermission;
        switch (i) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                strArr = new String[1];
                permission = "android.permission.READ_CONTACTS";
                strArr[0] = "android.permission.READ_CONTACTS";
                altPermission = "";
                break;
            case 12:
            case 13:
            case 14:
                strArr = new String[1];
                permission = "android.permission.WRITE_CONTACTS";
                strArr[0] = "android.permission.WRITE_CONTACTS";
                altPermission = "";
                break;
            case 15:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                if (Build.VERSION.SDK_INT >= 34) {
                    strArr = new String[2];
                    strArr[0] = "android.permission.ACCESS_FINE_LOCATION";
                    permission = "android.permission.ACCESS_COARSE_LOCATION";
                    strArr[1] = "android.permission.ACCESS_COARSE_LOCATION";
                } else {
                    strArr = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
                }
                altPermission = permission;
                permission = "android.permission.ACCESS_FINE_LOCATION";
                break;
            default:
                strArr = null;
                altPermission = "";
                break;
        }
        FragmentActivity context = getActivity();
        if (context == null) {
            return false;
        }
        boolean granted = ContextCompat.checkSelfPermission(context, permission) == 0;
        if (!granted && !altPermission.isEmpty()) {
            granted = ContextCompat.checkSelfPermission(context, altPermission) == 0;
        }
        if (!granted) {
            if (strArr != null) {
                requestPermissions(strArr, i);
            }
            return false;
        }
        return true;
    }

    /**
     * Needs location permission (code 15) unless resumed. When FileLookup reports availability, it
     * inserts an entry of type 28 with a fixed localized text under the parent, attaches the
     * database and the new id to the lookup, and selects the new entry. When the lookup is
     * unavailable, only a toast is shown.
     */
    public final void startAction(boolean z) {
        if (z && !ensurePermission(15)) {
            return;
        }
        FileLookup fileLookup = new FileLookup();
        if (fileLookup.isAvailable(null)) {
            int itemId = insertEntry(getString(2131821208), this.parentId, 28);
            if (itemId != -1) {
                AbstractDatabase dbAbstractDatabaseSelectDatabase = AbstractPagerActivity.selectDatabase(this.pagePosition);
                if (dbAbstractDatabaseSelectDatabase != null && itemId != -1) {
                    if (fileLookup.database == null) {
                        MemDatabase db = (MemDatabase) dbAbstractDatabaseSelectDatabase;
                        // Handle acquisition is serialized on Checksum.class.
                        synchronized (Checksum.class) {
                            db.acquireHandle(null, false);
                        }
                        // The lookup gets the database and item only when acquireHandle left a
                        // non-zero handle; otherwise it is not configured.
                        if (db.handle != 0L) {
                            fileLookup.database = dbAbstractDatabaseSelectDatabase;
                            fileLookup.itemId = itemId;
                            fileLookup.configure(256, 3000, 1, 0);
                        }
                    }
                } else {
                    fileLookup.configure(256, 3000, 1, 0);
                }
                saveAndRefresh(this.parentId, this.parentClassId, itemId);
            }
        } else {
            AppUtils.showToastAndLog(getActivity(), getString(2131821316));
        }
    }

    public final ListItem getSelectedItem() {
        AbsListView listView = this.listView;
        if (listView == null) {
            return null;
        }
        int checkedItemPosition = listView.getCheckedItemPosition();
        if (checkedItemPosition == -1) {
            return null;
        }
        return (ListItem) this.listView.getItemAtPosition(checkedItemPosition);
    }

    /**
     * Inserts text as a child of i with the given type through command 14 and returns the new id
     * from the first column, or -1. With i equal to -1, the entry is queued in pendingItems when a
     * queue exists, and otherwise nothing is written.
     */
    public final int insertEntry(String text, int i, int type) {
        int id = -1;
        if (i == -1) {
            ArrayList list = this.pendingItems;
            if (list != null) {
                NameEntry entry = new NameEntry();
                entry.text = text;
                entry.type = type;
                list.add(entry);
                return id;
            }
        }
        if (i != -1) {
            AbstractDatabase abstractDatabase = AbstractPagerActivity.selectDatabase(this.pagePosition);
            String args = i + "," + type + ",0,%s";
            MemDatabase db = (MemDatabase) abstractDatabase;
            RSetCursor cursor = db.queryCursor(db.formatCommand(14, args, text));
            if (cursor != null) {
                // A cursor without rows, or no cursor at all, leaves the id at -1.
                if (cursor.rset.fieldCount > 0) {
                    id = db.advanceCursor(cursor).getInt(0);
                }
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Adds str under this page's parent with the category selected in the activity. The flags copy
     * the checked row's when its type matches; come from setting 138 (default 2) for weekday types
     * and type 19; are 609 for types 31 and 32; and are 0 otherwise. Bit 31 is cleared, so
     * 0x80000001 becomes 1. computeCheckResult then decides the path: 0 inserts through command
     * 14, 3 opens the full editor instead, and any other result selects listItem.id.
     */
    public final void insertNewItem(String str) {
        int parent = this.parentId;
        ListItem selected = getSelectedItem();
        int result = -1;
        long params = 0L;
        int selectedType;
        long selectedParams;
        if (selected != null) {
            selectedType = selected.type;
            selectedParams = selected.flags;
        } else {
            selectedParams = 0L;
            selectedType = -1;
        }
        int newId;
        ListItem listItem;
        if (parent != -1) {
            int type = ((AbstractPagerActivity) getActivity()).getSelectedCategoryId();
            if (type != -1) {
                String[] parts = new String[2];
                if (type == selectedType) {
                    params = selectedParams;
                } else if (!ReminderActivity.isWeekdayType(type) && type != 19) {
                    if (type == 31 || type == 32) {
                        params = 609L;
                    }
                } else {
                    params = SettingsStore.getIntFrom(138, 2, SettingsStore.settingsDb);
                }
                long cleanParams = params & ~0x80000000L;
                listItem = new ListItem(parent, type, cleanParams, 0, AppUtils.currentLocalTimeMillis() / 1000L, Long.MIN_VALUE, str);
                result = AbstractPagerActivity.computeCheckResult(this.pagePosition, getActivity(), -1, listItem, parts);
                if (result == 0) {
                    // findDbItem uses command 14 with the same argument layout as insertEntry, but
                    // with the computed flags in place of 0, and its first column is the new id.
                    RSetCursor cursor = AbstractPagerActivity.findDbItem(this.pagePosition, 14, parent + "," + type + "," + cleanParams + ",%s", str, getActivity());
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
                    // A successful insert refreshes alarms for the category and checks the
                    // listener's alarm transition for the new id.
                    if (newId != -1) {
                        MWMAlarmService.updateCategoryAlarms(0, type, AbstractPagerActivity.selectDatabase(this.pagePosition));
                        MWMListenerService.checkAlarmTransition(AbstractPagerActivity.selectDatabase(this.pagePosition), 0, type, newId);
                        AppUtils.showToastAndLog(getActivity(), getString(2131821695));
                    }
                } else {
                    newId = listItem.id;
                }
            } else {
                listItem = null;
                newId = -1;
            }
        } else {
            listItem = null;
            newId = -1;
        }
        // Apart from the editor case, the list is rebuilt with the new id selected (nothing is
        // selected for -1), and the activity's editor is unlocked.
        if (result == 3) {
            AbstractPagerActivity activity = (AbstractPagerActivity) getActivity();
            activity.startActivity(AbstractPagerActivity.buildItemIntent(activity, AbstractPagerActivity.selectDatabase(this.pagePosition).getFileName(), 1, listItem, 0));
        } else {
            if (AbstractPagerActivity.autoAdvance) {
                ((AbstractPagerActivity) getActivity()).updatePages(1, false);
            }
            updateItem(parent, this.parentClassId, newId);
            ((AbstractPagerActivity) getActivity()).unlockEditor();
        }
    }

    /**
     * Reads a leading number from an item's text and adds it to the footer sum when z is true, or
     * subtracts it otherwise. After any leading newlines, the number is the first token, ending at
     * a space or newline. No number is taken when the text starts with a space or +, when the
     * token ends in a comma or dot before its terminator, or when the string ends in one. For
     * example, "12.5 apples" adds 12.5 and "12. apples" adds nothing. "3,50" reaches
     * Double.valueOf and fails, leaving the sums and summary untouched.
     */
    public final void applyAmount(String str, boolean z) {
        int iLength = str.length();
        String strSubstring = null;
        if (iLength > 0) {
            int i = 0;
            if (str.charAt(0) != ' ' && str.charAt(0) != '+') {
                for (; i < iLength && str.charAt(i) == '\n'; i++) {
                }
                if (i != iLength && str.charAt(i) != ' ' && str.charAt(i) != '+') {
                    int i2 = i;
                    while (true) {
                        if (i2 >= iLength) {
                            strSubstring = str.substring(i, i2);
                            break;
                        }
                        if (str.charAt(i2) == ' ' || str.charAt(i2) == '\n') {
                            if (i2 > 0) {
                                int previous = i2 - 1;
                                if (str.charAt(previous) == ',' || str.charAt(previous) == '.') {
                                    break;
                                }
                            }
                            strSubstring = str.substring(i, i2);
                            break;
                        }
                        if (i2 == iLength - 1 && (str.charAt(i2) == ',' || str.charAt(i2) == '.')) {
                            break;
                        }
                        i2++;
                    }
                }
            }
        }
        if (strSubstring != null) {
            try {
                double d = Double.valueOf(strSubstring);
                int mode = this.displayMode;
                // The amount goes where buildAdapter keeps the sum. Adding also sets the count to
                // 1 so that updateSummary, which only tests for non-zero, shows the line.
                if (mode != 1 && AbstractPagerActivity.viewMode2 <= 1) {
                    if (mode == 2) {
                        if (z) {
                            totalAmount += d;
                            totalCount = 1;
                        } else {
                            totalAmount -= d;
                        }
                    }
                } else if (z) {
                    this.totalSum += d;
                    this.sumCount = 1;
                } else {
                    this.totalSum -= d;
                }
            } catch (Exception e) {
                return;
            }
            updateSummary();
        }
    }

    /**
     * Handles position i with row id i2 being chosen: the activity marks this page, shows the note
     * and reapplies pages. When the position differs from the last checked one, the old position
     * becomes previousPosition, and the saved page path records this parent and is then cut after
     * i2. With viewMode2 below 2, the activity also loads and applies the next page for the item,
     * with homeDistance as the page argument.
     */
    public final void selectItem(int i, int i2) {
        AbstractPagerActivity abstractPagerActivity = (AbstractPagerActivity) getActivity();
        abstractPagerActivity.onPageSelected2(this.pagePosition);
        AdapterView adapterView = abstractPagerActivity.getCurrentPage().listView;
        ListItem listItem;
        ItemSelection itemSelection;
        if (adapterView != null && (listItem = (ListItem) adapterView.getItemAtPosition(i)) != null) {
            itemSelection = new ItemSelection();
            itemSelection.item = listItem;
            itemSelection.position = i;
        } else {
            itemSelection = null;
        }
        abstractPagerActivity.displayNote(itemSelection);
        abstractPagerActivity.applyToPages(this.pagePosition);
        int i3 = this.lastCheckedPosition;
        if (i != i3) {
            if (i3 != -1) {
                this.previousPosition = i3;
            }
            this.listView.invalidateViews();
            SavedPosition.appendPage(this.pagePosition, this.homeDistance, this.parentId);
            SavedPosition.truncatePages(this.pagePosition, this.homeDistance, i2);
            if (AbstractPagerActivity.viewMode2 < 2) {
                ListItem listItem2 = (ListItem) this.listView.getItemAtPosition(i);
                abstractPagerActivity.loadAdjacentPage(this.homeDistance, i2, listItem2.type, true);
                abstractPagerActivity.applyPageChange(this.homeDistance, i2, listItem2.type, true);
            }
            this.lastCheckedPosition = i;
        }
        AbstractDatabase dbAbstractDatabaseSelectDatabase = AbstractPagerActivity.selectDatabase(this.pagePosition);
        // Only show is called here; hide is never called from this method.
        if ((dbAbstractDatabaseSelectDatabase != null ? dbAbstractDatabaseSelectDatabase.handle : 0L) != 0L && !this.showMode && AbstractPagerActivity.viewMode == 0) {
            this.addButton.show();
        }
    }

    /**
     * Deletes the long-pressed row with command 9. The arguments are a pane flag, the parent, the
     * row id, and z as 1 or 0, where the pane flag is 1 only in view mode 3 on page 1 while the
     * secondary database is missing. On success the saved page path is cut. If that reports a
     * change, the activity opens the page before the one the result names; otherwise the list is
     * rebuilt at the same position and the note shown again.
     */
    public final void deleteItem(int i, AbstractDatabase abstractDatabase, boolean z) {
        String str = z ? ",1" : ",0";
        int secondary;
        if (AbstractPagerActivity.viewMode2 == 3 && this.pagePosition == 1 && AbstractPagerActivity.isSecondaryMissing()) {
            secondary = 1;
        } else {
            secondary = 0;
        }
        String str2 = secondary + "," + this.parentId + "," + this.selectedContactId + str;
        MemDatabase db = (MemDatabase) abstractDatabase;
        RSetCursor rSetCursorQueryCursor = db.queryCursor(db.buildExecCommand(9, str2));
        if (rSetCursorQueryCursor != null) {
            RSetCursor rSetCursorAdvanceCursor = db.advanceCursor(rSetCursorQueryCursor);
            boolean z2;
            if (rSetCursorAdvanceCursor != null) {
                int i2 = rSetCursorAdvanceCursor.getInt(0);
                // Without autoAdvance, the path is cut with -2 instead of the result value.
                if (SavedPosition.truncatePages(this.pagePosition, !AbstractPagerActivity.autoAdvance ? -2 : i2, -1)) {
                    z2 = !((AbstractPagerActivity) getActivity()).openPage(i2 > 0 ? i2 - 1 : 0);
                } else {
                    if (AbstractPagerActivity.viewMode2 < 2) {
                        int remaining = ((AbstractPagerActivity) getActivity()).pagerAdapter.pageLimit - this.pagePosition;
                        // When more than extraPages pages follow this one and this parent now has
                        // no rows, the pager's page limit shrinks by one.
                        if (remaining > AbstractPagerActivity.extraPages && buildAdapter(this.parentId, this.parentClassId) == null) {
                            FragmentStateAdapterImpl fragmentStateAdapterImpl = ((AbstractPagerActivity) getActivity()).pagerAdapter;
                            fragmentStateAdapterImpl.setPageLimit(fragmentStateAdapterImpl.pageLimit - 1);
                        }
                    }
                    int position = this.selectedPosition;
                    if (AbstractPagerActivity.autoAdvance) {
                        ((AbstractPagerActivity) getActivity()).updatePages(1, false);
                        SavedPosition.truncatePages(this.pagePosition, this.homeDistance, -1);
                    }
                    int iSelectPosition = selectPosition(position, true);
                    if (!AbstractPagerActivity.autoAdvance) {
                        ListItem listItem = (ListItem) this.listView.getItemAtPosition(iSelectPosition);
                        int id;
                        int type;
                        if (listItem != null) {
                            id = listItem.id;
                            type = listItem.type;
                        } else {
                            type = -1;
                            id = -1;
                        }
                        ((AbstractPagerActivity) getActivity()).applyPageChange(this.pagePosition, id, type, true);
                    }
                    AbstractPagerActivity abstractPagerActivity = (AbstractPagerActivity) getActivity();
                    AdapterView adapterView = abstractPagerActivity.getCurrentPage().listView;
                    ListItem selectedItem;
                    ItemSelection itemSelection;
                    if (adapterView != null && (selectedItem = (ListItem) adapterView.getItemAtPosition(iSelectPosition)) != null) {
                        itemSelection = new ItemSelection();
                        itemSelection.item = selectedItem;
                        itemSelection.position = iSelectPosition;
                    } else {
                        itemSelection = null;
                    }
                    abstractPagerActivity.displayNote(itemSelection);
                    z2 = false;
                }
            } else {
                z2 = false;
            }
            rSetCursorQueryCursor.close();
            // In view mode 3 with the secondary database missing, command 47 with the other pane's
            // flag gives a count for the other page's path. A cut there also makes the activity
            // call shareAndFinish.
            if (AbstractPagerActivity.viewMode2 == 3 && AbstractPagerActivity.isSecondaryMissing()) {
                RSetCursor rSetCursorQueryCursor2 = db.queryCursor(db.buildExecCommand(47, "" + (secondary ^ 1)));
                if (rSetCursorQueryCursor2 != null) {
                    RSetCursor rSetCursorAdvanceCursor2 = db.advanceCursor(rSetCursorQueryCursor2);
                    if (rSetCursorAdvanceCursor2 != null) {
                        int count = rSetCursorAdvanceCursor2.getInt(0);
                        if (SavedPosition.truncatePages(this.pagePosition == 0 ? 1 : 0, count, -1)) {
                            Log.i("MWMLib", "MWM_54");
                            z2 = true;
                        }
                    }
                    rSetCursorQueryCursor2.close();
                }
            }
            // In filter mode, a page that still counted items also leads to shareAndFinish, and
            // the activity's counters are reset either way.
            if (AbstractPagerActivity.filterMode > 0) {
                if (this.totalItems > 0 || this.itemCount > 0) {
                    z2 = true;
                }
                AbstractPagerActivity.resetCounters();
            }
            if (z2) {
                ((AbstractPagerActivity) getActivity()).shareAndFinish(true);
            }
            // The success toast and the alarm and listener refreshes follow every delete that
            // returned a cursor, whether or not the activity is finishing.
            AppUtils.showToastAndLog(getActivity(), getString(2131821331));
            MWMAlarmService.refresh(db);
            MWMListenerService.countAlert(db);
            if (AbstractPagerActivity.viewMode == 0) {
                db.processFlags(1);
            }
        } else {
            String message = db.getLastError();
            // A delete refused with an error starting with "reminder found" asks for confirmation,
            // quoting up to 100 characters of the rest and passing i with dialog code 1. That
            // prefix is 14 characters long, so the quoted text starts at index 14. Any other error
            // is silent.
            if (message.indexOf("reminder found") == 0) {
                String strSubstring = message.substring(14);
                String shown = strSubstring.length() > 100 ? strSubstring.substring(0, 100) : strSubstring;
                String text = String.format(getString(2131821552), shown);
                ((AbstractPagerActivity) getActivity()).showConfirmDialog(text, i, 1);
            }
        }
    }

    /**
     * Sets the footer toggle's text. In displayMode 2 with viewMode2 above 1 or an active column,
     * it shows itemCount against a total from command 22, with argument 11 when a secondary
     * database is available for the page and 10 otherwise. The total falls back to itemCount when
     * the query gives nothing. Otherwise the text shows the count alone. The toggle is checked
     * while itemCount is positive, and any exception leaves it as it was.
     */
    public final void updateToggleText() {
        try {
            int i = this.itemCount;
            if (this.displayMode == 2 && (AbstractPagerActivity.viewMode2 > 1 || this.activeColumn >= 0)) {
                AbstractDatabase dbAbstractDatabaseSelectDatabase = AbstractPagerActivity.selectDatabase(this.pagePosition);
                String args = AbstractPagerActivity.isSecondaryAvailable(this.pagePosition) ? "11" : "10";
                MemDatabase db = (MemDatabase) dbAbstractDatabaseSelectDatabase;
                RSetCursor rSetCursorQueryCursor = db.queryCursor(db.buildExecCommand(22, args));
                if (rSetCursorQueryCursor != null) {
                    if (rSetCursorQueryCursor.rset.fieldCount > 0) {
                        rSetCursorQueryCursor.moveToFirst();
                        i = rSetCursorQueryCursor.getInt(0);
                    }
                    rSetCursorQueryCursor.close();
                }
                this.toggleView.setText(getString(2131821639, Integer.valueOf(this.itemCount), Integer.valueOf(i)));
                this.totalItems = i;
            } else {
                this.toggleView.setText(getString(2131821640, Integer.valueOf(i)));
            }
            this.toggleView.setChecked(this.itemCount > 0);
        } catch (Exception e) {
        }
    }

    /**
     * Exports item str with id i and type i2 through the callback. It returns 1 when any child was
     * written, 0 when none was, and -1 when the callback's handleAction took the whole text. Empty
     * text and types 29, 31 and 32 export nothing. Children of types 21 to 28 pass unchanged;
     * other children are retyped from classifyLink as phone 22, web 27, mail 25 or map 28, and are
     * skipped otherwise. Scheme prefixes are stripped, and after the children the item's own text
     * is written as type 20, the type readContactRows gives names.
     */
    public final int exportItem(String str, int i, int i2, FragmentActionCallback fragmentActionCallback) throws OperationApplicationException, RemoteException, IOException {
        int iExecuteSql = 0;
        if (str.length() == 0) {
            return 0;
        }
        if (i2 != 32 && i2 != 31 && i2 != 29) {
            if (fragmentActionCallback.handleAction(getActivity(), str)) {
                return -1;
            }
            ItemListAdapter2 itemListAdapter2E1 = buildAdapter(i, i2);
            if (itemListAdapter2E1 != null) {
                int i4 = 0;
                for (int i5 = 0; i5 < itemListAdapter2E1.getCount(); i5++) {
                    ListItem listItem = (ListItem) itemListAdapter2E1.getItem(i5);
                    String[] strArr = new String[2];
                    int i6 = listItem.type;
                    if (21 > i6 || i6 > 28) {
                        int i3 = classifyLink(listItem.text, strArr, 1, i6);
                        if (i3 == 2) {
                            listItem.type = 22;
                        } else if (i3 == 6) {
                            listItem.type = 27;
                        } else if (i3 == 5) {
                            listItem.type = 25;
                        } else {
                            if (i3 != 7) {
                                continue;
                            }
                            listItem.type = 28;
                        }
                    }
                    FragmentActivity activity = getActivity();
                    String value = listItem.text;
                    if (value.indexOf("mailto:") == 0) {
                        value = value.substring(7);
                    } else if (value.indexOf("geo:") == 0) {
                        value = value.substring(4);
                    } else if (value.indexOf("tel:") == 0) {
                        value = value.substring(4);
                    } else if (value.indexOf("mms:") == 0) {
                        value = value.substring(4);
                    } else if (value.indexOf("sms:") == 0) {
                        value = value.substring(4);
                    }
                    fragmentActionCallback.applyAction(listItem.type, activity, value);
                    i4 = 1;
                }
                iExecuteSql = i4;
            }
            if (iExecuteSql != 0) {
                fragmentActionCallback.applyAction(20, getActivity(), str);
            }
        }
        return iExecuteSql;
    }

    /**
     * Points the page forward (showMode false) at a new parent and rebuilds, asking for row 0;
     * selectPosition may keep the previous item by id instead.
     */
    public final void setOrigin(int i, int i2, boolean z) {
        this.parentId = i;
        this.parentClassId = i2;
        this.showMode = false;
        selectPosition(0, z);
    }

    /**
     * Runs exportItem on every child of i and returns how many exported something. The callback's
     * onCancel runs after each child, whatever the outcome. Types 29, 31 and 32 return 0 without
     * querying.
     */
    public final int exportAll(int i, int i2, FragmentActionCallback fragmentActionCallback) throws OperationApplicationException, RemoteException, IOException {
        int i3 = 0;
        if (i2 != 32 && i2 != 31 && i2 != 29) {
            ItemListAdapter2 itemListAdapter2E1 = buildAdapter(i, i2);
            if (itemListAdapter2E1 != null) {
                int exported = 0;
                for (int i4 = 0; i4 < itemListAdapter2E1.getCount(); i4++) {
                    ListItem listItem = (ListItem) itemListAdapter2E1.getItem(i4);
                    if (exportItem(listItem.text, listItem.id, listItem.type, fragmentActionCallback) > 0) {
                        exported++;
                    }
                    fragmentActionCallback.onCancel();
                }
                i3 = exported;
            }
        }
        return i3;
    }

    /**
     * The showMode counterpart of setOrigin: stores the parent, rebuilds and checks a row. On the
     * current page or the next one, the checked item is kept by id, and with no parent that id
     * alone is listed through class -1. An empty result only logs. When the old selection could
     * not be kept, the activity applies a page change for the newly checked row.
     */
    public final void setOriginAndShow(int i, int i2, boolean z) {
        this.parentId = i;
        this.parentClassId = i2;
        this.showMode = true;
        if (this.listView != null) {
            int offset = this.pagePosition - ((AbstractPagerActivity) getActivity()).pager.getCurrentItem() + 1;
            int selectedId;
            boolean keepSelection;
            if (offset != 1 && offset != 2) {
                selectedId = -1;
                keepSelection = false;
            } else {
                ListView listView = this.listView;
                long itemIdAtPosition = listView.getItemIdAtPosition(listView.getCheckedItemPosition());
                if (itemIdAtPosition == Long.MIN_VALUE) {
                    selectedId = -1;
                } else {
                    selectedId = (int) itemIdAtPosition;
                }
                keepSelection = true;
            }
            int parent = this.parentId;
            ItemListAdapter2 itemListAdapter2E1;
            if (parent == -1 && selectedId != -1) {
                itemListAdapter2E1 = buildAdapter(selectedId, -1);
            } else {
                itemListAdapter2E1 = buildAdapter(parent, this.parentClassId);
            }
            if (itemListAdapter2E1 == null) {
                Log.i("MWMLib", "MWME_113");
            } else {
                if (z) {
                    ItemListAdapter2 current = (ItemListAdapter2) this.listView.getAdapter();
                    itemListAdapter2E1.setSortMode(current != null ? current.sortMode : 0);
                }
                setAdapterData(itemListAdapter2E1);
                int position;
                if (keepSelection) {
                    position = itemListAdapter2E1.positionOfId(selectedId);
                    if (position == -1) {
                        position = 0;
                        keepSelection = false;
                    }
                } else {
                    position = 0;
                }
                if (position == -1) {
                    position = 0;
                }
                if (position >= this.listView.getCount()) {
                    position = this.listView.getCount() - 1;
                }
                checkPosition(position);
                this.listView.invalidateViews();
                if (!keepSelection) {
                    ListItem listItem = (ListItem) this.listView.getItemAtPosition(position);
                    ((AbstractPagerActivity) getActivity()).applyPageChange(this.pagePosition, listItem.id, listItem.type, false);
                }
            }
        }
    }

    /**
     * Exports according to menu item i and returns the callback's label when something was
     * exported, or null otherwise. Some ids export only the long-pressed item through exportItem,
     * using DisplayTextResult modes 8 or 7 or a VCardWriter named after the item text. The rest
     * export every child of that item through exportAll, using DisplayTextResult mode 7 or a
     * VCardWriter with a fixed title. A VCardWriter whose output is null is dropped, and if no
     * fallback applies, nothing is exported. A toast reports the result.
     */
    public final String shareItem(int i) {
        String string = getString(2131820928);
        ListItem listItem = (ListItem) this.listView.getItemAtPosition(this.selectedPosition);
        String strShareContactsVcf = null;
        FragmentActionCallback displayTextResult = null;
        int iExportAll = 0;
        boolean completed = false;
        try {
            if (i == 2131296567) {
                displayTextResult = new DisplayTextResult(this, 8);
            } else if (i == 2131296568) {
                displayTextResult = new DisplayTextResult(this, 7);
            } else {
                AbstractPagerActivity activity = (AbstractPagerActivity) getActivity();
                String text = listItem.text;
                if (i == 2131296569 || i == 2131296447) {
                    VCardWriter export = new VCardWriter(activity, text);
                    displayTextResult = export.output != null ? export : null;
                } else {
                    displayTextResult = null;
                }
            }
            if (displayTextResult != null) {
                // -1 from exportItem means the callback handled the text itself, which replaces
                // the default message.
                int result = exportItem(listItem.text, listItem.id, listItem.type, displayTextResult);
                if (result > 0) {
                    iExportAll = 1;
                } else if (result < 0) {
                    string = getString(2131820927);
                }
            } else {
                FragmentActionCallback allCallback;
                if (i == 2131296565) {
                    allCallback = new DisplayTextResult(this, 7);
                } else {
                    AbstractPagerActivity activity = (AbstractPagerActivity) getActivity();
                    String title = getString(2131820596);
                    if (i == 2131296566 || i == 2131296349) {
                        VCardWriter export = new VCardWriter(activity, title);
                        allCallback = export.output != null ? export : null;
                    } else {
                        allCallback = null;
                    }
                }
                displayTextResult = allCallback;
                if (displayTextResult != null) {
                    iExportAll = exportAll(listItem.id, listItem.type, displayTextResult);
                }
            }
            completed = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // on failure the export is closed here; on success it is closed after reading the result
            if (!completed && displayTextResult != null) {
                displayTextResult.onDismiss();
            }
        }
        if (completed && displayTextResult != null) {
            if (iExportAll > 0) {
                strShareContactsVcf = displayTextResult.getLabel();
            }
            displayTextResult.onDismiss();
        }
        // On success the count is appended directly to the success text; otherwise the default
        // message or the message chosen above is shown.
        String message = iExportAll > 0 ? getString(2131820929) + iExportAll : string;
        AppUtils.showToastAndLog(getActivity(), message);
        return strShareContactsVcf;
    }

    /**
     * Installs an adapter (null clears the list) and keeps the footer in step. itemCount copies
     * the adapter's displayVariant, or 0, and the toggle text is refreshed when the list is
     * cleared or displayMode is on. A null adapter hides the footer. Otherwise, with viewMode2
     * below 2, the footer shows only with displayMode on and extraCount 1; with viewMode2 above 1
     * its visibility is left as it is.
     */
    public final void setAdapterData(ItemListAdapter2 itemListAdapter2) {
        if (itemListAdapter2 != null && this.listView != null) {
            this.itemCount = itemListAdapter2.displayVariant;
        } else {
            this.itemCount = 0;
        }
        ListView listView = this.listView;
        if (listView != null) {
            listView.setAdapter(itemListAdapter2);
        }
        if (this.footerLayout != null) {
            if (itemListAdapter2 == null) {
                updateToggleText();
                this.footerLayout.setVisibility(View.GONE);
            } else {
                if (this.displayMode > 0) {
                    updateToggleText();
                }
                if (AbstractPagerActivity.viewMode2 < 2) {
                    this.footerLayout.setVisibility(this.displayMode <= 0 || this.extraCount != 1 ? 8 : 0);
                }
            }
        }
    }

    /**
     * Checks, scrolls to and remembers position i. The callers in this class clamp i or skip -1
     * before calling.
     */
    public final void checkPosition(int i) {
        this.listView.setItemChecked(i, true);
        this.listView.setSelection(i);
        this.lastCheckedPosition = i;
    }

    /**
     * Builds the menu for a long press, but only while the page's database has an open handle. A
     * press on a list row records selectedContactId and selectedPosition, checks and selects the
     * row, and inflates the edit menu in view mode 1 (a reduced one while editing is locked
     * without autoAdvance), or the item menu otherwise. A press on the empty container in view
     * mode 1, for a parent without rows, offers the add menu. currentPage2 is set last so that
     * only this page handles onContextItemSelected.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        AbstractDatabase dbAbstractDatabaseSelectDatabase = AbstractPagerActivity.selectDatabase(this.pagePosition);
        if ((dbAbstractDatabaseSelectDatabase != null ? dbAbstractDatabaseSelectDatabase.handle : 0L) == 0L) {
            return;
        }
        int id = view.getId();
        if (id == 2131296728) {
            if (this.listView.getAdapter() == null) {
                return;
            }
            AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
            long contactId = this.selectedContactId = adapterContextMenuInfo.id;
            int position = this.selectedPosition = adapterContextMenuInfo.position;
            // A row id of 0 gets no menu, and returning here also leaves currentPage2 unchanged.
            if (contactId == 0L) {
                return;
            }
            this.listView.setItemChecked(position, true);
            selectItem(this.selectedPosition, (int) this.selectedContactId);
            boolean z = ((ItemListAdapter2) this.listView.getAdapter()).sortMode != 0;
            MenuInflater menuInflater = getActivity().getMenuInflater();
            if (AbstractPagerActivity.viewMode == 1) {
                if (!AbstractPagerActivity.autoAdvance && AbstractPagerActivity.editingLocked) {
                    menuInflater.inflate(2131623947, contextMenu);
                } else {
                    menuInflater.inflate(2131623946, contextMenu);
                    // The three command-19 entries are disabled while the adapter's sortMode is
                    // not 0.
                    if (z) {
                        contextMenu.findItem(2131297236).setEnabled(false);
                        contextMenu.findItem(2131296520).setEnabled(false);
                        contextMenu.findItem(2131296835).setEnabled(false);
                    }
                    // The entry that uses lastTimestamp needs a stored id and a cachedState whose
                    // name equals this database's file name.
                    if (AbstractPagerActivity.lastTimestamp == Long.MIN_VALUE) {
                        contextMenu.findItem(2131296727).setEnabled(false);
                    } else {
                        DbInfo info2 = AbstractPagerActivity.cachedState;
                        if (info2 == null || !info2.name.equals(AbstractPagerActivity.selectDatabase(this.pagePosition).getFileName())) {
                            contextMenu.findItem(2131296727).setEnabled(false);
                        }
                    }
                    // The two handleItemAction entries need database version 6 or later and a
                    // cachedState.
                    if (((MemDatabase) AbstractPagerActivity.selectDatabase(this.pagePosition)).getFlags(false) < 6) {
                        contextMenu.findItem(2131296883).setEnabled(false);
                        contextMenu.findItem(2131297226).setEnabled(false);
                    } else if (AbstractPagerActivity.cachedState == null) {
                        contextMenu.findItem(2131296883).setEnabled(false);
                        contextMenu.findItem(2131297226).setEnabled(false);
                    }
                }
            } else {
                menuInflater.inflate(2131623948, contextMenu);
                if (!AbstractPagerActivity.autoAdvance && AbstractPagerActivity.editingLocked) {
                    contextMenu.findItem(2131296494).setVisible(false);
                }
                ListItem listItem = (ListItem) this.listView.getItemAtPosition(this.selectedPosition);
                String[] strArr = new String[2];
                // The row is classified with action 1 and the result mapped through
                // SqlFormatter.toMenuIndex. Each index reveals its own opener entry, and index 1
                // reveals three generic openers instead.
                int kind = SqlFormatter.toMenuIndex(classifyLink(listItem.text, strArr, 1, listItem.type));
                if (kind != 1) {
                    switch (kind) {
                        case 4:
                            contextMenu.findItem(2131296544).setVisible(true);
                            break;
                        case 5:
                            contextMenu.findItem(2131296381).setVisible(true);
                            break;
                        case 6:
                            contextMenu.findItem(2131296787).setVisible(true);
                            break;
                        case 7:
                            contextMenu.findItem(2131296927).setVisible(true);
                            break;
                        case 8:
                            contextMenu.findItem(2131297232).setVisible(true);
                            break;
                        case 9:
                            contextMenu.findItem(2131296575).setVisible(true);
                            break;
                        // This index also offers start and clear entries. The clear entry, which
                        // removes keys 20 and 21, appears when matchesStored holds for the row
                        // (menuMode 1). The second start entry appears when settings 11 and 12 are
                        // both present (menuMode 2), and the first start entry appears otherwise
                        // (menuMode 0). The geo-fence entry also needs hasMultipleLinks, and the
                        // repeat entry is added in every case.
                        case 10:
                            if (hasMultipleLinks(AbstractPagerActivity.selectDatabase(this.pagePosition), this.selectedContactId)) {
                                contextMenu.findItem(2131297212).setVisible(true);
                            }
                            if (SettingsStore.matchesStored(listItem.id, AbstractPagerActivity.selectDatabase(this.pagePosition).getFileName())) {
                                contextMenu.findItem(2131297213).setVisible(true);
                                this.menuMode = 1;
                            } else {
                                int home = SettingsStore.getIntFrom(11, -1, SettingsStore.settingsDb);
                                if (SettingsStore.getStringFrom(12, SettingsStore.settingsDb, null) != null && home != -1) {
                                    contextMenu.findItem(2131297215).setVisible(true);
                                    this.menuMode = 2;
                                } else {
                                    contextMenu.findItem(2131297214).setVisible(true);
                                    this.menuMode = 0;
                                }
                            }
                            contextMenu.findItem(2131297069).setVisible(true);
                            break;
                        case 11:
                            if (hasMultipleLinks(AbstractPagerActivity.selectDatabase(this.pagePosition), this.selectedContactId)) {
                                contextMenu.findItem(2131297212).setVisible(true);
                            }
                            contextMenu.findItem(2131296616).setVisible(true);
                            break;
                        // This index switches setting 34 on, so the check below reveals the SQL
                        // console entry in this menu and in later ones.
                        case 12:
                            SettingsStore.setInt(34, 1);
                            break;
                        default:
                            break;
                    }
                } else {
                    contextMenu.findItem(2131296398).setVisible(true);
                    contextMenu.findItem(2131296824).setVisible(true);
                    contextMenu.findItem(2131297086).setVisible(true);
                }
                String text = listItem.text;
                int itemId = listItem.id;
                int type = listItem.type;
                // The two export entries appear only when a trial run with NoOpCallback reports
                // something exported; an exception during the trial leaves them hidden.
                NoOpCallback callback = new NoOpCallback();
                int exported = 0;
                try {
                    exported = exportItem(text, itemId, type, callback);
                } catch (Exception e) {
                }
                if (exported > 0) {
                    contextMenu.findItem(2131296570).setVisible(true);
                }
                int itemId2 = listItem.id;
                int type2 = listItem.type;
                NoOpCallback callback2 = new NoOpCallback();
                int exportedAll = 0;
                try {
                    exportedAll = exportAll(itemId2, type2, callback2);
                } catch (Exception e) {
                }
                if (exportedAll > 0) {
                    contextMenu.findItem(2131296564).setVisible(true);
                }
                if (SettingsStore.getIntFrom(34, 0, SettingsStore.settingsDb) == 1) {
                    contextMenu.findItem(2131297114).setVisible(true);
                }
                // Types 100 and above offer the three sort entries.
                if (listItem.type >= 100) {
                    contextMenu.findItem(2131296790).setVisible(true);
                    contextMenu.findItem(2131296789).setVisible(true);
                    contextMenu.findItem(2131296788).setVisible(true);
                }
            }
        } else {
            // The container menu appears only in view mode 1, for a page with a parent but no
            // rows; the activity first makes this page current.
            if (this.listView.getAdapter() != null || this.parentId == -1 || AbstractPagerActivity.viewMode != 1) {
                return;
            }
            AbstractPagerActivity abstractPagerActivity = (AbstractPagerActivity) getActivity();
            abstractPagerActivity.onPageSelected2(this.pagePosition);
            abstractPagerActivity.refreshSelection();
            abstractPagerActivity.applyToPages(this.pagePosition);
            getActivity().getMenuInflater().inflate(2131623952, contextMenu);
            if (AbstractPagerActivity.lastTimestamp == Long.MIN_VALUE) {
                contextMenu.findItem(2131296727).setEnabled(false);
            } else {
                DbInfo info = AbstractPagerActivity.cachedState;
                if (info == null || !info.name.equals(AbstractPagerActivity.selectDatabase(this.pagePosition).getFileName())) {
                    contextMenu.findItem(2131296727).setEnabled(false);
                }
            }
            if (((MemDatabase) AbstractPagerActivity.selectDatabase(this.pagePosition)).getFlags(false) < 6) {
                contextMenu.findItem(2131296883).setEnabled(false);
                contextMenu.findItem(2131297226).setEnabled(false);
            } else if (AbstractPagerActivity.cachedState == null) {
                contextMenu.findItem(2131296883).setEnabled(false);
                contextMenu.findItem(2131297226).setEnabled(false);
            }
        }
        ((AbstractPagerActivity) getActivity()).currentPage2 = this.pagePosition;
    }

    /**
     * Checks position i (ignoring -1) and cuts the saved page path after that row's id. The
     * activity then updates its spinners for the row's type, loads the adjacent page and applies
     * the page change.
     */
    public final void setSelectedPosition(int i) {
        if (i != -1) {
            checkPosition(i);
            ListItem listItem = (ListItem) this.listView.getItemAtPosition(i);
            SavedPosition.truncatePages(this.pagePosition, this.homeDistance, listItem.id);
            ((AbstractPagerActivity) getActivity()).refreshSpinners(listItem.type);
            ((AbstractPagerActivity) getActivity()).loadAdjacentPage(this.pagePosition, listItem.id, listItem.type, false);
            ((AbstractPagerActivity) getActivity()).applyPageChange(this.pagePosition, listItem.id, listItem.type, false);
        }
    }

    /**
     * Pairs the checked row with its position, or returns null with no view or no checked row;
     * AdapterView.getItemAtPosition returns null for position -1.
     */
    public final ItemSelection getSelection() {
        AbsListView listView = this.listView;
        ItemSelection itemSelection = null;
        if (listView == null) {
            return null;
        }
        int checkedItemPosition = listView.getCheckedItemPosition();
        AdapterView listView2 = this.listView;
        if (listView2 != null) {
            ListItem listItem = (ListItem) listView2.getItemAtPosition(checkedItemPosition);
            if (listItem != null) {
                itemSelection = new ItemSelection();
                itemSelection.item = listItem;
                itemSelection.position = checkedItemPosition;
            }
        }
        return itemSelection;
    }

    /**
     * Reads the picked contact's lookup key and lets readContactRows insert its rows, filtered to
     * MIME type str (null takes all), then selects the id it returns. The first-row cursor is
     * closed here after readContactRows has read its lookup column.
     */
    public final void handleContactUri(Uri uri, String str) {
        String[] strArr = {"lookup", "has_phone_number", "display_name"};
        Cursor cursorQuery = getActivity().getContentResolver().query(uri, strArr, null, null, null);
        if (cursorQuery != null && cursorQuery.moveToFirst()) {
            int iReadContactRows = readContactRows(uri, cursorQuery, str, 0);
            cursorQuery.close();
            if (iReadContactRows != -1) {
                saveAndRefresh(this.parentId, this.parentClassId, iReadContactRows);
            }
        } else if (cursorQuery != null) {
            cursorQuery.close();
        }
    }

    /**
     * Inserts one contact's data rows, found by lookup key, as children. With a MIME type in str,
     * only matching rows are written, directly under the parent, and the id of the last one is
     * returned. With str null, the whole contact is queued and then written with the first entry
     * as the new parent of the rest, whose id is returned. An i of 0 reads the contact's entities
     * below uri; other values read the Data table and also filter by phone kind.
     */
    public final int readContactRows(Uri uri, Cursor cursor, String str, int i) {
        int i2 = this.parentId;
        String string8 = cursor.getString(cursor.getColumnIndex("lookup"));
        if (str == null) {
            this.pendingItems = new ArrayList<>();
            i2 = -1;
        } else {
            this.pendingItems = null;
        }
        String[] projection = {"mimetype", "data1", "data2", "data3", "data4", "data5", "data6"};
        String[] selectionArgs = {string8};
        Uri uri2 = i == 0 ? Uri.withAppendedPath(uri, "entities") : ContactsContract.Data.CONTENT_URI;
        Cursor cursorQuery;
        try {
            cursorQuery = getActivity().getContentResolver().query(uri2, projection, "lookup = ?", selectionArgs, null);
        } catch (Exception e) {
            Log.i("MWMLib", "MWME_96 ");
            cursorQuery = null;
        }
        int result;
        if (cursorQuery != null && cursorQuery.moveToFirst()) {
            int phoneKind = 0;
            result = -1;
            do {
                String string7 = cursorQuery.getString(cursorQuery.getColumnIndex("mimetype"));
                if (str == null || string7.equalsIgnoreCase(str)) {
                    String separator = " ";
                    int iInsertEntry;
                    // A name becomes family, given and middle name (data3, data2 and data5) joined
                    // with spaces, and is stored with type 20.
                    if (string7.equalsIgnoreCase("vnd.android.cursor.item/name")) {
                        String string9 = cursorQuery.getString(cursorQuery.getColumnIndex("data3"));
                        String string10 = cursorQuery.getString(cursorQuery.getColumnIndex("data2"));
                        String string11 = cursorQuery.getString(cursorQuery.getColumnIndex("data5"));
                        if (string9 == null) {
                            string9 = "";
                        }
                        if (string10 == null) {
                            string10 = "";
                        }
                        if (string11 == null) {
                            string11 = "";
                        }
                        String strTrim = string10.trim();
                        String strTrim2 = string11.trim();
                        String strTrim3 = string9.trim();
                        if (strTrim2.length() != 0) {
                            strTrim2 = " ".concat(strTrim2);
                        }
                        if (strTrim.length() != 0 || strTrim2.length() != 0) {
                            strTrim = " ".concat(strTrim);
                        }
                        iInsertEntry = insertEntry(SqlFormatter.concat(strTrim3, strTrim, strTrim2), str != null ? this.parentId : -1, 20);
                        if (str == null) {
                            continue;
                        }
                    } else if (string7.equalsIgnoreCase("vnd.android.cursor.item/phone_v2")) {
                        String string12 = cursorQuery.getString(cursorQuery.getColumnIndex("data1"));
                        if (string12 == null) {
                            Log.i("MWMLib", "MWM_203");
                            continue;
                        }
                        int length = string12.length();
                        int kind;
                        // Phone kinds: a *…# service code is 2, more than nine characters is 1,
                        // one to nine characters is 3, and empty is 0. Kind 1 always becomes the
                        // contact's phoneKind, while kinds 2 and 3 do only while none is set, so
                        // *21# followed by 0123456789 ends as 1.
                        if (length > 2 && string12.indexOf('*') == 0 && string12.indexOf('#') == length - 1) {
                            kind = 2;
                        } else if (length > 9) {
                            kind = 1;
                        } else if (length > 0) {
                            kind = 3;
                        } else {
                            kind = 0;
                        }
                        if (kind != 2 && kind != 3 ? kind == 1 : phoneKind == 0) {
                            phoneKind = kind;
                        }
                        int i6 = cursorQuery.getInt(cursorQuery.getColumnIndex("data2"));
                        String string13 = cursorQuery.getString(cursorQuery.getColumnIndex("data3"));
                        iInsertEntry = insertEntry(SqlFormatter.startWith(string12).append(typeLabel(i6, getActivity(), string13)).toString(), i2, 22);
                        if (str == null) {
                            continue;
                        }
                    } else if (string7.equalsIgnoreCase("vnd.android.cursor.item/email_v2")) {
                        String string14 = cursorQuery.getString(cursorQuery.getColumnIndex("data1"));
                        int i7 = cursorQuery.getInt(cursorQuery.getColumnIndex("data2"));
                        String string15 = cursorQuery.getString(cursorQuery.getColumnIndex("data3"));
                        iInsertEntry = insertEntry(SqlFormatter.startWith(string14).append(formatTypeLabel(i7, getActivity(), string15)).toString(), i2, 25);
                        if (str == null) {
                            continue;
                        }
                    } else if (string7.equalsIgnoreCase("vnd.android.cursor.item/im")) {
                        int i8 = cursorQuery.getInt(cursorQuery.getColumnIndex("data5"));
                        String string16 = cursorQuery.getString(cursorQuery.getColumnIndex("data6"));
                        String string17 = cursorQuery.getString(cursorQuery.getColumnIndex("data1"));
                        // Protocol codes 0 to 8 become the same names parseImType recognises and
                        // are wrapped in parentheses. -1 keeps the custom label from data6
                        // unwrapped, and any other code drops the label.
                        switch (i8) {
                            case -1:
                                break;
                            case 0:
                                string16 = "AIM";
                                break;
                            case 1:
                                string16 = "Windows Live";
                                break;
                            case 2:
                                string16 = "Yahoo";
                                break;
                            case 3:
                                string16 = "Skype";
                                break;
                            case 4:
                                string16 = "QQ";
                                break;
                            case 5:
                                string16 = "Google Talk";
                                break;
                            case 6:
                                string16 = "ICQ";
                                break;
                            case 7:
                                string16 = "Jabber";
                                break;
                            case 8:
                                string16 = "Netmeeting";
                                break;
                            default:
                                string16 = "";
                                break;
                        }
                        if (string16.length() > 0 && i8 != -1) {
                            string16 = SqlFormatter.concat("(", string16, ")");
                        }
                        StringBuilder sbStart3 = SqlFormatter.startWith(string17);
                        if (string16.length() <= 0) {
                            separator = "";
                        }
                        iInsertEntry = insertEntry(SqlFormatter.concat(sbStart3, separator, string16), i2, 26);
                        if (str == null) {
                            continue;
                        }
                    } else if (string7.equalsIgnoreCase("vnd.android.cursor.item/organization")) {
                        String string18 = cursorQuery.getString(cursorQuery.getColumnIndex("data1"));
                        // Organization rows join the title (data4) and the company (data1) with ",
                        // ", which splitAtComma splits again.
                        iInsertEntry = insertEntry(SqlFormatter.concat(cursorQuery.getString(cursorQuery.getColumnIndex("data4")), ", ", string18), i2, 21);
                        if (str == null) {
                            continue;
                        }
                    } else if (string7.equalsIgnoreCase("vnd.android.cursor.item/postal-address_v2")) {
                        iInsertEntry = insertEntry(cursorQuery.getString(cursorQuery.getColumnIndex("data1")), i2, 28);
                        if (str == null) {
                            continue;
                        }
                    } else {
                        if (!string7.equalsIgnoreCase("vnd.android.cursor.item/website")) {
                            continue;
                        }
                        iInsertEntry = insertEntry(cursorQuery.getString(cursorQuery.getColumnIndex("data1")), i2, 27);
                        if (str == null) {
                            continue;
                        }
                    }
                    result = iInsertEntry;
                }
            } while (cursorQuery.moveToNext());
            cursorQuery.close();
            ArrayList list = this.pendingItems;
            if (list != null) {
                // cleared before inserting so the entries below go to the database instead of the queue
                this.pendingItems = null;
                // An i of 0 keeps every queued contact, an i of 1 only those whose phone kind is 0
                // or 1, and an i of 3 only those with 2 or 3; any other i writes nothing.
                if ((phoneKind == 0 || phoneKind == 1) && i == 1 || (phoneKind == 3 || phoneKind == 2) && i == 3 || i == 0) {
                    int i9 = this.parentId;
                    int size = list.size();
                    TimeOrder[] timeOrderArr = new TimeOrder[size];
                    for (int i10 = 0; i10 < size; i10++) {
                        timeOrderArr[i10] = new TimeOrder(i10, ((NameEntry) list.get(i10)).type);
                    }
                    // Entries are written in the order SortComparator(9) gives to their (index,
                    // type) pairs. The first written entry's id becomes both the result and the
                    // parent of the rest.
                    Arrays.sort(timeOrderArr, new SortComparator(9));
                    for (int i11 = 0; i11 < list.size(); i11++) {
                        int i12 = timeOrderArr[i11].rank;
                        int iInsertEntry7 = insertEntry(((NameEntry) list.get(i12)).text, i9, ((NameEntry) list.get(i12)).type);
                        if (result == -1) {
                            i9 = iInsertEntry7;
                            result = i9;
                        }
                    }
                }
            }
        } else {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
            result = -1;
        }
        return result;
    }

    /**
     * Imports every contact from the contacts provider through readContactRows in mode i, after
     * the READ_CONTACTS check unless resumed, and selects the last new parent created.
     */
    public final void importAllContacts(int i, boolean z) {
        if (z && !ensurePermission(i)) {
            return;
        }
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] strArr = {"lookup", "has_phone_number", "display_name"};
        Cursor cursorQuery = getActivity().getContentResolver().query(uri, strArr, null, null, null);
        if (cursorQuery != null && cursorQuery.moveToFirst()) {
            int iReadContactRows = -1;
            do {
                int iReadContactRows2 = readContactRows(uri, cursorQuery, null, i);
                if (iReadContactRows2 != -1) {
                    iReadContactRows = iReadContactRows2;
                }
            } while (cursorQuery.moveToNext());
            cursorQuery.close();
            if (iReadContactRows != -1) {
                saveAndRefresh(this.parentId, this.parentClassId, iReadContactRows);
            }
        } else if (cursorQuery != null) {
            cursorQuery.close();
        }
    }

    /**
     * Decides whether this page hosts the footer and which footer mode applies. With viewMode2
     * above 1, the host is page 0 while editingLocked is set and page 1 otherwise; with viewMode2
     * equal to 1 every page hosts it; otherwise only pages outside showMode do. displayMode comes
     * from setting 22 (default 1) when viewMode2 is above 1, or setting 23 (default 0) otherwise,
     * and is 0 in view mode 3 or when an active database name is set.
     */
    public final void updateVisibility() {
        int mode2 = AbstractPagerActivity.viewMode2;
        boolean z = mode2 > 1;
        if (z) {
            boolean swapped = AbstractPagerActivity.editingLocked;
            this.extraCount = swapped && this.pagePosition == 0 || !swapped && this.pagePosition == 1 ? 1 : 0;
        } else if (mode2 == 1) {
            this.extraCount = 1;
        } else {
            this.extraCount = !this.showMode ? 1 : 0;
        }
        int mode;
        if (AbstractPagerActivity.viewMode != 3 && AbstractPagerActivity.getActiveDbName() == null) {
            mode = SettingsStore.getIntFrom(z ? 22 : 23, z ? 1 : 0, SettingsStore.settingsDb);
        } else {
            mode = 0;
        }
        this.displayMode = mode;
        if (AbstractPagerActivity.viewMode2 > 1) {
            this.toggleView.setVisibility(mode <= 0 || this.extraCount != 1 ? 8 : 0);
        }
    }
}
