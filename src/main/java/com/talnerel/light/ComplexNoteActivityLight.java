/*
 * Shows one note from a named note database and edits it, either as a block list in
 * ComplexNoteFragment or in a text editor or one of four editor panes. Which view appears depends
 * on the static editMode and editorStyle, which onCreate sets from intent extras. checkNoteChanged
 * compares edits against originalNote, and its level decides between saveAndExit, which queues a
 * ReminderSaveTask on DataUtils.defaults, and discardAndExit. Attachment, move and save work goes
 * through that same shared queue and comes back via onEvent and onResult, which reload the
 * fragment or drive the progress overlay. onCreateDialog builds each dialog once per id, and
 * prepareDialogById refills it on every show from selection state kept in DataUtils.defaults
 * (sessionLast, sessionTotal and the session ids).
 */
package com.talnerel.light;

import nav.NavItemListener;
import format.SqlFormatter;

import androidx.appcompat.view.ActionMode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppUtils;
import app.colorpicker.ColorPickerDialog;

import com.talnerel.ListenerHolder;

import com.braladex.AbstractDatabase;
import com.braladex.RSetCursor;
import com.braladex.MemDatabase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnerel.MergedButtonListener;
import com.talnerel.NoteSelectionModeCallback;
import com.talnerel.AbstractPagerActivity;
import com.talnerel.PageEntry;
import com.talnerel.AttachmentLoadTask;
import com.talnerel.BitmapCache;
import com.talnerel.BitmapCacheEntry;
import com.talnerel.BitmapTaskQueue;
import com.talnerel.ItemFragment;
import com.talnerel.TextEditFragment;
import com.talnerel.CachedQuery;
import com.talnerel.BooleanResultCallback;
import com.talnerel.CacheRecord2;
import com.talnerel.ComplexNoteClickListener;
import com.talnerel.ComplexNoteFragment;
import com.talnerel.DataUtils;
import com.talnerel.DatabaseTask;
import com.talnerel.DbBlobTask;
import com.talnerel.SettingsStore;
import com.talnerel.DialogClickListener;
import com.talnerel.DirAndFileActivity;
import com.talnerel.DismissClickListener;
import com.talnerel.DismissClickListener2;
import com.talnerel.DownloadTask;
import com.talnerel.DraftNoteFragment;
import com.talnerel.DrawerLayoutFullScreen;
import com.talnerel.ExtendedSelector;
import com.talnerel.IdentifiedListener;
import com.talnerel.ImageLoadTask;
import com.talnerel.ImageTextAdapter;
import com.talnerel.IndexedSource;
import com.talnerel.ItemClickRouter;
import com.talnerel.LoadResult;
import com.talnerel.MWMAlarmService;
import com.talnerel.MWMFileProvider;
import com.talnerel.MatchCountTask;
import com.talnerel.MediaUtils;
import com.talnerel.MessageHandler;
import com.talnerel.MyContext;
import com.talnerel.ListItem;
import com.talnerel.NoteEditorCallbacks;
import com.talnerel.NoteGridAdapter;
import com.talnerel.NoteItem;
import com.talnerel.NoteListAdapter;
import com.talnerel.NoteModel;

import com.talnerel.ReminderEditFragment2;
import com.talnerel.PageGridFragment;
import com.talnerel.ProgressCallback;
import com.talnerel.ReminderActivity;
import com.talnerel.ReminderData;
import com.talnerel.ReminderResult;
import com.talnerel.ReminderSaveTask;
import com.talnerel.ImageLoadTask;
import com.talnerel.SearchQuery;
import com.talnerel.SelectionInfo;
import com.talnerel.SpanLayout;
import com.talnerel.StateCallback;
import com.talnerel.TagListFragment;
import com.talnerel.TextRowHolder;
import com.talnerel.ValueSelector;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import config.DisplayTextResult;

import app.viewutils.ViewUtils;

import pdf.PdfSession;

import androidx.core.content.FileProvider;

import files.FileInfo;




/**
 * Activity holding the note views. The static fields below outlive an instance, so a relaunch
 * (grid choice, a newly created reminder note) keeps the mode and display choices. getId reports
 * 1, onResult(boolean) does nothing, and onChanged shows or hides the action bar.
 */
public class ComplexNoteActivityLight extends ListenerHolder implements BooleanResultCallback, IdentifiedListener,
        StateCallback {
    /**
     * Static mode shared by every instance. 0 is the plain view and 2 the attachment grid set by
     * openGridFragment. 4, 5, 6, 7, 13, 14, 15 and 16 are reminder modes, and those plus 1, 9, 10,
     * 11 and 12 are editable. Modes 9 to 16 install a pane fragment in onCreate instead of the
     * block or text editor.
     */
    public static int editMode;
    /**
     * High 16 bits of the WCNMode extra. saveAndExit and the photo and video results in
     * onActivityResult turn bit 30 (0x40000000) and bit 29 (0x20000000) into request flags.
     */
    public static int noteFlags;
    // editor style: 0 - spans editor, 1 - text editor
    public static int editorStyle;
    /**
     * onEvent sets it to 1 just before relaunching on a newly created reminder note, and the Edit
     * item sets it to 0. With editMode 1, the value 1 makes back, home and done save and close
     * without asking.
     */
    public static int pendingFlag;
    /**
     * Keeps the block fragment while TextEditFragment occupies the container. showNoteEditor
     * reattaches it instead of building a new one, and saveAndExit and discardAndExit clear it.
     */
    public static ComplexNoteFragment clipboardFragment;
    /**
     * Cached setting 25. Its menu item flips it between 0 and 1 and writes it back. -1 means not
     * read yet, which onCreate resolves with default 1.
     */
    public static int sortOrderOption = -1;
    /**
     * Cached setting 41 (default 1). The value 1 is what isNewNoteMode tests, and it shifts block
     * positions by one row in showNoteEditor, onActivityResult and the Edit item.
     */
    public static int viewModeChoice = -1;
    /**
     * Cached setting 29 (default 0), toggled by its menu item. isLandscapeMode compares it with 1
     * and falls back to fontChoice only while it is still -1.
     */
    public static int hideCompletedOption = -1;
    /**
     * Cached setting 30 (default 1). Its menu item toggles it and repaints the fragment with
     * setRange(-1, -1).
     */
    public static int showDatesOption = -1;
    /**
     * Index 0 to 5 of the checked color menu item. A fresh onCreate resets it to 0, and
     * onOptionsItemSelected repaints the list when an item changes it.
     */
    public static int colorChoice;
    /**
     * Holds one of the fontSizes values 0, 1, 2, 3, 4, 10 or 20. A fresh onCreate takes it from
     * bits 28 to 30 of the note flags or from setting 31. In full view, the values 1 to 3 hide the
     * Edit and grid items and show the full-screen item.
     */
    public static int fontChoice;
    /**
     * Cycles 0, 1, 2 through its menu item and is stored as setting 32. onPrepareOptionsMenu reads
     * it lazily with default 2.
     */
    public static int gridChoice = -1;
    /**
     * In full view, isPaddingEnabled and getPaddingValue read rightPaddingOn when fontChoice is 1
     * and leftPaddingOn otherwise. The margins item flips the matching one.
     */
    public static boolean leftPaddingOn = true;
    public static boolean rightPaddingOn;
    /**
     * Sum of the page layout's left and right padding, read from the inflated layout in onCreate.
     * When margins are re-enabled, half of it goes back on each side.
     */
    public static int horizontalPadding;
    /**
     * Active non-block editor: TextEditFragment or one of the panes. Each place that installs one
     * of the two editors sets the other field to null.
     */
    public NoteEditorCallbacks textEditFragment;
    public Toolbar toolbar;
    /**
     * Callback of the current action mode. onBackPressed reads its selectMode to decide how to
     * restore the selection.
     */
    public NoteSelectionModeCallback modeConfig;
    /**
     * Support action mode started by setupList. A non-null value switches buildMenuItems to the
     * action entries and makes updateTitle color the context bar.
     */
    public ActionMode actionMode;
    public LinearLayout progressLayout;
    public ProgressBar progressBar;
    public TextView progressText;
    /**
     * Container the fragments render into. exportPdf and the PDF page command draw it, and its
     * padding carries the margin setting.
     */
    public LinearLayout pageLayout;
    /**
     * Text field of dialog 12 or 17, assigned when either dialog is created and filled by
     * prepareDialogById.
     */
    public EditText inputField;
    public ActionBar actionBar;
    public BottomNavigationView bottomNav;
    public PdfSession noteSession;
    public DrawerLayoutFullScreen drawerLayout;
    public ListView noteList;
    /**
     * Database opened in onCreate from dbName. Its refCount rises once on a fresh create and falls
     * in onDestroy only when the activity is finishing.
     */
    public AbstractDatabase database;
    // current database name
    public String dbName;
    // keeps the original (first) edited note parameters
    public NoteItem originalNote;
    public int[] colorPalette;
    public TextView linkText;
    /**
     * Block list fragment, null while the text editor or a pane is showing. openGridFragment,
     * applyMenuAction, confirmSelectAll and confirmDeselectAll expect it to be set.
     */
    public ComplexNoteFragment noteFragment;
    /**
     * Attachment grid added by openGridFragment under the tag "gridfragment". onCreate finds it
     * again by that tag after recreation.
     */
    public PageGridFragment gridFragment;
    // 1 - bookmark menu item shown as action
    public int menuFlags = 0;
    /**
     * Mirrors bit 31 (0x80000000) of the note flags. onCreate and onEvent set it from that bit,
     * and it selects the menu resource, the padding rules and several visible items.
     */
    public boolean inFullView = false;
    /**
     * True while a new block is being entered. onOptionsItemSelected clears it on every item and
     * the Edit item sets it again. getCursorPosition and isNewNoteAtTop read it.
     */
    public boolean newNoteFlag = false;
    /**
     * The oid received in reminder mode. Reminder saves and attachments go to this note instead of
     * the edited one, and home navigation returns to it.
     */
    public int parentOid = -1;
    // new item (note) oid
    public int tempOid = -1;
    public boolean pendingRefresh = false;
    /**
     * Cursor offset recorded by computeScrollOffset, which getCurrentNote runs on each call.
     * getCursorPosition returns it for an existing note.
     */
    public int selectionStart = -1;
    /**
     * -1 until isNewNoteAtTop reads setting 202. A stored 0 gives 1; anything else gives 0.
     */
    public int newNotePlacement = -1;
    /**
     * A font choice is stored in the note flags as its index plus one, shifted left by 28. The
     * paragraph-font lookup scans only the first seven entries, so the trailing -1 is never
     * matched there.
     */
    public final int[] fontSizes = {0, 1, 2, 3, 4, 10, 20, -1};
    /**
     * Result of prepareDatabases in onCreate. restoreDatabaseIfMissing reads its assetPrefix.
     */
    public DisplayTextResult loaderState = null;
    /**
     * StateId extra of a widget launch. saveAndExit sends it as folderId with changed text, and
     * attachment requests use it as target when noteFlags bit 30 is set.
     */
    public int stateId = -1;
    // note editor has been opened from widget
    public boolean fromWidget = false;
    /**
     * Base name for exported PDF files (empty means a timestamped name) and the preset text of
     * dialog 17.
     */
    public String noteTitleTemp = "";
    /**
     * Receives the delayed taskCode message posted at the end of onCreate.
     */
    public final MessageHandler handler;

    public ComplexNoteActivityLight() {
        MessageHandler messageHandler = new MessageHandler(0);
        messageHandler.target = this;
        handler = messageHandler;
    }

    /**
     * Reads a note's markup column by running command 22 with the arguments "6,<oid>,NULL" and
     * taking column 0 of the first row. This happens only for databases whose getFlags(false) is 5
     * or more. A literal "NULL" or an empty string becomes null, as do oid -1, an older format and
     * a missing cursor or row.
     */
    public static String loadNoteMarkup(AbstractDatabase db, int oid) {
        String markup = null;
        if (oid != -1) {
            MemDatabase database = (MemDatabase) db;
            if (database.getFlags(false) >= 5) {
                RSetCursor cursor = database.queryCursor(database.buildExecCommand(22, "6," + oid + ",NULL"));
                if (cursor != null) {
                    if (cursor.rset.fieldCount > 0) {
                        cursor.moveToFirst();
                        String string = cursor.getString(0);
                        if (!"NULL".equals(string) && string.length() != 0) {
                            markup = string;
                        }
                    }
                    cursor.close();
                }
            }
        }
        return markup;
    }

    /**
     * Loads a note row through command 12 keyed by the prefixed oid and copies it into a NoteItem.
     * The markup comes from column 4 of the first cursor, and a literal "NULL" there becomes a
     * null title. Returns null when the cursor is missing or has no fields.
     */
    public static NoteItem loadNote(AbstractDatabase db, int oid) {
        NoteItem note = null;
        if (oid != -1) {
            String key = SqlFormatter.prefixInt(oid, "");
            MemDatabase database = (MemDatabase) db;
            RSetCursor cursor = database.queryCursor(database.buildExecCommand(12, key));
            if (cursor != null) {
                if (cursor.rset.fieldCount > 0) {
                    int version = database.getFlags(false);
                    RSetCursor record = database.advanceCursor(cursor);
                    ListItem base;
                    // Format levels below 6 read the flags as an unsigned 32-bit value and have no
                    // second date, so date2 becomes Long.MIN_VALUE. Level 6 reads 64-bit flags and
                    // takes the second date from column 7.
                    if (version < 6) {
                        int noteClass = record.getInt(0);
                        long flags = record.getUnsignedInt(1);
                        int sortIndex = record.getInt(5);
                        long date = record.readLong(2);
                        String text = record.getString(3);
                        base = new ListItem(oid, noteClass, flags, sortIndex, date, Long.MIN_VALUE, text);
                    } else {
                        int noteClass = record.getInt(0);
                        long flags = record.readLong(1);
                        int sortIndex = record.getInt(5);
                        long date = record.readLong(2);
                        long auxDate = record.readLong(7);
                        String text = record.getString(3);
                        base = new ListItem(oid, noteClass, flags, sortIndex, date, auxDate, text);
                    }
                    String markup = cursor.getString(4);
                    note = new NoteItem(base.id, base.type, base.flags, base.color, base.date, base.date2,
                            base.text);
                    note.title = markup;
                    // slot -1 means no block position. showNoteEditor scrolls to the slot, and the
                    // Edit item stores the insertion row in it.
                    note.slot = -1;
                    if ("NULL".equals(markup)) {
                        note.title = null;
                    }
                }
                cursor.close();
            }
        } else {
            // oid -1 yields an empty placeholder with both dates Long.MIN_VALUE and no markup.
            // onCreate uses it as the starting note in reminder mode.
            note = new NoteItem(-1, 0, 0L, 0, Long.MIN_VALUE, Long.MIN_VALUE, "");
            note.title = null;
            note.slot = -1;
        }
        return note;
    }

    /**
     * Reminder modes are exactly 4, 5, 6, 7, 13, 14, 15 and 16. onCreate requires database format
     * 6 and a valid oid for them, and saveAndExit routes their saves to parentOid.
     */
    public static boolean isReminderMode() {
        int mode = editMode;
        return mode == 4 || mode == 5 || mode == 6 || mode == 7 || mode == 13 || mode == 16 || mode == 14
                || mode == 15;
    }

    /**
     * Editable means mode 1, 9, 10, 11 or 12, or any reminder mode. This decides bottom bar
     * visibility, what onSaveInstanceState stores and whether exits save or discard. Mode 2 (grid)
     * is not editable.
     */
    public static boolean isEditableMode() {
        int mode = editMode;
        return mode == 1 || mode == 9 || mode == 12 || mode == 10 || mode == 11 || isReminderMode();
    }

    /**
     * Returns whether hideCompletedOption is 1. While that option is still unread (-1), the answer
     * comes from fontChoice being 1 instead.
     */
    public static boolean isLandscapeMode() {
        int hideCompleted = hideCompletedOption;
        if (hideCompleted == -1) {
            return fontChoice == 1;
        }
        return hideCompleted == 1;
    }

    public static boolean isNewNoteMode() {
        return viewModeChoice == 1;
    }

    public static boolean isGridMode() {
        return editMode == 2;
    }

    /**
     * Modes 1 and 4 are the ones where editorStyle 1 picks TextEditFragment in onCreate. They are
     * also where onSaveInstanceState snapshots the block fragment's markup.
     */
    public static boolean isTextMode() {
        int mode = editMode;
        return mode == 1 || mode == 4;
    }

    /**
     * Sends a single file through MWMFileProvider with an ACTION_SEND intent typed
     * "message/partial".
     */
    public static void shareText(ComplexNoteActivityLight activity, String path) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("message/partial");
        MWMFileProvider.shareFile(activity, path, intent, "Message");
    }

    /**
     * Turns each path into a content URI via FileProvider with the authority "<package>.files",
     * puts the list in EXTRA_STREAM, mirrors it in ClipData and opens a chooser. Flag 1 is
     * FLAG_GRANT_READ_URI_PERMISSION, letting the receiver read the URIs. Any exception, including
     * FileProvider rejecting a path or an empty array making uris.get(0) throw, is printed and
     * nothing is sent. A null array does nothing.
     */
    public static void shareFiles(Activity activity, String[] paths) {
        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
        intent.setType("message/partial");
        ArrayList<Uri> uris = new ArrayList<>();
        if (paths != null) {
            int itemIndex = 0;
            int pathIndex = 0;
            try {
                for (; pathIndex < paths.length; pathIndex++) {
                    File file = new File(paths[pathIndex]);
                    uris.add(FileProvider.getUriForFile(activity,
                            activity.getApplicationContext().getPackageName() + ".files", file));
                }
                intent.putExtra("android.intent.extra.STREAM", uris);
                ClipData data = new ClipData(null, new String[]{intent.getType()},
                        new ClipData.Item(null, null, null, uris.get(0)));
                for (; itemIndex < uris.size(); itemIndex++) {
                    data.addItem(new ClipData.Item(uris.get(itemIndex)));
                }
                intent.setClipData(data);
                intent.addFlags(1);
                activity.startActivity(Intent.createChooser(intent, "Message"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps fontChoice to a string resource used in the font toasts. 0 and any unlisted value share
     * the last resource.
     */
    public static int getFontTitleRes() {
        int font = fontChoice;
        if (font == 1) {
            return 2131821046;
        }
        if (font == 2) {
            return 2131821048;
        }
        if (font == 3) {
            return 2131821050;
        }
        if (font == 4) {
            return 2131821051;
        }
        if (font == 10) {
            return 2131821047;
        }
        if (font == 20) {
            return 2131821049;
        }
        return 2131821045;
    }

    /**
     * Opens an attachment record in an external viewer. Any flag bit in 0xb0000000 stops it with a
     * toast whose text depends on bit 31. The low 16 bits are the type used by the size rule
     * below. A null database does nothing.
     */
    public static void openAttachment(FragmentActivity activity, CacheRecord2 record, AbstractDatabase db) {
        int typeFlags = record.flags;
        if ((0xb0000000 & typeFlags) != 0) {
            AppUtils.showToastAndLog(MyContext.getContext(),
                    MyContext.getContext().getString((0x80000000 & typeFlags) != 0 ? 2131820609 : 2131820610));
            return;
        }
        int type = 0xffff & typeFlags;
        if (db == null) {
            return;
        }
        String name = db.getFileName();
        // The record's timestamp field holds the size. Files over 32 MiB (33554432 bytes) are
        // served from the journal directory when the database is not deleteOnClose and one of
        // three holds: the type is not isGravityFillVertical, the SDK is 24 or newer, or setting
        // 10 of this database is non-zero. Share command 19 in handleMenuCommand applies the same
        // rule.
        long size = record.timestamp;
        String fileName = record.key;
        // large files are opened from the database journal directory
        if (size > 33554432L && !db.deleteOnClose
                && (!MediaUtils.isGravityFillVertical(type) || Build.VERSION.SDK_INT >= 24 || SettingsStore.getIntFrom(10, 0, db) != 0)) {
            String journalPath = ((MemDatabase) db).getJournalPath();
            if (journalPath != null) {
                String path = SqlFormatter.concat(journalPath, fileName);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                MWMFileProvider.shareFileWithType(activity, path, MediaUtils.getMimeType(typeFlags, fileName), intent,
                        MyContext.getContext().getResources().getText(2131821353));
            }
        } else {
            // Smaller files open from a temp copy. If the copy does not exist yet, an
            // AttachmentLoadTask fetches it, and an enqueue result of -2 shows a toast instead.
            File file = DataUtils.getTempFile(MyContext.getContext(), fileName, typeFlags);
            if (file.exists()) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                MWMFileProvider.startFileIntent(activity, file, MediaUtils.getMimeType(typeFlags, fileName), intent,
                        MyContext.getContext().getResources().getText(2131821353));
            } else {
                AttachmentLoadTask task = new AttachmentLoadTask();
                if (DataUtils.defaults.enqueue(task, new SearchQuery(MyContext.getContext(), record, name), false,
                        -1) == -2) {
                    AppUtils.showToastAndLog(MyContext.getContext(), MyContext.getContext().getString(2131820912));
                }
            }
        }
    }

    /**
     * Counts visible attachments as cells minus layout.attObjTotal and needs at least two. For
     * example, 5 cells with 3 hidden gives 2 and shows dialog 8, while 4 cells with 3 hidden only
     * shows a toast. prepareDialogById then builds dialog 8's message from the session count.
     */
    public final void showAttachmentsDialog() {
        NoteListAdapter adapter = noteFragment.adapter;
        int hidden = 0;
        CacheRecord2[] attachments;
        int length;
        if (adapter != null && (attachments = adapter.cells) != null) {
            length = attachments.length;
        } else {
            length = 0;
        }
        if (adapter != null) {
            SpanLayout layout = adapter.layout;
            if (layout != null) {
                hidden = layout.attObjTotal;
            }
        }
        if (length - hidden < 2) {
            AppUtils.showToastAndLog(this, getString(2131820607));
            return;
        }
        showDialog(8);
    }

    /**
     * Changes one display setting of the segment at DataUtils.defaults.sessionLast. The
     * re-serialized segment list is then saved as the note's markup through a ReminderSaveTask
     * with message code 132. An id of -1 skips the segment part and saves a null markup with task
     * mode 2; other ids use mode 0.
     */
    public final void applyMenuAction(int id) {
        if (this.noteFragment != null) {
            NoteModel message = new NoteModel(132, -1, null, -1, null, dbName, "");
            ComplexNoteFragment noteFragment = this.noteFragment;
            int position;
            if (id == -1) {
                position = -1;
            } else {
                position = DataUtils.defaults.sessionLast;
            }
            String json;
            if (position >= 0) {
                NoteListAdapter adapter = noteFragment.adapter;
                SpanLayout layout = adapter.layout;
                ValueSelector[] segments;
                segmentUpdate: {
                    int index;
                    // With a leading segment, row 0 leaves segments null, and every other row maps
                    // to index position - 1 (row 3 edits segments[2]). Without one, the row is the
                    // index.
                    if (layout.hasLeadingSegment) {
                        if (position == 0) {
                            segments = null;
                            break segmentUpdate;
                        }
                        index = position - 1;
                    } else {
                        index = position;
                    }
                    // A selector answering -1 to valueFor(1) is replaced by an ExtendedSelector
                    // carrying the same min, max, default and selection values, so the casts in
                    // the branches below succeed.
                    if (layout.segments[index].valueFor(1) == -1) {
                        ValueSelector[] current = layout.segments;
                        ValueSelector original = current[index];
                        ValueSelector copy = new ExtendedSelector(original.minValue, original.maxValue, original.defaultValue);
                        copy.lastSelected = original.lastSelected;
                        copy.selected = original.selected;
                        current[index] = copy;
                    }
                    boolean reverse;
                    if (id == 2131296410) {
                        ExtendedSelector selector = (ExtendedSelector) layout.segments[index];
                        reverse = SettingsStore.getIntFrom(27, 0, SettingsStore.settingsDb) != 0;
                        int type = selector.minValue;
                        // The first mode cycles from 8 up to 15, or up to 14 for types 4 and 5,
                        // wrapping at either end. Setting 27 non-zero reverses the direction. For
                        // type 4, forward from 14 gives 8 and backward from 8 gives 14.
                        int maxMode = type != 4 && type != 5 ? 15 : 14;
                        if (reverse) {
                            selector.modeOne = selector.modeOne == 8 ? maxMode : selector.modeOne - 1;
                        } else {
                            selector.modeOne = selector.modeOne >= maxMode ? 8 : selector.modeOne + 1;
                        }
                    } else if (id == 2131296412 || id == 2131296411 || id == 2131296413 || id == 2131296415
                            || id == 2131296414) {
                        // cycle the display type of the segment
                        ValueSelector selector = layout.segments[index];
                        int type = selector.minValue;
                        int newType;
                        // With a non-zero maxValue, types cycle 3 → 4 → 6 → 5 → 3; with maxValue 0
                        // they cycle 3 → 4 → 7 → 6 → 5 → 3. The second family goes 18 → 19 → 22 →
                        // 19 with a non-zero maxValue, or 22 → 18 with 0. Any other type is left
                        // unchanged.
                        switch (type) {
                            case 3:
                                newType = 4;
                                break;
                            case 4:
                                newType = selector.maxValue == 0 ? 7 : 6;
                                break;
                            case 5:
                                newType = 3;
                                break;
                            case 6:
                                newType = 5;
                                break;
                            case 7:
                                newType = 6;
                                break;
                            case 18:
                                newType = 19;
                                break;
                            case 19:
                                newType = 22;
                                break;
                            case 22:
                                newType = selector.maxValue == 0 ? 18 : 19;
                                break;
                            default:
                                newType = 0;
                                break;
                        }
                        if (newType != 0) {
                            selector.minValue = newType;
                            // Types 4 and 5 cap the first mode cycle at 14 above. A selector
                            // reporting 15 from valueFor(1) is therefore reset when it enters one
                            // of them.
                            if ((newType == 5 || newType == 4) && selector.valueFor(1) == 15) {
                                selector.reset();
                            }
                        }
                    } else if (id == 2131296416) {
                        ExtendedSelector selector = (ExtendedSelector) layout.segments[index];
                        // modeThree, modeTwo and modeSix each cycle through 0 to 25 and wrap, e.g.
                        // 25 forward becomes 0 and 0 backward becomes 25. Setting 27 picks the
                        // direction, as for the first mode.
                        if (SettingsStore.getIntFrom(27, 0, SettingsStore.settingsDb) != 0) {
                            selector.modeThree = selector.modeThree > 0 ? selector.modeThree - 1 : 25;
                        } else {
                            selector.modeThree = selector.modeThree < 25 ? selector.modeThree + 1 : 0;
                        }
                    } else if (id == 2131296418) {
                        ExtendedSelector selector = (ExtendedSelector) layout.segments[index];
                        if (SettingsStore.getIntFrom(27, 0, SettingsStore.settingsDb) != 0) {
                            selector.modeTwo = selector.modeTwo > 0 ? selector.modeTwo - 1 : 25;
                        } else {
                            selector.modeTwo = selector.modeTwo < 25 ? selector.modeTwo + 1 : 0;
                        }
                    } else if (id == 2131296417) {
                        ExtendedSelector selector = (ExtendedSelector) layout.segments[index];
                        if (SettingsStore.getIntFrom(27, 0, SettingsStore.settingsDb) != 0) {
                            selector.modeSix = selector.modeSix > 0 ? selector.modeSix - 1 : 25;
                        } else {
                            selector.modeSix = selector.modeSix < 25 ? selector.modeSix + 1 : 0;
                        }
                    } else if (id == 2131296682) {
                        ((ExtendedSelector) layout.segments[index]).modeFive &= ~3;
                    } else if (id == 2131296681) {
                        ExtendedSelector selector = (ExtendedSelector) layout.segments[index];
                        // The three modeFive items set only its two low bits, to 0, 1 or 2, and
                        // keep the higher bits.
                        selector.modeFive = selector.modeFive & ~3 | 1;
                    } else if (id == 2131296680) {
                        ExtendedSelector selector = (ExtendedSelector) layout.segments[index];
                        selector.modeFive = selector.modeFive & ~3 | 2;
                    }
                    segments = layout.segments;
                }
                json = SpanLayout.toJson(segments);
                // A null serialization reloads the segments from the stored title, dropping the
                // in-memory change, and returns without saving. Otherwise only the edited row is
                // rebound.
                if (json == null) {
                    layout.loadSegments(adapter.noteModel.title);
                } else {
                    adapter.notifyItemRangeChanged(position, 1, null);
                }
                if (json == null) {
                    return;
                }
            } else {
                json = null;
            }
            // The save message carries the page id and the new markup. The adapter's model takes
            // the same markup at once, so the view and the queued save agree.
            message.parentId = noteFragment.pageId;
            message.setTitle(json);
            noteFragment.adapter.noteModel.title = json;
            ReminderSaveTask task = new ReminderSaveTask(id < 0 ? 2 : 0);
            DataUtils.defaults.enqueue(task, message, true, -1);
            // Requires a running action mode. Invalidating it refreshes the action menu for the
            // changed segment.
            actionMode.invalidate();
        }
    }

    /**
     * Writes a PDF into SettingsStore.cachePath and returns its path. The name is noteTitleTemp
     * plus ".pdf" when that is set, otherwise "note_" followed by the current time as
     * year.month.day_hour.minute.second in US locale. An IOException returns "", which every
     * caller tests with isEmpty.
     */
    public final String exportPdf(PdfSession session) {
        String dir = SqlFormatter.concat(new StringBuilder(), SettingsStore.cachePath, "/");
        String path;
        if (noteTitleTemp.isEmpty()) {
            Date date = new Date();
            StringBuilder builder = SqlFormatter.startWith(dir);
            long time = date.getTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            path = builder.append("note_" + String.format(Locale.US, "%1$tY.%1$tm.%1$td_%1$tH.%1$tM.%1$tS", calendar)
                    + ".pdf").toString();
        } else {
            path = SqlFormatter.concat(SqlFormatter.startWith(dir), noteTitleTemp, ".pdf");
        }
        File file = new File(path);
        try {
            OutputStream stream = new FileOutputStream(file);
            // Without a session, a one-page document the size of pageLayout is drawn from its
            // current state. With a session, the pages collected by command 21 are written as they
            // are.
            if (session == null) {
                View content = pageLayout;
                PdfDocument document = new PdfDocument();
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(content.getWidth(),
                        content.getHeight(), 1).create());
                content.draw(page.getCanvas());
                document.finishPage(page);
                document.writeTo(stream);
                document.close();
            } else {
                session.document.writeTo(stream);
            }
            stream.close();
        } catch (IOException e) {
            path = "";
        }
        return path;
    }

    /**
     * Returns null when no database is open, for example when CNDBName was absent; otherwise it
     * behaves like loadNote.
     */
    public final NoteItem loadNoteById(int oid) {
        AbstractDatabase db = database;
        if (db == null) {
            return null;
        }
        return loadNote(db, oid);
    }

    public final int computeScrollOffset(EditText text) {
        if (text != null) {
            selectionStart = text.getSelectionStart();
            int line = -text.getLayout().getLineForOffset(selectionStart);
            return text.getLineHeight() * line;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Outside full view, margins are on. In full view, fontChoice 1 reads rightPaddingOn and every
     * other choice reads leftPaddingOn, the same switch getPaddingValue uses.
     */
    public final boolean isPaddingEnabled() {
        if (inFullView) {
            return fontChoice == 1 ? rightPaddingOn : leftPaddingOn;
        }
        return true;
    }

    // returns -1 for invalid changes, 0 for no changes, 1 or 2 for changes to save
    public final int checkNoteChanged() {
        // Works on the current note's chkFlags and adds marker bits that saveAndExit later
        // forwards in its top byte. 0x2000000 is set only when none of 0x1000000, 0x2000000 or
        // 0x4000000 is present yet.
        ListItem note = getCurrentNote();
        int result = 0;
        if (note != null) {
            int changeFlags = note.chkFlags;
            if ((changeFlags & 0x2000000) == 0 && (changeFlags & 0x4000000) == 0 && (0x1000000 & changeFlags) == 0) {
                note.chkFlags = changeFlags | 0x2000000;
            }
            String text = note.text;
            int changeLevel;
            // Non-empty text gives level 2 in reminder mode, and empty text gives 0. Outside
            // reminder mode, text gives 2 only when bit 31 of chkFlags is set, and then a note
            // already marked 0x2000000 also gets 0x4000000. Null text gives 0.
            if (text != null) {
                boolean reminder = isReminderMode();
                changeLevel = 2;
                if (reminder) {
                    if (text.length() <= 0) {
                        changeLevel = 0;
                    }
                } else {
                    int flags = note.chkFlags;
                    if ((0x80000000 & flags) != 0) {
                        if ((flags & 0x2000000) != 0) {
                            note.chkFlags = flags | 0x4000000;
                        }
                    } else {
                        changeLevel = 0;
                    }
                }
            } else {
                changeLevel = 0;
            }
            // Reminder mode always counts as at least level 1. It tags the note with 0x48000000,
            // plus 0x6000000 for weekday types. Other modes compare the note with originalNote.
            boolean reminder = isReminderMode();
            result = 1;
            if (reminder) {
                if (changeLevel == 0) {
                    changeLevel = 1;
                }
                if (ReminderActivity.isWeekdayType(note.type)) {
                    note.chkFlags |= 0x6000000;
                }
                note.chkFlags |= 0x48000000;
            } else {
                // A change of type, flags or date raises the level to at least 1 and sets
                // 0x40000000, which makes saveAndExit send class, flags and dates. A type or flags
                // change also adds 0x8000000. For example, a flags change on a note with chkFlags
                // 0x2000000 ends with 0x4A000000.
                ListItem original = originalNote;
                if (original != null) {
                    int noteClass = note.type;
                    int originalClass = original.type;
                    if (noteClass != originalClass || note.flags != original.flags || note.date != original.date) {
                        if (changeLevel == 0) {
                            changeLevel = 1;
                        }
                        int flags = note.chkFlags;
                        note.chkFlags = 0x40000000 | flags;
                        if (noteClass != originalClass || note.flags != original.flags) {
                            note.chkFlags = 0x48000000 | flags;
                        }
                        if (note.date != original.date) {
                            int currentFlags = note.chkFlags;
                            if ((currentFlags & 0x2000000) != 0) {
                                note.chkFlags = currentFlags | 0x4000000;
                            }
                        }
                    }
                    // A changed second date marks 0x4000000 and raises the level to at least 1,
                    // but only while 0x2000000 is clear. saveAndExit then sends just date2 unless
                    // 0x40000000 is also set.
                    if (note.date2 != original.date2) {
                        int flags = note.chkFlags;
                        if ((0x2000000 & flags) == 0) {
                            note.chkFlags = flags | 0x4000000;
                            if (changeLevel == 0) {
                                changeLevel = 1;
                            }
                        }
                    }
                }
            }
            // With 0x10000000 set and nothing found, the result stays at its initial 1, so such a
            // note is still saved. Otherwise the result is the computed level 0, 1 or 2.
            if ((note.chkFlags & 0x10000000) == 0 || changeLevel != 0) {
                result = changeLevel;
            }
            validation: {
                if (result > 0) {
                    // Classes 31 and 32 need text that ReminderEditFragment2.validateText leaves
                    // non-empty; otherwise the result is -1.
                    int noteClass = note.type;
                    if ((noteClass == 31 || noteClass == 32)
                            && ReminderEditFragment2.validateText(this, note.text).length() <= 0) {
                        return -1;
                    }
                    int linkClass = note.type;
                    // link notes must match the prefix of their text
                    if (linkClass >= 20 && linkClass <= 28) {
                        int length = text.length();
                        if (length >= 4) {
                            if (text.substring(0, 4).equals("tel:")) {
                                if (linkClass == 22) {
                                    break validation;
                                }
                                AppUtils.showToastAndLog(this, getString(2131821755));
                                return -1;
                            }
                            if (text.substring(0, 4).equals("sms:")) {
                                if (linkClass == 23) {
                                    break validation;
                                }
                                AppUtils.showToastAndLog(this, getString(2131821755));
                                return -1;
                            }
                            if (text.substring(0, 4).equals("mms:")) {
                                if (linkClass == 24) {
                                    break validation;
                                }
                                AppUtils.showToastAndLog(this, getString(2131821755));
                                return -1;
                            }
                            if (text.substring(0, 4).equals("geo:")) {
                                if (linkClass == 28) {
                                    break validation;
                                }
                                AppUtils.showToastAndLog(this, getString(2131821755));
                                return -1;
                            }
                        }
                        if (length >= 8 && text.substring(0, 8).equals("emailto:") ? linkClass != 25
                                : (length >= 7 && text.substring(0, 7).equals("http://")
                                || length >= 8 && text.substring(0, 8).equals("https://")) && linkClass != 27) {
                            AppUtils.showToastAndLog(this, getString(2131821755));
                            return -1;
                        }
                    }
                }
            }
        }
        return result;
    }

    public final boolean isNewNoteAtTop() {
        if (newNotePlacement == -1) {
            // Reads setting 202 once, where 0 gives placement 1. After that it answers true only
            // while newNoteFlag is set.
            newNotePlacement = SettingsStore.getIntFrom(202, 0, SettingsStore.settingsDb) == 0 ? 1 : 0;
        }
        return newNoteFlag && newNotePlacement == 1;
    }

    public final void setBookmarks(int[] oids, boolean add) {
        if (oids != null && oids.length != 0) {
            ComplexNoteFragment noteFragment = this.noteFragment;
            if (noteFragment != null) {
                String name = dbName;
                int pageId = noteFragment.pageId;
                // Adds or removes one rule per oid under the current page and then ends the action
                // mode. Null or empty input, or a missing block fragment, does nothing.
                for (int i = 0; i < oids.length; i++) {
                    SettingsStore.updateRule(-1, name, pageId, oids[i], add);
                }
                ActionMode mode = actionMode;
                if (mode != null) {
                    mode.finish();
                }
            }
        }
    }

    public final void openGridFragment() {
        FragmentManager fragmentManager = s();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // editMode becomes 2 before the count check. An empty attachment list therefore still
        // enters grid mode and its action mode, just without a grid fragment.
        editMode = 2;
        NoteListAdapter adapter = this.noteFragment.adapter;
        CacheRecord2[] attachments;
        int length;
        if (adapter != null && (attachments = adapter.cells) != null) {
            length = attachments.length;
        } else {
            length = 0;
        }
        SpanLayout layout;
        int hidden;
        if (adapter != null && (layout = adapter.layout) != null) {
            hidden = layout.attObjTotal;
        } else {
            hidden = 0;
        }
        if (length - hidden > 0) {
            transaction.add(2131296747, gridFragment = new PageGridFragment(), "gridfragment");
            transaction.addToBackStack(null);
            transaction.commit();
            ComplexNoteFragment noteFragment = this.noteFragment;
            NoteListAdapter currentAdapter = noteFragment.adapter;
            if (currentAdapter != null) {
                // Applies the same itemCount reset that onBackPressed applies when leaving mode 2.
                currentAdapter.itemCount = -1;
            }
            refreshGrid(noteFragment.pageId);
        }
        // setupList sees mode 2 and starts selection mode 2. Rebuilding the drawer then picks the
        // action-mode entries.
        setupList(-1, -1);
        invalidateOptionsMenu();
    }

    public final void saveAndExit() {
        // Captured before editMode is reset below. Only a non-pending mode-1 edit refreshes the
        // list afterwards.
        boolean refreshList = editMode == 1 && pendingFlag != 1;
        NoteItem note = getCurrentNote();
        if (note != null) {
            int widgetFlags;
            // Reminder saves carry 32 when noteFlags bit 30 is set and 16 otherwise, plus 0x8000
            // for bit 29. Non-reminder saves carry 0.
            if (isReminderMode()) {
                int flags = noteFlags;
                if ((flags & 0x40000000) != 0) {
                    widgetFlags = 32;
                } else {
                    widgetFlags = 16;
                }
                if ((flags & 0x20000000) != 0) {
                    widgetFlags |= 0x8000;
                }
            } else {
                widgetFlags = 0;
            }
            // Keeps only the top byte of chkFlags (the markers from checkNoteChanged) and puts the
            // widget flags in the low bits. For example, chkFlags 0x48000005 with widget flags 32
            // gives 0x48000020. The request targets parentOid in reminder mode and the note itself
            // otherwise.
            int requestFlags = note.chkFlags & ~0xffffff | widgetFlags;
            ReminderSaveTask task = new ReminderSaveTask(3);
            int oid = isReminderMode() ? parentOid : note.id;
            String name = dbName;
            NoteModel request = new NoteModel();
            request.alarmAt = Long.MIN_VALUE;
            request.snoozeAt = Long.MIN_VALUE;
            request.noteId = requestFlags;
            request.parentId = oid;
            request.body = name;
            request.preview = "";
            // With bit 31 set, the block fragment's current markup is snapshotted and sent with
            // the text. Flag 4 is added only when the low byte of the request flags is zero, which
            // happens only outside reminder mode.
            if ((note.chkFlags & 0x80000000) != 0) {
                ComplexNoteFragment noteFragment = this.noteFragment;
                if (noteFragment != null) {
                    note.title = noteFragment.buildSnapshotText();
                }
                int insertFlag = (requestFlags & 0xff) == 0 ? 4 : 0;
                int currentStateId = this.stateId;
                String markup = note.title;
                String text = note.text;
                request.noteId = insertFlag | request.noteId;
                request.title = null;
                request.folderId = currentStateId;
                request.setTitle(markup);
                // The preview has its newlines replaced by spaces unless AppUtils.enabled is set.
                request.preview = !AppUtils.enabled ? text.replace('\n', ' ') : text;
            }
            int changeFlags = note.chkFlags;
            // With 0x40000000, the old class, new class, flags and both dates are sent. Otherwise
            // 0x4000000 sends only date2.
            if ((changeFlags & 0x40000000) != 0) {
                int oldClass = originalNote.type;
                int noteClass = note.type;
                long flags = note.flags;
                long date = note.date;
                long auxDate = note.date2;
                request.position = oldClass;
                request.state = noteClass;
                request.created = flags;
                request.alarmAt = date;
                request.snoozeAt = auxDate;
            } else if ((changeFlags & 0x4000000) != 0) {
                request.snoozeAt = note.date2;
            }
            // In reminder mode, a draft oid created for an alarm travels in the color field with
            // flag 0x20000000.
            if (isReminderMode()) {
                int newOid = tempOid;
                if (newOid != -1) {
                    request.noteId |= 0x20000000;
                    request.color = newOid;
                }
            }
            DataUtils.defaults.enqueue(task, request, true, -1);
            // Clearing the top byte drops the markers, so the next checkNoteChanged starts from
            // fresh ones.
            note.chkFlags &= 0xffffff;
        }
        // Leaving edit mode means view mode 0, a hidden bottom bar, a title from the note text,
        // the list refresh decided above and a menu rebuild. discardAndExit repeats these steps.
        editMode = 0;
        bottomNav.setVisibility(View.GONE);
        updateTitle(getCurrentText());
        if (refreshList) {
            ComplexNoteFragment noteFragment = this.noteFragment;
            if (noteFragment != null) {
                if (viewModeChoice == 1) {
                    noteFragment.refreshSelection();
                } else {
                    noteFragment.setRange(-1, -1);
                }
            }
        }
        invalidateOptionsMenu();
        clipboardFragment = null;
    }

    /**
     * Repeats saveAndExit's exit steps without queuing a save. Afterwards it opens the database by
     * name, runs command 20 with its fixed argument list and closes that handle. If the database
     * can't be opened, that last part is skipped.
     */
    public final void discardAndExit() {
        boolean refreshList = editMode == 1 && pendingFlag != 1;
        editMode = 0;
        bottomNav.setVisibility(View.GONE);
        updateTitle(getCurrentText());
        if (refreshList) {
            ComplexNoteFragment noteFragment = this.noteFragment;
            if (noteFragment != null) {
                if (viewModeChoice == 1) {
                    noteFragment.refreshSelection();
                } else {
                    noteFragment.setRange(-1, -1);
                }
            }
        }
        invalidateOptionsMenu();
        clipboardFragment = null;
        AbstractDatabase db = SettingsStore.openDatabase(dbName);
        if (db != null) {
            MemDatabase memDb = (MemDatabase) db;
            memDb.exec(memDb.buildExecCommand(20, "0xFFFFFFFD,NULL,NULL,NULL,NULL"));
            memDb.closeHandle(false);
        }
    }

    public final int getCursorPosition(int position) {
        if (newNoteFlag) {
            // For a new note, the result is 0 when setting 201 is non-zero and the given position
            // otherwise. For an existing note, it is the last recorded cursor offset.
            return SettingsStore.getIntFrom(201, 0, SettingsStore.settingsDb) != 0 ? 0 : position;
        }
        return selectionStart;
    }

    public final void restoreDatabaseIfMissing(String name) {
        // Restores only when the name is the current database and db/<name>.db is not among the
        // copied files (filesDir). loaderState must already be set by onCreate.
        if (dbName.equals(name) && !AppUtils.fileExistsInFilesDir(this, "db/" + name + ".db")) {
            AbstractPagerActivity.restoreDatabase((String) loaderState.assetPrefix, name, this);
        }
    }

    // drawer menu entries: command, title, icon, flags
    public final int[][] buildMenuItems() {
        // The first column matches the command ids handleMenuCommand branches on: 8, 13 to 24 and
        // -1.
        int[][] menuItems = {{17, 2131821037, 2131230888, 0}, {14, 2131820613, 2131230996, 0},
                {15, 2131820614, 2131231039, 0}, {13, 2131820615, 2131230888, 0}, {20, 2131821647, 0, 1},
                {18, 2131821151, 2131231023, 0}, {21, 2131820585, 0, 0}, {22, 2131821520, 0, 0},
                {23, 2131821149, 2131231023, 0}, {24, 2131820708, 0, 0}, {8, 2131821152, 2131230925, 1}};
        int[][] reminderMenu = {{8, 2131821152, 2131230925, 1}};
        int[][] actionMenu = {{-1, 2131820571, 2131230878, 0}, {16, 2131821141, 2131230926, 0},
                {19, 2131821150, 2131231023, 0}, {8, 2131821152, 2131230925, 1}};
        // Action mode is checked before reminder mode. setupList assigns actionMode before
        // rebuilding the drawer so that the action entries appear.
        if (actionMode != null) {
            return actionMenu;
        }
        return isReminderMode() ? reminderMenu : menuItems;
    }

    /**
     * Outside full view, the full padding applies. In full view, the same left/right switch as
     * isPaddingEnabled returns either the full padding or 0; the fragment uses the result as its
     * gutter.
     */
    public final int getPaddingValue() {
        if (inFullView) {
            if (fontChoice == 1) {
                return rightPaddingOn ? horizontalPadding : 0;
            }
            return leftPaddingOn ? horizontalPadding : 0;
        }
        return horizontalPadding;
    }

    public final String getCurrentText() {
        ListItem note = getCurrentNote();
        if (note != null) {
            return note.text;
        }
        return null;
    }

    public final NoteItem getCurrentNote() {
        ComplexNoteFragment noteFragment = this.noteFragment;
        if (noteFragment != null) {
            // Prefers the block fragment's selection, then the text editor's current note, and
            // returns null when neither exists. Both paths also record the cursor position into
            // selectionStart.
            computeScrollOffset(noteFragment.getFocusedEditText());
            return this.noteFragment.getSelection();
        }
        NoteEditorCallbacks editor = textEditFragment;
        if (editor != null) {
            computeScrollOffset(editor.getEditText());
            return textEditFragment.getCurrentFolder();
        }
        return null;
    }

    /**
     * true shows the action bar and false hides it. Nothing happens before the bar has been
     * obtained in onCreate.
     */
    @Override
    public final void onChanged(boolean visible) {
        if (visible) {
            ActionBar bar = actionBar;
            if (bar != null) {
                bar.show();
                return;
            }
        }
        ActionBar bar = actionBar;
        if (bar != null) {
            bar.hide();
        }
    }

    public final boolean isCurrentCheckedItem() {
        ComplexNoteFragment noteFragment = this.noteFragment;
        boolean result = false;
        if (noteFragment != null) {
            int position = DataUtils.defaults.sessionLast;
            // True when a selection position exists and the layout item there has maxValue 0.
            // Needs the adapter and its layout whenever the block fragment exists.
            if (position >= 0 && noteFragment.adapter.layout.getItem(position).maxValue == 0) {
                result = true;
            }
        }
        return result;
    }

    public final void handleAttachmentCapture(long id) {
        if (id == 14L) {
            // The photo goes to photo_temp.jpg in the cache directory, the same file
            // onActivityResult reads for request code 5.
            MediaUtils.dispatchTakePicture(this, new File(getCacheDir() + "/photo_temp.jpg"));
        } else if (id == 15L) {
            Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
            // Video capture starts only when some app resolves the intent. Its result arrives as
            // request code 6.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 6);
            }
        }
    }

    @Override
    public final void onResult(boolean enable) {}

    public final void handleMenuCommand(long id) {
        int noPages = 0;
        AbstractDatabase db = database;
        if (db != null) {
            // Attachment commands 13 to 20 need database format 6. PDF commands 21 to 24 and log
            // command 8 do not. Any other id, including an attachment command on an older format,
            // returns with the drawer still open; it shows a format toast when the format isn't 6
            // and the id isn't -1. With no database open, the drawer just closes.
            boolean attachmentsSupported = ((MemDatabase) db).getFlags(false) == 6;
            // The note is reloaded from the database so the directory activity receives its stored
            // flags and oid.
            if (attachmentsSupported && id == 13L) {
                ListItem current = getCurrentNote();
                ListItem note = loadNoteById(current != null ? current.id : -1);
                if (note == null) {
                    return;
                }
                Intent intent = new Intent(this, DirAndFileActivity.class);
                intent.putExtra("flags", note.flags);
                intent.putExtra("oid", note.id);
                intent.putExtra("par_oid", -1);
                intent.putExtra("dbname", dbName);
                startActivity(intent);
            } else if (attachmentsSupported && id == 17L) {
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                // Request 18 hands the picked document to onActivityResult, which attaches it to a
                // saved note.
                startActivityForResult(intent, 18);
            } else if (attachmentsSupported && (id == 14L || id == 15L)) {
                handleAttachmentCapture(id);
            } else if (attachmentsSupported && id == 16L) {
                Intent intent = new Intent(this, DirAndFileActivity.class);
                intent.putExtra("cmd", 16);
                intent.putExtra("dbname", dbName);
                // Request 16 returns to onActivityResult, which queues the move of the selected
                // attachments.
                startActivityForResult(intent, 16);
            } else if (attachmentsSupported && id == 19L) {
                if (noteFragment != null) {
                    // Builds the paths array indexed by each selected record's position in the
                    // session. Large files get journal paths under openAttachment's size rule, and
                    // the rest get temp copies. Records whose temp copy is missing are collected
                    // together with their index.
                    int count = DataUtils.defaults.getSessionIdCount();
                    CacheRecord2[] records = ComplexNoteFragment.loadCachedNotes(noteFragment.pageId, database, false);
                    ArrayList<IndexedSource> missing = new ArrayList<>();
                    if (records != null && count > 0) {
                        String[] paths = new String[count];
                        for (int i = 0; i < records.length; i++) {
                            int index = DataUtils.defaults.indexOfSessionId(records[i].rowId);
                            if (index >= 0) {
                                CacheRecord2 record = records[i];
                                if (record.timestamp > 33554432L && !database.deleteOnClose
                                        && (!MediaUtils.isGravityFillVertical(record.flags) || Build.VERSION.SDK_INT >= 24
                                        || SettingsStore.getIntFrom(10, 0, database) != 0)) {
                                    String journalPath = ((MemDatabase) database).getJournalPath();
                                    if (journalPath != null) {
                                        paths[index] = SqlFormatter.startWith(journalPath).append(records[i].key)
                                                .toString();
                                    }
                                } else {
                                    Context context = MyContext.getContext();
                                    CacheRecord2 current = records[i];
                                    int typeFlags = current.flags;
                                    File file = DataUtils.getTempFile(context, current.key, typeFlags);
                                    if (file.exists()) {
                                        paths[index] = file.getAbsolutePath();
                                    } else {
                                        missing.add(new IndexedSource(records[i], index));
                                    }
                                }
                            }
                        }
                        // When copies are missing, the load task receives the missing records as
                        // items and the partly filled paths as labels, so it can fill in the gaps.
                        // A -2 enqueue result shows a toast. Otherwise the files are shared at
                        // once.
                        if (missing.size() > 0) {
                            // load the missing files first, then share
                            AttachmentLoadTask task = new AttachmentLoadTask();
                            SearchQuery request = new SearchQuery(MyContext.getContext(), null, dbName);
                            request.items = missing;
                            request.labels = paths;
                            if (DataUtils.defaults.enqueue(task, request, false, -1) == -2) {
                                AppUtils.showToastAndLog(MyContext.getContext(),
                                        MyContext.getContext().getString(2131820912));
                            }
                        } else {
                            shareFiles(this, paths);
                        }
                    }
                    // The action mode and selection session end whether or not anything was
                    // shared.
                    endActionMode();
                    DataUtils.defaults.endSession();
                }
            } else if (attachmentsSupported && id == 20L) {
                showDialog(17);
            } else if (attachmentsSupported && id == 18L) {
                String path = exportPdf(null);
                if (path.isEmpty()) {
                    AppUtils.showErrorToast(this, null, -1);
                } else {
                    shareText(this, path);
                }
            } else if (id == 21L) {
                // Appends pageLayout to the shared PDF session as page pageCount + 1, then reports
                // the new count in a toast.
                PdfSession session = PdfSession.obtain();
                View content = pageLayout;
                PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(content.getWidth(), content.getHeight(),
                        session.pageCount + 1).create();
                PdfDocument.Page page = session.document.startPage(info);
                content.draw(page.getCanvas());
                session.document.finishPage(page);
                int pages = ++session.pageCount;
                AppUtils.showToastAndLog(MyContext.getContext(),
                        MyContext.getContext().getString(2131821717, Integer.valueOf(pages)));
            } else if (id == 22L) {
                PdfSession current = PdfSession.current;
                // Viewing (22) and sharing (23) need at least one collected page. Without a
                // session, noPages (0) serves as the count and a toast is shown instead.
                if ((current != null ? current.pageCount : noPages) > 0) {
                    String path = exportPdf(PdfSession.obtain());
                    if (path.isEmpty()) {
                        AppUtils.showErrorToast(this, null, -1);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        MWMFileProvider.shareFileWithType(this, path, MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"),
                                intent, getResources().getText(2131821353));
                    }
                } else {
                    AppUtils.showToastAndLog(MyContext.getContext(), MyContext.getContext().getString(2131821714));
                }
            } else if (id == 23L) {
                PdfSession current = PdfSession.current;
                if ((current != null ? current.pageCount : noPages) > 0) {
                    String path = exportPdf(PdfSession.obtain());
                    if (path.isEmpty()) {
                        AppUtils.showErrorToast(this, null, -1);
                    } else {
                        shareText(this, path);
                    }
                } else {
                    AppUtils.showToastAndLog(MyContext.getContext(), MyContext.getContext().getString(2131821714));
                }
            } else if (id == 24L) {
                PdfSession current = PdfSession.current;
                int pages;
                // Closing discards the session's document and clears PdfSession.current. A toast
                // reports the page count only when there were pages.
                if (current == null) {
                    pages = 0;
                } else {
                    pages = current.pageCount;
                    current.document.close();
                    current.document = null;
                    PdfSession.current = null;
                }
                if (pages > 0) {
                    AppUtils.showToastAndLog(MyContext.getContext(),
                            MyContext.getContext().getString(2131821715, Integer.valueOf(pages)));
                }
            } else {
                if (id != 8L) {
                    if (id != -1L && !attachmentsSupported) {
                        AppUtils.showToastAndLog(this, getString(2131821324, dbName));
                    }
                    return;
                }
                AbstractPagerActivity.showMessageLog(this);
            }
        }
        // Every handled command ends here and closes the drawer holding noteList.
        drawerLayout.closeDrawer(noteList);
    }

    @Override
    public final int getId() {
        return 1;
    }

    /**
     * Fills a dialog built by onCreateDialog just before it is shown, using the focused editor,
     * the selection session in DataUtils.defaults and the current note. onPrepareDialog routes
     * here, so this method calls the framework's onPrepareDialog itself at the end.
     */
    public final void prepareDialogById(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case 1: {
                ComplexNoteFragment noteFragment = this.noteFragment;
                int focused = noteFragment.focusPosition;
                SelectionInfo selection;
                found: {
                    // Only a focused holder of view type 1 is read as a TextRowHolder. Its
                    // selectionKind and selected text are used. A negative kind, or no such
                    // holder, falls back to empty text with index -1.
                    if (focused != -1) {
                        RecyclerView.ViewHolder holder = noteFragment.recyclerView.findViewHolderForAdapterPosition(focused);
                        if (holder != null && holder.getItemViewType() == 1) {
                            TextRowHolder textHolder = (TextRowHolder) holder;
                            int index = textHolder.selectionKind();
                            String selected;
                            if (index >= 0) {
                                EditText editText = textHolder.editText;
                                int start = editText.getSelectionStart();
                                int count = editText.getSelectionEnd() - start;
                                selected = editText.getText().toString().substring(start, count + start);
                            } else {
                                selected = "";
                            }
                            selection = new SelectionInfo(selected, index);
                            if (index >= 0) {
                                break found;
                            }
                        }
                    }
                    String text = noteFragment.adapter.noteModel.text;
                    selection = new SelectionInfo("", -1);
                }
                // Texts longer than 25 characters are cut to 25 and formatted with one resource;
                // shorter ones use another.
                if (selection.text.length() > 25) {
                    selection.text = getString(2131821103, selection.text.substring(0, 25));
                } else {
                    selection.text = getString(2131821653, selection.text);
                }
                int index = selection.index;
                // A negative index picks one of two messages depending on whether the SDK is 23 or
                // newer. Index 0 and positive indexes each have their own message.
                int messageId = index < 0 ? Build.VERSION.SDK_INT >= 23 ? 2131820577 : 2131820578
                        : index == 0 ? 2131820579 : 2131820580;
                ((AlertDialog) dialog).setMessage(getString(messageId, selection.text));
                break;
            }
            case 2:
                ((AlertDialog) dialog).setMessage(getString(2131820589));
                break;
            case 3:
                ((AlertDialog) dialog).setMessage(getString(2131820588));
                break;
            case 4:
                ((AlertDialog) dialog).setMessage(getString(2131820858));
                break;
            case 5:
                ((AlertDialog) dialog).setMessage(getString(2131820857));
                break;
            case 6: {
                BitmapTaskQueue queue = DataUtils.defaults;
                int position = queue.sessionLast;
                int count = queue.getSessionIdCount();
                ValueSelector selector = null;
                if (position != -1) {
                    selector = this.noteFragment.adapter.getSegment(position);
                }
                if (selector != null) {
                    dialog.setTitle(count < selector.defaultValue ? 2131820743 : 2131820745);
                    ((TextView) dialog.findViewById(2131297160))
                            .setText(getString(count < selector.defaultValue ? 2131820741 : 2131820744));
                    CheckBox box = (CheckBox) dialog.findViewById(2131296420);
                    int mode;
                    // When the session holds fewer ids than the segment's defaultValue, the
                    // checkbox is hidden and sessionTotal becomes 129. Otherwise the checkbox
                    // shows up to 25 characters of the note text from the segment's selected
                    // offset, and sessionTotal becomes 128. The shared queue keeps this choice.
                    if (count < selector.defaultValue) {
                        box.setVisibility(View.GONE);
                        mode = 129;
                    } else {
                        String text = getCurrentText();
                        int length = selector.maxValue;
                        int shown = length > 25 ? 25 : length;
                        int start = selector.selected;
                        String part = text.substring(start, shown + start);
                        box.setText(getString(2131820693,
                                selector.maxValue > 25 ? getString(2131821103, part) : getString(2131821653, part)));
                        mode = 128;
                    }
                    queue.sessionTotal = mode;
                }
                break;
            }
            case 7: {
                int count = DataUtils.defaults.getSessionIdCount();
                ((AlertDialog) dialog)
                        .setMessage(getResources().getQuantityString(2131755014, count, Integer.valueOf(count)));
                break;
            }
            case 8: {
                BitmapTaskQueue queue = DataUtils.defaults;
                int mode = queue.sessionTotal;
                int count = queue.getSessionIdCount();
                AlertDialog alertDialog = (AlertDialog) dialog;
                // With sessionTotal 3 and fewer than two ids, the OK button (-1 is
                // BUTTON_POSITIVE) is hidden. Mode 3 otherwise counts the other items (count - 1),
                // and any other mode counts all of them. For example, 4 ids in mode 3 give 3.
                if (mode == 3 && count < 2) {
                    alertDialog.setMessage(getString(2131820608));
                    alertDialog.getButton(-1).setVisibility(View.GONE);
                    break;
                }
                if (mode == 3) {
                    alertDialog.getButton(-1).setVisibility(View.VISIBLE);
                    Resources resources = getResources();
                    int others = count - 1;
                    alertDialog.setMessage(resources.getQuantityString(2131755015, others, Integer.valueOf(others)));
                    break;
                }
                alertDialog.getButton(-1).setVisibility(View.VISIBLE);
                alertDialog.setMessage(getResources().getQuantityString(2131755016, count, Integer.valueOf(count)));
                break;
            }
            case 12: {
                TextView view = (TextView) dialog.findViewById(2131297007);
                BitmapTaskQueue queue = DataUtils.defaults;
                int length = queue.getSessionIds().length;
                view.setText(length > 1 ? getResources().getQuantityString(2131755033, length, Integer.valueOf(length))
                        : getString(2131821596));
                String name = "";
                // For exactly one selected id, its record is looked up in queue.lastRequest's
                // result and its name is proposed without the last extension: "photo.jpg" gives
                // "photo" and "a.tar.gz" gives "a.tar". Any other count leaves the field empty.
                if (length == 1) {
                    int oid = queue.getSessionIds()[0];
                    CachedQuery source = queue.lastRequest;
                    CacheRecord2[] records;
                    if (source == null) {
                        records = null;
                    } else {
                        records = (CacheRecord2[]) source.result;
                    }
                    CacheRecord2 found = null;
                    for (int i = 0; i < records.length; i++) {
                        if (records[i].rowId == oid) {
                            found = records[i];
                            break;
                        }
                    }
                    if (found != null) {
                        name = found.key;
                        int dot = name.lastIndexOf(46);
                        if (dot >= 0) {
                            name = name.substring(0, dot);
                        }
                    }
                }
                inputField.setText(name);
                break;
            }
            // The picker starts on opaque black.
            case 14:
                ((ColorPickerDialog) dialog).selectColor(-16777216);
                break;
            case 17:
                inputField.setText(noteTitleTemp);
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog, args);
    }

    public final boolean closeFullScreen() {
        boolean closed = false;
        // Leaves full screen and returns true only if full screen was on and is not the default.
        // onBackPressed then consumes the press. Leaving a default full screen returns false, so
        // back carries on.
        if (DrawerLayoutFullScreen.fullScreen) {
            DrawerLayoutFullScreen.setFullScreen(false);
            drawerLayout.setNavVisibility(true);
            if (!DrawerLayoutFullScreen.defaultFullScreen) {
                closed = true;
            }
        }
        return closed;
    }

    public final void showNoteEditor(NoteItem note, boolean restoreScroll, int scrollOffset) {
        FragmentManager fragmentManager = s();
        // A parked block fragment is reattached and rebound to the note. Otherwise a new one is
        // created by class and its content width and gutter are set from the display width and
        // getPaddingValue. commitNow makes the fragment usable by the calls that follow.
        ComplexNoteFragment saved = clipboardFragment;
        if (saved != null) {
            this.noteFragment = saved;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.replace(2131296444, this.noteFragment, "complexnotefragment");
            transaction.commitNow();
            ComplexNoteFragment noteFragment = this.noteFragment;
            noteFragment.pageId = note.id;
            noteFragment.setupAdapter(note, true);
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.replace(2131296444, ComplexNoteFragment.class, null, "complexnotefragment");
            transaction.commitNow();
            this.noteFragment = (ComplexNoteFragment) fragmentManager.findFragmentByTag("complexnotefragment");
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ComplexNoteFragment noteFragment = this.noteFragment;
            int widthPixels = metrics.widthPixels;
            int padding = getPaddingValue();
            noteFragment.contentWidth = widthPixels;
            noteFragment.gutter = padding;
            noteFragment.pageId = note.id;
            noteFragment.setupAdapter(note, true);
        }
        // The text editor is dropped; the block fragment is the only editor from here on.
        textEditFragment = null;
        if (restoreScroll) {
            if (scrollOffset != Integer.MAX_VALUE) {
                this.noteFragment.scrollOffset = scrollOffset;
            }
            ComplexNoteFragment noteFragment = this.noteFragment;
            int block = note.slot;
            // The row shown is the note's slot, one row further when viewModeChoice is 1. The
            // saved offset is applied unless the caller passed Integer.MAX_VALUE.
            int position = isNewNoteMode() ? block + 1 : block;
            LinearLayoutManager layoutManager = (LinearLayoutManager) noteFragment.recyclerView.getLayoutManager();
            int offset = noteFragment.scrollOffset;
            // scroll to the edited block with the saved offset
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    @Override
    public final void onResult(Object task, Integer progress) {
        // A null progress hides the overlay. On the first value while the overlay is hidden, the
        // label is chosen by the task's exact class, so subclasses match none. Every value sets
        // the bar.
        if (progress == null) {
            progressLayout.setVisibility(View.GONE);
        } else {
            if (progressLayout.getVisibility() != View.VISIBLE) {
                if (task.getClass().equals(DownloadTask.class)) {
                    progressText.setText(2131821067);
                } else if (task.getClass().equals(ProgressCallback.class)) {
                    progressText.setText(2131820930);
                } else if (task.getClass().equals(MatchCountTask.class)) {
                    progressText.setText(2131820925);
                } else if (task.getClass().equals(DbBlobTask.class)) {
                    progressText.setText(2131820574);
                } else if (task.getClass().equals(DatabaseTask.class)
                        || task.getClass().equals(AttachmentLoadTask.class)) {
                    progressText.setText(2131820810);
                }
                progressLayout.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress.intValue());
        }
    }

    public final void refreshGrid(int pageId) {
        PageGridFragment grid = this.gridFragment;
        if (grid != null) {
            ComplexNoteFragment noteFragment = this.noteFragment;
            int hidden;
            int length;
            if (noteFragment != null) {
                NoteListAdapter adapter = noteFragment.adapter;
                SpanLayout layout;
                if (adapter != null && (layout = adapter.layout) != null) {
                    hidden = layout.attObjTotal;
                } else {
                    hidden = 0;
                }
                if (adapter != null) {
                    CacheRecord2[] attachments = adapter.cells;
                    if (attachments != null) {
                        length = attachments.length;
                    } else {
                        length = 0;
                    }
                } else {
                    length = 0;
                }
            } else {
                length = 0;
                hidden = 0;
            }
            // The grid gets the hidden-attachment count as its page offset and the rest as its
            // page count. Its adapter is reloaded only once its RecyclerView exists.
            int visible = length - hidden;
            grid.pageIndex = pageId;
            grid.pageOffset = hidden;
            grid.pageCount = visible;
            if (grid.recyclerView != null) {
                NoteGridAdapter adapter = grid.adapter = grid.loadPages(pageId, false);
                grid.recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Stores new flags for a saved note by running command 2 with "oid,flags,-3". When at least
     * one row changes, it updates the note in memory and runs command 39 from commandNames. Flags
     * using bits above 31 are refused with a toast unless the format is 6; for example,
     * 0x100000000 on format 5 is refused. Returns false for id -1, a null database or no changed
     * row.
     */
    public final boolean updateFlags(NoteItem note, long flags) {
        AbstractDatabase db = database;
        if (db != null && note.id != -1) {
            if ((~0xffffffffL & flags) != 0L && ((MemDatabase) db).getFlags(false) < 6) {
                AppUtils.showToastAndLog(this, getString(2131821324, dbName));
                return false;
            }
            String args = note.id + "," + flags + ",-3";
            MemDatabase memDb = (MemDatabase) database;
            if (memDb.exec(memDb.buildExecCommand(2, args)) > 0) {
                note.flags = flags;
                MemDatabase current = (MemDatabase) database;
                current.exec(AbstractDatabase.commandNames[39]);
                return true;
            }
        }
        return false;
    }

    public final void onEvent(Object task, Object result) {
        // Results from every task except ImageLoadTask are handled in this branch. Image loads go
        // to the final branch.
        if (!task.getClass().equals(ImageLoadTask.class) && !task.getClass().equals(ImageLoadTask.class)) {
            NoteItem note = null;
            if (task.getClass().equals(ReminderSaveTask.class)) {
                ReminderResult saveResult = (ReminderResult) result;
                int errors = saveResult.result;
                int messageFlags = saveResult.flags;
                // For a save, 0x800 reloads the whole note. Flag 8 puts the returned title into
                // the model and either rebinds keeping the first visible row (0x1000) or reloads
                // in place. Any other successful save clears the range unless the saved note flags
                // carried 0x2000000, which forces a reload, as does a failed save.
                if (errors == 0 && (messageFlags & 0x800) != 0) {
                    note = loadNoteById(this.noteFragment.pageId);
                    ComplexNoteFragment noteFragment = this.noteFragment;
                    noteFragment.pageId = note.id;
                    noteFragment.setupAdapter(note, true);
                    updateTitle(editMode == 0 && actionMode == null ? getCurrentText() : null);
                } else if (errors == 0 && (messageFlags & 8) != 0) {
                    ComplexNoteFragment noteFragment = this.noteFragment;
                    if (noteFragment != null) {
                        boolean reload = (messageFlags & 0x1000) != 0;
                        NoteItem current = noteFragment.adapter.noteModel;
                        current.title = saveResult.title;
                        if (reload) {
                            int first = ((LinearLayoutManager) noteFragment.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                            noteFragment.setupAdapter(current, true);
                            noteFragment.restoreScroll(first + 1, 0);
                        } else {
                            noteFragment.reloadAndRestore(current);
                        }
                    }
                } else {
                    ComplexNoteFragment noteFragment = this.noteFragment;
                    if (noteFragment != null) {
                        if (errors == 0 && (saveResult.noteFlags & 0x2000000) == 0) {
                            noteFragment.setRange(-1, -1);
                        } else {
                            note = loadNoteById(noteFragment.pageId);
                            ComplexNoteFragment fragment = this.noteFragment;
                            fragment.pageId = note.id;
                            fragment.setupAdapter(note, true);
                        }
                    }
                }
                // 0x400 re-reads bit 31 of the stored flags into inFullView. The menu is rebuilt
                // only when full view ends.
                if ((messageFlags & 0x400) != 0) {
                    if (note == null) {
                        note = loadNoteById(this.noteFragment.pageId);
                    }
                    if (note != null && (note.flags & 0x80000000L) != 0L) {
                        inFullView = true;
                    } else {
                        inFullView = false;
                        invalidateOptionsMenu();
                    }
                }
            } else {
                // In view mode, a null result from another task reloads the note. In an editable
                // mode, it only copies the stored type, date and flags into originalNote, so the
                // edit stays and the next comparison uses the stored row.
                if (result == null) {
                    if (editMode == 0) {
                        NoteItem loaded = loadNoteById(this.noteFragment.pageId);
                        if (loaded != null) {
                            ComplexNoteFragment noteFragment = this.noteFragment;
                            noteFragment.pageId = loaded.id;
                            noteFragment.setupAdapter(loaded, true);
                        }
                        updateTitle(editMode == 0 && actionMode == null ? getCurrentText() : null);
                    } else if (isEditableMode()) {
                        ListItem current = getCurrentNote();
                        if (current != null) {
                            ListItem stored = loadNoteById(current.id);
                            ListItem original = originalNote;
                            original.type = stored.type;
                            original.date = stored.date;
                            original.flags = stored.flags;
                        }
                    }
                } else if (isReminderMode()) {
                    // In reminder mode, a created note relaunches this activity on it with WCNMode
                    // 19, after editMode 1 and pendingFlag 1 are set. onCreate leaves both
                    // untouched for that mode.
                    com.talnerel.SelectionState created = (com.talnerel.SelectionState) result;
                    ListItem createdNote = created.sorter;
                    if (createdNote != null) {
                        Intent intent = new Intent(this, ComplexNoteActivityLight.class);
                        intent.putExtra("CompNoteOid", createdNote.id);
                        intent.putExtra("CNDBName", created.key);
                        intent.putExtra("WCNMode", 19);
                        editMode = 1;
                        pendingFlag = 1;
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ComplexNoteFragment noteFragment = this.noteFragment;
                    if (noteFragment != null) {
                        noteFragment.setRange(-1, -1);
                    }
                }
                if (task.getClass().equals(DbBlobTask.class)) {
                    // For blob tasks, the overlay stays visible until the done count reaches the
                    // task count.
                    if (DbBlobTask.doneCount == DbBlobTask.taskCount) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    if (!isReminderMode()) {
                        com.talnerel.SelectionState created = (com.talnerel.SelectionState) result;
                        if (created != null) {
                            ListItem createdNote = created.sorter;
                            if (createdNote != null && (createdNote.flags & ~0x7fffffffL) == 0L) {
                                inFullView = true;
                                // mn_blob_add stored the attachment mark, bit 31: the note shown
                                // keeps it too, so its later flag writes don't clear it.
                                getCurrentNote().flags |= 0x80000000L;
                                originalNote.flags |= 0x80000000L;
                                DataUtils.defaults.openGroup(dbName);
                                invalidateOptionsMenu();
                            }
                        }
                    }
                } else {
                    // Any other task hides the overlay right away.
                    progressLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // A negative first value with a non-negative second goes to the grid as its range.
            // Everything else goes to the block fragment, if one exists.
            LoadResult loadResult = (LoadResult) result;
            int first = loadResult.recordId;
            int second = loadResult.flags;
            if (first < 0 && second >= 0) {
                gridFragment.setRange(first, second);
            } else {
                ComplexNoteFragment noteFragment = this.noteFragment;
                if (noteFragment != null) {
                    noteFragment.setRange(first, second);
                }
            }
        }
    }

    public final void updateTitle(String title) {
        if (actionBar != null) {
            // Does nothing before the action bar exists. Setting 124, when not -1, is made opaque
            // with 0xff000000 and painted on the action bar, the bottom bar and, during an action
            // mode, its context bar.
            int color = SettingsStore.getIntFrom(124, -1, SettingsStore.settingsDb);
            if (color != -1) {
                ActionBar bar = actionBar;
                if (bar != null) {
                    bar.setBackgroundDrawable(new ColorDrawable(color | 0xff000000));
                }
                View navigation = bottomNav;
                if (navigation != null) {
                    navigation.setBackgroundDrawable(new ColorDrawable(color | 0xff000000));
                }
                if (actionMode != null) {
                    ActionBarContextView contextView = getWindow().getDecorView().findViewById(2131296335);
                    if (contextView != null) {
                        contextView.setBackgroundColor(color | 0xff000000);
                    }
                }
            }
            // A null title becomes an editor label in editable modes and leaves the title
            // untouched elsewhere. The title is cut to 128 characters and then to its first line:
            // "Shopping\nmilk" becomes "Shopping". An empty result shows a placeholder string.
            if (title == null && isEditableMode()) {
                title = getString(editorStyle == 1 ? 2131821162 : 2131821163);
            }
            if (title != null) {
                if (title.length() > 128) {
                    title = title.substring(0, 128);
                }
                int newline = title.indexOf(10);
                if (newline >= 0) {
                    title = title.substring(0, newline);
                }
                setTitle(title.length() == 0 ? getString(2131821325) : title);
            }
        }
    }

    public final void setupList(int startPosition, int position) {
        // Selection mode is 5 for editable modes and 2 for the grid. Otherwise it is 0 when a
        // position is given and 1 when not. startPosition -1 leaves the fragment's selection
        // alone.
        int selectMode = isEditableMode() ? 5 : editMode != 2 ? position != -1 ? 0 : 1 : 2;
        NoteSelectionModeCallback config = modeConfig = new NoteSelectionModeCallback(this, selectMode, startPosition, position);
        actionMode = getDelegate().startSupportActionMode(config);
        if (startPosition != -1) {
            ComplexNoteFragment noteFragment = this.noteFragment;
            if (noteFragment != null) {
                if (position == -1) {
                    noteFragment.refreshSelection();
                } else {
                    noteFragment.setRange(position, -1);
                }
            }
        }
        // Rebuilt after actionMode is set, so buildMenuItems returns the action entries.
        // updateTitle(null) changes the title only in editable modes.
        ImageTextAdapter adapter = new ImageTextAdapter(this, buildMenuItems());
        noteList.setAdapter(adapter);
        updateTitle(null);
    }

    public final void endActionMode() {
        ActionMode mode = actionMode;
        if (mode != null) {
            mode.finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        EditText text = null;
        // Handles voice input (0), photo (5), video (6), attachment move (16) and document pick
        // (18), acting only on RESULT_OK (-1).
        if (requestCode == 0 && resultCode == -1) {
            ComplexNoteFragment noteFragment = this.noteFragment;
            if (noteFragment != null) {
                text = noteFragment.getFocusedEditText();
                if (text == null) {
                    // Without a focused field, the first text row gets focus: row 1 when
                    // viewModeChoice is 1 and row 0 otherwise.
                    int focused = isNewNoteMode() ? 1 : 0;
                    ComplexNoteFragment fragment = this.noteFragment;
                    fragment.focusPosition = focused;
                    text = fragment.getFocusedEditText();
                }
            } else {
                NoteEditorCallbacks editor = textEditFragment;
                if (editor != null) {
                    text = editor.getEditText();
                }
            }
            if (text != null) {
                AbstractPagerActivity.applySpeechResult(intent, text);
            }
        } else if (requestCode == 5 && resultCode == -1) {
            String path = getCacheDir() + "/photo_temp.jpg";
            File file = new File(path);
            int oid = getCurrentNote().id;
            int parent;
            NoteItem note;
            // A reminder draft without an oid attaches to parentOid. A saved note is reloaded so
            // the request carries its stored state. Nothing is queued if neither exists.
            if (oid == -1 && isReminderMode()) {
                parent = parentOid;
                note = null;
            } else {
                note = loadNoteById(oid);
                parent = -1;
            }
            if (note != null || parent != -1) {
                String name = dbName;
                String absolutePath = file.getAbsolutePath();
                long length = file.length();
                PageEntry request = new PageEntry(2131755032, 17, note, parent, name, absolutePath,
                        length, ".jpg");
                // In reminder mode, the request flags are 4, or 12 with stateId as target when
                // noteFlags bit 30 is set, plus 0x10 for bit 29. These are the same noteFlags bits
                // saveAndExit maps.
                if (isReminderMode()) {
                    request.flags = 4;
                    int flags = noteFlags;
                    if ((flags & 0x40000000) != 0) {
                        request.flags = 12;
                        request.target = stateId;
                    }
                    if ((flags & 0x20000000) != 0) {
                        request.flags |= 0x10;
                    }
                }
                BitmapTaskQueue queue = DataUtils.defaults;
                long size = file.length();
                queue.enqueue(new DbBlobTask(size), request, true, -1);
            }
        } else if (requestCode == 6 && resultCode == -1) {
            Uri data = intent.getData();
            int oid = getCurrentNote().id;
            int parent;
            NoteItem note;
            if (oid == -1 && isReminderMode()) {
                parent = parentOid;
                note = null;
            } else {
                note = loadNoteById(oid);
                parent = -1;
            }
            if (note != null || parent != -1) {
                // createLoadParams can return null, and then nothing is queued.
                FileInfo info = AbstractPagerActivity.queryFileInfo(this, data);
                PageEntry request = AbstractPagerActivity.createLoadParams(data, 47, (String) info.path, info.size,
                        dbName, note, parent);
                if (request != null) {
                    if (isReminderMode()) {
                        request.flags = 4;
                        int flags = noteFlags;
                        if ((flags & 0x40000000) != 0) {
                            request.flags = 12;
                            request.target = stateId;
                        }
                        if ((flags & 0x20000000) != 0) {
                            request.flags |= 0x10;
                        }
                    }
                    BitmapTaskQueue queue = DataUtils.defaults;
                    long size = request.size;
                    queue.enqueue(new DbBlobTask(size), request, true, -1);
                }
            }
        } else if (requestCode == 16 && resultCode == -1) {
            if (this.noteFragment != null) {
                String name = dbName;
                int[] oids = DataUtils.defaults.getSessionIds();
                NoteListAdapter adapter = this.noteFragment.adapter;
                // The move task's work total is the summed size (timestamp field) of the
                // attachments whose rowId is in the session. For example, selected files of 10 and
                // 20 bytes give 30.
                long total;
                if (adapter != null) {
                    int i = 0;
                    total = 0L;
                    while (true) {
                        CacheRecord2[] attachments = adapter.cells;
                        if (i >= attachments.length) {
                            break;
                        }
                        int attachmentOid = attachments[i].rowId;
                        if (DataUtils.defaults.hasSessionId(attachmentOid)) {
                            total += attachments[i].timestamp;
                        }
                        i++;
                    }
                } else {
                    total = 0L;
                }
                ReminderData data = new ReminderData();
                data.itemIds = oids;
                data.databasePath = name;
                data.totalWork = total;
                MatchCountTask moveTask = new MatchCountTask();
                moveTask.priority = -1;
                moveTask.total = 0L;
                moveTask.flags = 3;
                BitmapTaskQueue queue = DataUtils.defaults;
                queue.enqueue(moveTask, data, true, -1);
                // The action mode and the selection session end once the move is queued.
                endActionMode();
                queue.endSession();
            }
        } else if (requestCode == 18 && resultCode == -1) {
            Uri data = intent.getData();
            ListItem current = getCurrentNote();
            if (current != null) {
                int oid = current.id;
                if (oid != -1) {
                    NoteItem note = loadNoteById(oid);
                    // Only a saved note (id not -1) receives the picked document.
                    AbstractPagerActivity.enqueueItemLoad(data, 1, dbName, note, -1);
                }
            }
        } else if (requestCode != 6 && requestCode != 5) {
            // Other request codes go to the superclass. A non-OK photo or video closes the
            // activity after discarding only in reminder mode; elsewhere it is ignored.
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (isReminderMode()) {
            discardAndExit();
            finish();
        }
    }

    @Override
    public final void onBackPressed() {
        int mode = editMode;
        // A regular edit (mode 1 not pending, or modes 9 to 12) asks before leaving. A change
        // opens dialog 11, invalid input opens dialog 16, and no change returns from the text
        // editor to the block fragment before discarding. The back press is consumed in every
        // case.
        if (mode == 1 && pendingFlag != 1 || mode == 9 || mode == 12 || mode == 10 || mode == 11) {
            int changeLevel = checkNoteChanged();
            if (changeLevel > 0) {
                showDialog(11);
            } else if (changeLevel == 0) {
                if (this.noteFragment == null) {
                    NoteEditorCallbacks editor = textEditFragment;
                    if (editor != null) {
                        showNoteEditor(editor.getCurrentFolder(), false, Integer.MAX_VALUE);
                    }
                }
                discardAndExit();
            } else {
                showDialog(16);
            }
            return;
        }
        // A pending mode-1 edit saves any change without asking. Back then continues below and can
        // close the activity.
        if (mode == 1) {
            int changeLevel = checkNoteChanged();
            if (changeLevel > 0) {
                saveAndExit();
            } else {
                if (changeLevel != 0) {
                    showDialog(16);
                    return;
                }
                discardAndExit();
            }
        } else if (isReminderMode()) {
            int changeLevel = checkNoteChanged();
            // Reminder mode saves only at level 2, which needs non-empty text. It discards at
            // level 0 or 1 and shows dialog 16 for invalid input.
            if (changeLevel == 2) {
                saveAndExit();
            } else {
                if (changeLevel < 0) {
                    showDialog(16);
                    return;
                }
                discardAndExit();
            }
        } else {
            int current = editMode;
            // Leaving the grid resets view mode and the selection session and refreshes the list.
            // Back then continues.
            if (current == 2) {
                editMode = 0;
                DataUtils.defaults.endSession();
                ComplexNoteFragment noteFragment = this.noteFragment;
                if (noteFragment != null) {
                    NoteListAdapter adapter = noteFragment.adapter;
                    if (adapter != null) {
                        adapter.itemCount = -1;
                    }
                    noteFragment.refreshSelection();
                }
                invalidateOptionsMenu();
            } else if (current == 0 && actionMode != null) {
                // In view mode with an action mode, back only ends the selection. It restores a
                // single-item range when the mode was 0 and a last position remains.
                invalidateOptionsMenu();
                int last = DataUtils.defaults.endSession();
                ComplexNoteFragment noteFragment = this.noteFragment;
                if (noteFragment != null) {
                    if (modeConfig.selectMode == 0 && last != -1) {
                        noteFragment.setRange(last, -1);
                    } else {
                        noteFragment.refreshSelection();
                    }
                }
                return;
            }
        }
        // Back goes to the superclass only when leaving full screen didn't consume it.
        if (!closeFullScreen()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These two calls come before super.onCreate, so the state restore done there already runs
        // with the loader bound and the action mode overlay (window feature 10) requested.
        loaderState = AbstractPagerActivity.prepareDatabases(this, loaderState);
        getDelegate().requestWindowFeature(10);
        super.onCreate(savedInstanceState);
        setContentView(2131492897);
        // Databases are copied once the layout is set. The intent extras then decide the oid,
        // database name and modes.
        AbstractPagerActivity.copyAllDatabases(this, loaderState);
        Intent callerIntent = getIntent();
        int oid;
        int taskCode;
        if (callerIntent != null) {
            oid = callerIntent.getIntExtra("CompNoteOid", -1);
            dbName = callerIntent.getStringExtra("CNDBName");
            // WCNMode packs flags in its upper 16 bits and a mode in its lower 16; 0x40000005
            // gives noteFlags 0x40000000 and mode 5. Any value other than -1 marks the launch as
            // coming from a widget.
            int widgetMode = callerIntent.getIntExtra("WCNMode", -1);
            if (widgetMode != -1) {
                fromWidget = true;
                // WCNMode 19 is what onEvent sends after creating a reminder note. That
                // caller has already set editMode 1 and pendingFlag 1, so only fromWidget changes
                // here.
                if (widgetMode != 19) {
                    stateId = callerIntent.getIntExtra("StateId", -1);
                    noteFlags = ~0xffff & widgetMode;
                    int mode = widgetMode & 0xffff;
                    if (savedInstanceState == null) {
                        // On a fresh start, modes 5, 6 and 7 schedule handler messages 3, 4 and 5.
                        // Mode 18 restores the "plan" database if needed, opens the main screen
                        // and finishes. Mode 17 restores the named database and continues in view
                        // mode.
                        if (mode == 5) {
                            taskCode = 3;
                        } else if (mode == 6) {
                            taskCode = 4;
                        } else if (mode == 7) {
                            taskCode = 5;
                        } else {
                            if (mode == 18) {
                                restoreDatabaseIfMissing("plan");
                                AbstractPagerActivity.launchMain(this, dbName, oid);
                                finish();
                                return;
                            }
                            if (mode == 17) {
                                restoreDatabaseIfMissing(dbName);
                                mode = 0;
                            }
                            taskCode = 0;
                        }
                        editMode = mode;
                    } else {
                        taskCode = 0;
                    }
                } else {
                    taskCode = 0;
                }
            } else {
                noteFlags = 0;
                taskCode = 0;
            }
            // CNMode overrides editMode only on a fresh start; after recreation the static mode
            // stays.
            int requestedMode = callerIntent.getIntExtra("CNMode", -1);
            if (requestedMode != -1 && savedInstanceState == null) {
                editMode = requestedMode;
            }
            String name = dbName;
            if (name != null) {
                AbstractDatabase db = SettingsStore.openDatabase(name);
                database = db;
                // The reference is counted once per fresh create and matched by the decrement in
                // onDestroy when finishing. A recreation leaves the count unchanged.
                if (savedInstanceState == null && db != null) {
                    db.refCount++;
                }
                if (database != null && isReminderMode()) {
                    // Reminder modes need format 6, and an older database drops to view mode with
                    // a toast.
                    if (((MemDatabase) database).getFlags(false) != 6) {
                        AppUtils.showToastAndLog(this, getString(2131821324, dbName));
                        editMode = 0;
                    }
                } else if (database == null && isReminderMode()) {
                    // A missing database in reminder mode clears the oid, so the check below shows
                    // a toast and finishes.
                    oid = -1;
                }
            }
            // A reminder launch without an oid shows a toast and finishes. Otherwise the oid
            // becomes parentOid.
            if (isReminderMode()) {
                if (oid == -1) {
                    AppUtils.showToastAndLog(this, getString(2131820879, dbName));
                    finish();
                    return;
                }
                parentOid = oid;
            }
        } else {
            oid = -1;
            taskCode = 0;
        }
        setSupportActionBar(toolbar = (Toolbar) findViewById(2131296861));
        progressLayout = (LinearLayout) findViewById(2131296946);
        progressBar = (ProgressBar) findViewById(2131296945);
        progressText = (TextView) findViewById(2131296947);
        ActionBar bar = getSupportActionBar();
        actionBar = bar;
        if (bar != null) {
            bar.setDisplayOptions(6, 7);
        }
        (bottomNav = (BottomNavigationView) findViewById(2131296379)).getMenu().clear();
        bottomNav.inflateMenu(2131623936);
        bottomNav.setLabelVisibilityMode(1);
        int tintId;
        if (AbstractPagerActivity.isEvenSetting()) {
            tintId = 2131099681;
        } else {
            int flagCode = SettingsStore.getIntFrom(100, -1, SettingsStore.settingsDb);
            // isEvenSetting picks one tint. Otherwise setting 100 picks between two: an index 0 to
            // 11 with a positive labelFlags entry gets one, anything else the other.
            tintId = flagCode >= 0 && flagCode <= 11 && AbstractPagerActivity.labelFlags[flagCode] > 0 ? 2131099682
                    : 2131099683;
        }
        ColorStateList tints = ContextCompat.getColorStateList(this, tintId);
        bottomNav.setItemIconTintList(tints);
        bottomNav.setItemTextColor(tints);
        bottomNav.setOnNavigationItemSelectedListener(new NavItemListener(24, this));
        colorPalette = AppUtils.getAccentAndTextColors(toolbar.getContext(), AbstractPagerActivity.isEvenSetting());
        if (isEditableMode()) {
            bottomNav.setVisibility(View.VISIBLE);
        }
        // noteFragment is assigned only further down, so the title here takes the null path.
        updateTitle(editMode == 0 && actionMode == null && this.noteFragment != null ? getCurrentText() : null);
        int backgroundColor = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
        LinearLayout layout = pageLayout = (LinearLayout) findViewById(2131296747);
        if (backgroundColor != -1) {
            layout.setBackgroundColor(backgroundColor | 0xff000000);
        }
        // The cached options are read from settings only while they are still -1, so values set by
        // an earlier instance carry over.
        if (showDatesOption == -1) {
            showDatesOption = SettingsStore.getIntFrom(30, 1, SettingsStore.settingsDb);
        }
        if (sortOrderOption == -1) {
            sortOrderOption = SettingsStore.getIntFrom(25, 1, SettingsStore.settingsDb);
        }
        if (viewModeChoice == -1) {
            viewModeChoice = SettingsStore.getIntFrom(41, 1, SettingsStore.settingsDb);
        }
        if (hideCompletedOption == -1) {
            hideCompletedOption = SettingsStore.getIntFrom(29, 0, SettingsStore.settingsDb);
        }
        if (SettingsStore.getIntFrom(204, 0, SettingsStore.settingsDb) == 1) {
            // Setting 204 equal to 1 puts the window in soft-input mode 48,
            // SOFT_INPUT_ADJUST_NOTHING.
            getWindow().setSoftInputMode(48);
        }
        drawerLayout = (DrawerLayoutFullScreen) findViewById(2131296527);
        (noteList = (ListView) findViewById(2131296720)).setOnItemClickListener(new ItemClickRouter(0, this));
        DrawerLayoutFullScreen drawer = drawerLayout;
        drawer.setBaseSystemUiVisibility(drawer.getSystemUiVisibility());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        FragmentManager fragmentManager = s();
        this.gridFragment = (PageGridFragment) fragmentManager.findFragmentByTag("gridfragment");
        int mode = editMode;
        // Modes outside 9 to 16 show the block fragment, or TextEditFragment when editorStyle is 1
        // in a text mode. The pane modes pair up (9/13, 12/16, 10/14, 11/15) on a shared fragment
        // class and tag. After recreation the pane and block transactions are skipped, and the
        // restored fragments are found by tag.
        if (mode != 9 && mode != 12 && mode != 11 && mode != 10 && mode != 13 && mode != 16 && mode != 15
                && mode != 14) {
            if (this.noteFragment == null && (editorStyle == 0 || !isTextMode())) {
                if (savedInstanceState == null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setReorderingAllowed(true);
                    transaction.replace(2131296444, ComplexNoteFragment.class, null, "complexnotefragment");
                    transaction.commitNow();
                }
                this.noteFragment = (ComplexNoteFragment) fragmentManager.findFragmentByTag("complexnotefragment");
                textEditFragment = null;
            } else if (textEditFragment == null) {
                if (savedInstanceState == null) {
                    // A fresh text-editor start counts as entering a new note.
                    newNoteFlag = true;
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setReorderingAllowed(true);
                transaction.replace(2131296444, TextEditFragment.class, null, "texteditfragment");
                transaction.commitNow();
                this.noteFragment = null;
                textEditFragment = (NoteEditorCallbacks) fragmentManager.findFragmentByTag("texteditfragment");
            }
        } else {
            NoteEditorCallbacks editor = textEditFragment;
            if (editor == null && (mode == 9 || mode == 13)) {
                if (savedInstanceState == null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setReorderingAllowed(true);
                    transaction.replace(2131296444, ItemFragment.class, null, "funselfragment");
                    transaction.commitNow();
                }
                this.noteFragment = null;
                textEditFragment = (NoteEditorCallbacks) fragmentManager.findFragmentByTag("funselfragment");
            } else if (editor == null && (mode == 12 || mode == 16)) {
                if (savedInstanceState == null) {
                    // The 12/16 pane is ItemFragment with "UserOnly" true. The 9/13 pane is
                    // ItemFragment without arguments.
                    Bundle args = new Bundle();
                    args.putBoolean("UserOnly", true);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setReorderingAllowed(true);
                    transaction.replace(2131296444, ItemFragment.class, args, "colorfragment");
                    transaction.commitNow();
                }
                this.noteFragment = null;
                textEditFragment = (NoteEditorCallbacks) fragmentManager.findFragmentByTag("colorfragment");
            } else if (editor == null && (mode == 10 || mode == 14)) {
                if (savedInstanceState == null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setReorderingAllowed(true);
                    transaction.replace(2131296444, TagListFragment.class, null, "tagsfragment");
                    transaction.commitNow();
                }
                this.noteFragment = null;
                textEditFragment = (NoteEditorCallbacks) fragmentManager.findFragmentByTag("tagsfragment");
            } else if (editor == null && (mode == 11 || mode == 15)) {
                if (savedInstanceState == null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setReorderingAllowed(true);
                    transaction.replace(2131296444, DraftNoteFragment.class, null, "eventsfragment");
                    transaction.commitNow();
                }
                this.noteFragment = null;
                textEditFragment = (NoteEditorCallbacks) fragmentManager.findFragmentByTag("eventsfragment");
            }
        }
        BitmapTaskQueue queue = DataUtils.defaults;
        // The activity becomes a listener of the shared queue from here on. onDestroy removes it.
        queue.addListener(this);
        // Reminder mode starts from the empty placeholder for oid -1. A null note (no database or
        // no row) returns here, before originalNote, padding and the drawer entries are set up.
        NoteItem note = loadNoteById(isReminderMode() ? -1 : oid);
        if (note == null) {
            return;
        }
        long flags = note.flags;
        // originalNote copies id, type, flags and both dates with empty text. checkNoteChanged
        // compares against exactly these fields.
        NoteItem original = new NoteItem(note.id, note.type, flags, 0, note.date, note.date2, "");
        original.title = "";
        original.slot = -1;
        originalNote = original;
        if ((0x80000000L & flags) != 0L) {
            inFullView = true;
        }
        // After recreation in an editable mode, the unsaved edit comes back from the keys
        // onSaveInstanceState wrote. Markup is restored only together with text.
        if (savedInstanceState != null && isEditableMode()) {
            String modifiedText = savedInstanceState.getString("CHTEXT", null);
            String modifiedMarkup = savedInstanceState.getString("CHMRKUP", null);
            if (modifiedText != null) {
                note.text = modifiedText;
                if (modifiedMarkup != null) {
                    note.title = modifiedMarkup;
                }
            }
            note.type = savedInstanceState.getInt("CHCLS", -1);
            note.flags = savedInstanceState.getLong("CHFLAGS", 0L);
            note.date = savedInstanceState.getLong("CHDATE", Long.MIN_VALUE);
            note.chkFlags = savedInstanceState.getInt("CHCHKFLAGS", 0);
            note.slot = savedInstanceState.getInt("CHBLOCKPOS", -1);
            tempOid = savedInstanceState.getInt("TMPOID", 0);
        } else if (savedInstanceState != null) {
            // A recreation outside editable modes restores only the progress overlay and its
            // label.
            boolean actProg = savedInstanceState.getBoolean("ActProg");
            progressLayout.setVisibility(actProg ? View.VISIBLE : View.GONE);
            if (actProg) {
                progressText.setText(savedInstanceState.getString("ActProgTxt"));
            }
        } else {
            colorChoice = 0;
            int noteClass = note.type;
            long fontBits;
            // the font code is kept as a 3-bit value shifted by 28 in the note flags
            if (!ReminderActivity.isWeekdayType(noteClass) && noteClass != 29 && noteClass != 31 && noteClass != 19
                    && noteClass != 32 && (fontBits = note.flags & 0x70000000L) != 0L) {
                // Bits 28 to 30 hold the font index plus one: flags with 0x30000000 give index 2
                // and so fontChoice 2. Weekday types and classes 19, 29, 31 and 32 use setting 31
                // instead.
                fontChoice = fontSizes[(int) ((fontBits >> 28) - 1L)];
            } else {
                fontChoice = SettingsStore.getIntFrom(31, 0, SettingsStore.settingsDb);
            }
            // Setting 33 decides whether full screen is the default, which closeFullScreen
            // consults.
            DrawerLayoutFullScreen.setFullScreenDefault(SettingsStore.getIntFrom(33, 0, SettingsStore.settingsDb) != 0);
            if (inFullView) {
                // A note in full view opens the queue group for this database on a fresh start.
                queue.openGroup(dbName);
            }
        }
        DrawerLayoutFullScreen fullScreenDrawer = drawerLayout;
        boolean fullScreen = DrawerLayoutFullScreen.fullScreen;
        // The drawer reports UI changes to this activity through uiListener.
        fullScreenDrawer.uiListener = this;
        if (fullScreen) {
            fullScreenDrawer.setNavVisibility(true);
        }
        int paddingLeft = pageLayout.getPaddingLeft();
        // The padding is captured before it may be zeroed, so re-enabling margins can restore it:
        // 16 px on each side gives 32, which is later put back as 16 per side.
        horizontalPadding = pageLayout.getPaddingRight() + paddingLeft;
        if (!isPaddingEnabled()) {
            pageLayout.setPadding(0, 0, 0, 0);
        }
        ComplexNoteFragment noteFragment = this.noteFragment;
        if (noteFragment != null) {
            int widthPixels = metrics.widthPixels;
            int padding = getPaddingValue();
            noteFragment.contentWidth = widthPixels;
            noteFragment.gutter = padding;
            noteFragment.pageId = note.id;
            // Binds the loaded note with setupAdapter(false), whereas the reloads elsewhere pass
            // true.
            noteFragment.setupAdapter(note, false);
        }
        // A restored grid is refreshed. Otherwise, an open selection session restarts the action
        // mode at its last position.
        if (this.gridFragment != null) {
            refreshGrid(note.id);
        } else if (queue.getSessionIdCount() > 0) {
            setupList(-1, queue.sessionLast);
        }
        NoteEditorCallbacks editor = textEditFragment;
        int currentMode = editMode;
        // Pane modes pass the draft oid (tempOid) to the editor and then bind the note. The text
        // editor is bound only in text modes with editorStyle 1.
        if (editor != null && (currentMode == 9 || currentMode == 12 || currentMode == 10 || currentMode == 11
                || currentMode == 13 || currentMode == 16 || currentMode == 14 || currentMode == 15)) {
            editor.setCurrentPage(tempOid);
            textEditFragment.applyTitle(note, dbName);
        } else if (editor != null && isTextMode() && editorStyle == 1) {
            textEditFragment.applyTitle(note, dbName);
        }
        // Grid mode restarts its own action mode.
        if (editMode == 2) {
            setupList(-1, -1);
        }
        ImageTextAdapter adapter = new ImageTextAdapter(this, buildMenuItems());
        noteList.setAdapter(adapter);
        // Mode 5 waits 1000 ms before its message; modes 6 and 7 wait 200 ms.
        if (taskCode != 0) {
            // delay a bit to show the requested widget action
            Handler messageHandler = this.handler;
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(taskCode), editMode == 5 ? 1000L : 200L);
        }
    }

    @Override
    public final Dialog onCreateDialog(int id, Bundle args) {
        // Only id 13 uses the arguments: an info dialog titled from the "Title" resource id in the
        // bundle, with a clickable link row. Other ids fall through to onCreateDialog(int).
        if (id != 13) {
            return onCreateDialog(id);
        }
        String title = args != null ? getResources().getString(args.getInt("Title")) : "";
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
                .setPositiveButton(android.R.string.ok, new DismissClickListener(9)).create();
        View view = dialog.getLayoutInflater().inflate(2131492959, null);
        linkText = (TextView) view.findViewById(2131296611);
        TextView linkView = (TextView) view.findViewById(2131296608);
        // The HTML wrapper only makes the row look like a link; MergedButtonListener handles the
        // click.
        linkView.setText(Html.fromHtml("<a href=\"http:\">" + linkView.getText().toString() + "</a>"));
        linkView.setOnClickListener(new MergedButtonListener(12, this));
        dialog.setView(view);
        return dialog;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        int mode = editMode;
        // View mode picks the menu by full view. Modes 1 and 4 to 7 pick it by editorStyle, 11 and
        // 15 have their own, and the other editable modes share one. Mode 2 inflates nothing.
        if (mode == 0) {
            getMenuInflater().inflate(inFullView ? 2131623943 : 2131623978, menu);
        } else if (mode == 1 || mode == 4 || mode == 5 || mode == 6 || mode == 7) {
            getMenuInflater().inflate(editorStyle == 1 ? 2131623945 : 2131623941, menu);
        } else if (mode == 11 || mode == 15) {
            getMenuInflater().inflate(2131623940, menu);
        } else if (isEditableMode()) {
            getMenuInflater().inflate(2131623942, menu);
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        boolean finishing = isFinishing();
        // removeListener gets the finishing flag. The database reference drops only when
        // finishing, matching the single increment per fresh create, and the handle is closed in
        // both cases.
        DataUtils.defaults.removeListener(this, finishing);
        AbstractDatabase db = database;
        if (db != null) {
            if (finishing) {
                db.refCount--;
            }
            ((MemDatabase) database).closeHandle(false);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int oldColorChoice = colorChoice;
        // Every item clears newNoteFlag first; only the Edit item sets it again.
        newNoteFlag = false;
        handled: {
            if (item.getItemId() == 2131296439) {
                AbstractDatabase db = database;
                if (db != null) {
                    // Edit needs format 6. It enters mode 1 with pendingFlag 0, shows the bottom
                    // bar and copies the selected note's id, type, flags and date into
                    // originalNote as the comparison base.
                    if (((MemDatabase) db).getFlags(false) != 6) {
                        AppUtils.showToastAndLog(this, getString(2131821324, dbName));
                        return true;
                    }
                    if (this.noteFragment != null) {
                        editMode = 1;
                        pendingFlag = 0;
                        newNoteFlag = true;
                        bottomNav.setVisibility(View.VISIBLE);
                        bottomNav.setSelectedItemId(2131296334);
                        NoteItem note = this.noteFragment.getSelection();
                        if (note != null) {
                            ListItem original = originalNote;
                            original.id = note.id;
                            original.type = note.type;
                            original.flags = note.flags;
                            original.date = note.date;
                        }
                        // With setting 203 at 0, editing happens in TextEditFragment, and the
                        // block fragment waits in clipboardFragment for showNoteEditor. Other
                        // values edit in place in the block fragment.
                        if (SettingsStore.getIntFrom(203, 0, SettingsStore.settingsDb) == 0) {
                            // edit the new note in the text editor
                            clipboardFragment = this.noteFragment;
                            FragmentManager fragmentManager = s();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.setReorderingAllowed(true);
                            transaction.replace(2131296444, TextEditFragment.class, null, "texteditfragment");
                            transaction.commitNow();
                            this.noteFragment = null;
                            NoteEditorCallbacks editor = textEditFragment =
                                    (NoteEditorCallbacks) fragmentManager.findFragmentByTag("texteditfragment");
                            editorStyle = 1;
                            editor.applyTitle(note, dbName);
                        } else {
                            int[] range;
                            if (newNoteFlag) {
                                boolean atStart = SettingsStore.getIntFrom(201, 0, SettingsStore.settingsDb) == 0;
                                NoteListAdapter adapter = this.noteFragment.adapter;
                                int start;
                                // The insertion row is layout.firstBreakIndex when setting 201 is
                                // 0 and lastBreakIndex otherwise. With setting 0 and rows after
                                // it, the scroll target is the next row with flags 400; otherwise
                                // it is the row itself. For example, break 3 of 10 rows stores
                                // slot 3 and scrolls to row 4, or row 5 when viewModeChoice is 1.
                                if (atStart) {
                                    start = adapter != null ? adapter.layout.firstBreakIndex : -1;
                                } else {
                                    start = adapter != null ? adapter.layout.lastBreakIndex : -1;
                                }
                                int textFlags = atStart ? -1879048191 : 0;
                                int end;
                                if (atStart) {
                                    NoteListAdapter currentAdapter = this.noteFragment.adapter;
                                    if (start < (currentAdapter != null ? currentAdapter.getItemCount() : 0) - 1) {
                                        end = start + 1;
                                        textFlags = 400;
                                    } else {
                                        end = start;
                                    }
                                } else {
                                    end = start;
                                }
                                range = new int[]{start, end, textFlags};
                            } else {
                                range = null;
                            }
                            note.slot = range[0];
                            ComplexNoteFragment noteFragment = this.noteFragment;
                            noteFragment.pageId = note.id;
                            noteFragment.setupAdapter(note, false);
                            editorStyle = 0;
                            int end = range[1];
                            this.noteFragment.restoreScroll(isNewNoteMode() ? end + 1 : end, range[2]);
                        }
                        updateTitle(null);
                        invalidateOptionsMenu();
                    }
                }
            } else if (item.getItemId() == 2131296441) {
                ComplexNoteFragment noteFragment = this.noteFragment;
                if (noteFragment != null) {
                    ListItem note = noteFragment.getSelection();
                    // Opens ReminderActivity for the page only when the selected note's type
                    // supports alarms, and only in view or editable mode.
                    if (note != null && MWMAlarmService.supportsAlarm(note.type)
                            && (isEditableMode() || editMode == 0)) {
                        ReminderActivity.startAddEdit(this, dbName, this.noteFragment.pageId, 2, 0);
                    }
                }
            } else if (item.getItemId() == 2131296438) {
                openGridFragment();
            } else if (item.getItemId() == 2131296764) {
                AbstractPagerActivity.startVoiceInput(this);
            } else if (item.getItemId() == 2131296539) {
                // finishAfter is captured before saving resets the mode. Invalid input keeps the
                // editor open. The text editor is swapped back to blocks before saving or
                // discarding.
                boolean finishAfter = isReminderMode() || editMode == 1 && pendingFlag == 1;
                boolean save;
                if (isEditableMode()) {
                    int changeLevel = checkNoteChanged();
                    if (changeLevel > 0) {
                        save = true;
                    } else {
                        if (changeLevel < 0) {
                            return true;
                        }
                        save = false;
                    }
                } else {
                    save = false;
                }
                if (this.noteFragment == null) {
                    NoteEditorCallbacks editor = textEditFragment;
                    if (editor != null) {
                        showNoteEditor(editor.getCurrentFolder(), false, Integer.MAX_VALUE);
                    }
                }
                if (save) {
                    saveAndExit();
                } else if (isEditableMode()) {
                    discardAndExit();
                }
                AppUtils.hideKeyboard(this);
                if (finishAfter) {
                    finish();
                }
            } else if (item.getItemId() == 2131296995) {
                NoteEditorCallbacks editor = textEditFragment;
                if (editor != null) {
                    ListItem note = editor.getCurrentFolder();
                    int oid;
                    if (note != null) {
                        oid = note.id;
                    } else {
                        oid = -1;
                    }
                    // A draft without an oid gets one first. The pane's cachedId is reused, or a
                    // row is created with command 14 under parentOid and cached, so repeated taps
                    // don't create more rows. tempOid then travels with the next saveAndExit.
                    if (oid == -1) {
                        // store the draft to get an oid for the alarm
                        DraftNoteFragment fragment = (DraftNoteFragment) textEditFragment;
                        int parent = parentOid;
                        oid = fragment.cachedId;
                        if (oid == -1) {
                            oid = fragment.cachedId = ((MemDatabase) database).queryInt(((MemDatabase) database)
                                    .buildExecCommand(14, SqlFormatter.wrapInt(parent, "", ",0,0,''")));
                        }
                        tempOid = oid;
                    }
                    if (oid != -1) {
                        ReminderActivity.startAddEdit(this, dbName, oid, 1, 2);
                    }
                }
            } else if (item.getItemId() == 2131296996) {
                NoteEditorCallbacks editor = textEditFragment;
                if (editor != null) {
                    ListItem note = editor.getNoteModel();
                    if (note != null) {
                        ReminderActivity.startAddEdit(this, dbName, note.id, 2, 2);
                    }
                }
            } else if (item.getItemId() == 2131296442) {
                // Both bookmark items update the default rule for the page and post message 3 to
                // the active session handler, if there is one.
                SettingsStore.updateRule(-1, dbName, this.noteFragment.pageId, -1, false);
                Handler session = AbstractPagerActivity.activeSession;
                if (session != null) {
                    session.sendMessage(session.obtainMessage(3));
                }
                invalidateOptionsMenu();
            } else if (item.getItemId() == 2131296440) {
                SettingsStore.updateRule(-1, dbName, this.noteFragment.pageId, -1, true);
                Handler session = AbstractPagerActivity.activeSession;
                if (session != null) {
                    session.sendMessage(session.obtainMessage(3));
                }
                invalidateOptionsMenu();
            } else if (item.getItemId() == 2131297075) {
                // Each toggle flips its option between 0 and 1, stores it and refreshes the list.
                // Sort and hide use refreshSelection; view mode and dates use setRange(-1, -1).
                sortOrderOption = sortOrderOption != 1 ? 1 : 0;
                SettingsStore.setInt(25, sortOrderOption);
                ComplexNoteFragment noteFragment = this.noteFragment;
                if (noteFragment != null) {
                    noteFragment.refreshSelection();
                }
            } else if (item.getItemId() == 2131297078) {
                viewModeChoice = viewModeChoice != 1 ? 1 : 0;
                SettingsStore.setInt(41, viewModeChoice);
                ComplexNoteFragment noteFragment = this.noteFragment;
                if (noteFragment != null) {
                    noteFragment.setRange(-1, -1);
                }
            } else if (item.getItemId() == 2131297077) {
                showDatesOption = showDatesOption != 1 ? 1 : 0;
                SettingsStore.setInt(30, showDatesOption);
                ComplexNoteFragment noteFragment = this.noteFragment;
                if (noteFragment != null) {
                    noteFragment.setRange(-1, -1);
                }
            } else if (item.getItemId() == 2131297074) {
                hideCompletedOption = hideCompletedOption != 1 ? 1 : 0;
                SettingsStore.setInt(29, hideCompletedOption);
                ComplexNoteFragment noteFragment = this.noteFragment;
                if (noteFragment != null) {
                    noteFragment.refreshSelection();
                }
            } else if (item.getItemId() == 2131297177) {
                // Select all and deselect all start a fresh session state (sessionTotal 1, no last
                // position) before asking for confirmation.
                BitmapTaskQueue queue = DataUtils.defaults;
                queue.sessionTotal = 1;
                queue.sessionLast = -1;
                confirmSelectAll(-1);
            } else if (item.getItemId() == 2131296498) {
                BitmapTaskQueue queue = DataUtils.defaults;
                queue.sessionTotal = 1;
                queue.sessionLast = -1;
                confirmDeselectAll(-1);
            } else if (item.getItemId() == 2131296895) {
                // From the text editor, this hides the keyboard and returns to blocks, scrolled to
                // the cursor line. From blocks, it needs a selected note with a slot; it snapshots
                // the markup, moves the note into the text editor and parks the block fragment in
                // clipboardFragment. Without a slot, a toast is shown.
                if (editorStyle == 1) {
                    int offset = computeScrollOffset(textEditFragment.getEditText());
                    TextEditFragment textFragment = (TextEditFragment) textEditFragment;
                    if (textFragment.editor != null && textFragment.getActivity() != null) {
                        InputMethodManager inputManager =
                                (InputMethodManager) textFragment.getActivity().getSystemService("input_method");
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(textFragment.editor.getWindowToken(), 0);
                        }
                    }
                    showNoteEditor(textEditFragment.getCurrentFolder(), true, offset);
                    editorStyle = 0;
                    invalidateOptionsMenu();
                    updateTitle(null);
                } else {
                    ComplexNoteFragment noteFragment = this.noteFragment;
                    NoteItem note;
                    if (noteFragment != null) {
                        computeScrollOffset(noteFragment.getFocusedEditText());
                        note = this.noteFragment.getSelection();
                    } else {
                        note = null;
                    }
                    if (note != null && note.slot >= 0) {
                        // switch to the text editor
                        note.title = (clipboardFragment = this.noteFragment).buildSnapshotText();
                        FragmentManager fragmentManager = s();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.setReorderingAllowed(true);
                        transaction.replace(2131296444, TextEditFragment.class, null, "texteditfragment");
                        transaction.commitNow();
                        this.noteFragment = null;
                        NoteEditorCallbacks editor = textEditFragment =
                                (NoteEditorCallbacks) fragmentManager.findFragmentByTag("texteditfragment");
                        editorStyle = 1;
                        editor.applyTitle(note, dbName);
                        invalidateOptionsMenu();
                        updateTitle(null);
                    } else {
                        AppUtils.showToastAndLog(this, getString(2131821696));
                    }
                }
            } else if (item.getItemId() == android.R.id.home) {
                // In editable mode, invalid input shows dialog 15 and stays. A change (level 2 in
                // reminder mode, any positive level otherwise) opens dialog 10 for a regular edit.
                // Reminder and pending edits instead save, open the main screen on parentOid and
                // finish.
                if (isEditableMode()) {
                    AppUtils.hideKeyboard(this);
                    int changeLevel = checkNoteChanged();
                    if (changeLevel < 0) {
                        showDialog(15);
                        return true;
                    }
                    if (isReminderMode() ? changeLevel == 2 : changeLevel > 0) {
                        if (!isReminderMode() && (editMode != 1 || pendingFlag != 1)) {
                            showDialog(10);
                            break handled;
                        }
                        saveAndExit();
                        AbstractPagerActivity.launchMain(this, dbName, parentOid);
                        finish();
                        return true;
                    }
                }
                if (isEditableMode()) {
                    discardAndExit();
                }
                // With no change, the edit is discarded. A widget launch returns to the main
                // screen on the shown note (parentOid for reminders); other launches restart to
                // home.
                if (fromWidget) {
                    int oid = parentOid;
                    if (!isReminderMode()) {
                        ComplexNoteFragment noteFragment = this.noteFragment;
                        if (noteFragment != null) {
                            oid = noteFragment.pageId;
                        } else {
                            NoteEditorCallbacks editor = textEditFragment;
                            if (editor != null) {
                                ListItem note = editor.getCurrentFolder();
                                if (note != null) {
                                    oid = note.id;
                                }
                            }
                        }
                    }
                    AbstractPagerActivity.launchMain(this, dbName, oid);
                    finish();
                    return true;
                }
                ReminderActivity.restartToHome(this);
            } else if (item.getItemId() == 2131297031) {
                // Cycles 0, 1, 2 and relaunches the activity on the same page so the new choice
                // applies. Needs the block fragment for its page id.
                if (++gridChoice > 2) {
                    gridChoice = 0;
                }
                SettingsStore.setInt(32, gridChoice);
                Intent intent = new Intent(this, ComplexNoteActivityLight.class);
                intent.putExtra("CompNoteOid", this.noteFragment.pageId);
                intent.putExtra("CNDBName", dbName);
                startActivity(intent);
                finish();
            } else if (item.getItemId() == 2131296580) {
                // The six color items set colorChoice 0 to 5; the repaint happens after the item
                // chain.
                colorChoice = 0;
            } else if (item.getItemId() == 2131296582) {
                colorChoice = 1;
            } else if (item.getItemId() == 2131296585) {
                colorChoice = 2;
            } else if (item.getItemId() == 2131296581) {
                colorChoice = 3;
            } else if (item.getItemId() == 2131296584) {
                colorChoice = 4;
            } else if (item.getItemId() == 2131296583) {
                colorChoice = 5;
            } else if (item.getItemId() == 2131296629 || item.getItemId() == 2131296630
                    || item.getItemId() == 2131296632 || item.getItemId() == 2131296634
                    || item.getItemId() == 2131296635 || item.getItemId() == 2131296631
                    || item.getItemId() == 2131296633) {
                // cycle font sizes: 0..4, 10, 20
                int next = fontChoice + 1;
                // Fonts cycle 0 → 1 → 2 → 3 → 4 → 10 → 20 → 0. Values from 5 to 10 become 10, from
                // 11 to 20 become 20, and anything beyond becomes 0.
                fontChoice = next;
                if (next > 20) {
                    fontChoice = 0;
                } else if (next > 10) {
                    fontChoice = 20;
                } else if (next > 4) {
                    fontChoice = 10;
                }
                int font = fontChoice;
                // Fonts 1 and 2 re-apply the margins and reset the fragment's cell span and cached
                // width, so getCellWidth recomputes with the new gutter.
                if (font == 1 || font == 2) {
                    if (isPaddingEnabled()) {
                        int half = horizontalPadding / 2;
                        pageLayout.setPadding(half, 0, half, 0);
                    } else {
                        pageLayout.setPadding(0, 0, 0, 0);
                    }
                    ComplexNoteFragment noteFragment = this.noteFragment;
                    if (noteFragment != null) {
                        int padding = getPaddingValue();
                        noteFragment.cellSpan = 0;
                        noteFragment.cachedCellWidth = 0;
                        noteFragment.gutter = padding;
                        noteFragment.getCellWidth();
                    }
                }
                ComplexNoteFragment noteFragment = this.noteFragment;
                if (noteFragment != null) {
                    // BitmapCacheEntry.logEnabled is set when free heap is under 150 MiB
                    // (157286400 bytes). trimEnabled is turned off before the list redraws.
                    if (BitmapCache.freeHeap() < 157286400L) {
                        BitmapCacheEntry.logEnabled = true;
                    } else {
                        BitmapCacheEntry.logEnabled = false;
                    }
                    BitmapCacheEntry.trimEnabled = false;
                    noteFragment.cachedCellWidth = 0;
                    noteFragment.setRange(-1, -1);
                }
                invalidateOptionsMenu();
            } else if (item.getItemId() == 2131296598) {
                if (!DrawerLayoutFullScreen.fullScreen) {
                    DrawerLayoutFullScreen.setFullScreen(true);
                    drawerLayout.setNavVisibility(false);
                }
            } else if (item.getItemId() == 2131297079) {
                // Flips rightPaddingOn for font 1 and leftPaddingOn otherwise. It then re-applies
                // half of horizontalPadding per side, or none, and recomputes the cell width
                // before redrawing.
                if (fontChoice == 1) {
                    rightPaddingOn ^= true;
                } else {
                    leftPaddingOn ^= true;
                }
                if (isPaddingEnabled()) {
                    int half = horizontalPadding / 2;
                    pageLayout.setPadding(half, 0, half, 0);
                } else {
                    pageLayout.setPadding(0, 0, 0, 0);
                }
                ComplexNoteFragment noteFragment = this.noteFragment;
                if (noteFragment != null) {
                    int padding = getPaddingValue();
                    noteFragment.cellSpan = 0;
                    noteFragment.cachedCellWidth = 0;
                    noteFragment.gutter = padding;
                    noteFragment.getCellWidth();
                    this.noteFragment.setRange(-1, -1);
                }
            } else if (item.getItemId() == 2131296636) {
                // Saves fontChoice as setting 31, the default a fresh onCreate falls back to, and
                // names it in a toast.
                SettingsStore.setInt(31, fontChoice);
                AppUtils.showToastAndLog(this, getString(2131821305, getString(getFontTitleRes())));
            } else if (item.getItemId() == 2131296880) {
                ComplexNoteFragment noteFragment = this.noteFragment;
                if (noteFragment != null) {
                    NoteItem note = noteFragment.getSelection();
                    if (note != null) {
                        // A checked item clears bits 28 to 30. Otherwise fontChoice is looked up
                        // in the first seven fontSizes and stored as (index + 1) << 28: 10 is
                        // index 5, giving 0x60000000, which onCreate turns back into 10. A value
                        // not found is not written.
                        int font = item.isChecked() ? -1 : fontChoice;
                        int index = 0;
                        if (font >= 0) {
                            while (index < 7 && fontSizes[index] != font) {
                                index++;
                            }
                        }
                        boolean updated;
                        if (font >= 0 && index >= 7) {
                            updated = false;
                        } else {
                            int fontBits = font >= 0 ? index + 1 << 28 & 0x70000000 : 0;
                            updated = updateFlags(note, note.flags & ~0x70000000L | fontBits);
                        }
                        if (updated) {
                            AppUtils.showToastAndLog(this, item.isChecked() ? getString(2131821307)
                                    : getString(2131821308, getString(getFontTitleRes())));
                        }
                    }
                }
            } else if (item.getItemId() == 2131297076) {
                ComplexNoteFragment noteFragment = this.noteFragment;
                if (noteFragment != null) {
                    NoteItem note = noteFragment.getSelection();
                    if (note != null) {
                        long flags = note.flags;
                        // Toggles bit 32 (0x100000000) through updateFlags, which needs format 6
                        // for it. On success, widgets are told the data changed.
                        if (updateFlags(note, item.isChecked() ? flags & ~0x100000000L : flags | 0x100000000L)) {
                            ViewUtils notifier = AbstractDatabase.notifier;
                            if (notifier != null) {
                                notifier.notifyWidgetDataChanged();
                            }
                            AppUtils.showToastAndLog(this, getString(item.isChecked() ? 2131821657 : 2131821656));
                        }
                    }
                }
            } else if (item.getItemId() == 2131296599) {
                // Stores the inverse of the current check state as setting 33, the full-screen
                // default.
                SettingsStore.setInt(33, !item.isChecked() ? 1 : 0);
            } else {
                // Any other item first ends an edit, saving when changed and discarding otherwise,
                // and then goes to the superclass.
                if (isEditableMode() && checkNoteChanged() > 0) {
                    saveAndExit();
                } else if (isEditableMode()) {
                    discardAndExit();
                }
                return super.onOptionsItemSelected(item);
            }
        }
        // repaint after the color is changed
        if (colorChoice != oldColorChoice) {
            // Repaints when the color changed. Dialog 10 exits reach this point too, through break
            // handled.
            ComplexNoteFragment noteFragment = this.noteFragment;
            if (noteFragment != null) {
                noteFragment.setRange(-1, -1);
            }
        }
        return true;
    }

    @Override
    public final void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // For id 13, the link text and title are localised from the bundle before the shared
        // preparation.
        if (id == 13 && args != null) {
            MainActivityLight.setLocalizedText(this, linkText, args);
            dialog.setTitle(args.getInt("Title"));
        }
        prepareDialogById(id, dialog, args);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The full-screen item shows outside full view, and in full view only for fonts 1 to 3.
        // The Edit and grid items use the opposite rule.
        MenuItem fullScreenItem = menu.findItem(2131296598);
        if (fullScreenItem != null) {
            boolean visible;
            if (inFullView) {
                int font = fontChoice;
                visible = !(font > 3 || font == 0);
            } else {
                visible = true;
            }
            fullScreenItem.setVisible(visible);
        }
        MenuItem newItem = menu.findItem(2131296439);
        if (newItem != null) {
            int font = fontChoice;
            // Edit works on the block editor (noteFragment): the text editor and the panes hide it.
            newItem.setVisible(this.noteFragment != null && !(inFullView && font <= 3 && font != 0));
        }
        MenuItem invisibleBarItem = menu.findItem(2131296599);
        if (invisibleBarItem != null) {
            invisibleBarItem.setChecked(SettingsStore.getIntFrom(33, 0, SettingsStore.settingsDb) != 0);
        }
        MenuItem removeBookmarkItem = menu.findItem(2131296442);
        // While the page is bookmarked, the remove item becomes an action and the grid item is
        // demoted. menuFlags value 1 remembers this, so after unbookmarking the add item takes the
        // action slot instead.
        if (removeBookmarkItem != null) {
            ComplexNoteFragment noteFragment = this.noteFragment;
            if (noteFragment != null) {
                boolean bookmarked = SettingsStore.containsDefaultRule(dbName, noteFragment.pageId, -1);
                removeBookmarkItem.setVisible(bookmarked);
                if (bookmarked) {
                    menuFlags |= 1;
                    removeBookmarkItem.setShowAsAction(2);
                    MenuItem gridItem = menu.findItem(2131296438);
                    if (gridItem != null) {
                        gridItem.setShowAsAction(0);
                    }
                }
            }
        }
        MenuItem addBookmarkItem = menu.findItem(2131296440);
        if (addBookmarkItem != null) {
            ComplexNoteFragment noteFragment = this.noteFragment;
            if (noteFragment != null) {
                boolean bookmarked = SettingsStore.containsDefaultRule(dbName, noteFragment.pageId, -1);
                addBookmarkItem.setVisible(!bookmarked);
                if ((menuFlags & 1) != 0 && !bookmarked) {
                    addBookmarkItem.setShowAsAction(2);
                    MenuItem gridItem = menu.findItem(2131296438);
                    if (gridItem != null) {
                        gridItem.setShowAsAction(0);
                    }
                }
            }
        }
        MenuItem alarmItem = menu.findItem(2131296441);
        if (alarmItem != null) {
            ComplexNoteFragment noteFragment = this.noteFragment;
            if (noteFragment != null) {
                ListItem note = noteFragment.getSelection();
                // The alarm item becomes a visible action only for note types that support alarms,
                // again demoting the grid item.
                if (note != null && MWMAlarmService.supportsAlarm(note.type)) {
                    alarmItem.setVisible(true);
                    alarmItem.setShowAsAction(2);
                    MenuItem gridItem = menu.findItem(2131296438);
                    if (gridItem != null) {
                        gridItem.setShowAsAction(0);
                    }
                }
            }
        }
        MenuItem gridChoiceItem = menu.findItem(2131297031);
        if (gridChoiceItem != null) {
            // The title reflects gridChoice 2, 0 or anything else, reading setting 32 on first
            // use.
            if (gridChoice == -1) {
                gridChoice = SettingsStore.getIntFrom(32, 2, SettingsStore.settingsDb);
            }
            int choice = gridChoice;
            gridChoiceItem.setTitle(getString(choice == 2 ? 2131821603 : choice == 0 ? 2131821604 : 2131821605));
        }
        MenuItem viewModeItem = menu.findItem(2131297078);
        if (viewModeItem != null) {
            viewModeItem.setChecked(viewModeChoice == 1);
        }
        MenuItem selectAllItem = menu.findItem(2131297177);
        if (selectAllItem != null) {
            ComplexNoteFragment noteFragment = this.noteFragment;
            if (noteFragment != null && noteFragment.adapter != null) {
                // Select all shows when setSelectedPosition(-1, false) returns false, and deselect
                // all when setSelectedPosition(-1, true) returns true. These are the same queries
                // confirmSelectAll and confirmDeselectAll make.
                selectAllItem.setVisible(!noteFragment.setSelectedPosition(-1, false));
            }
        }
        MenuItem deselectAllItem = menu.findItem(2131296498);
        if (deselectAllItem != null) {
            ComplexNoteFragment noteFragment = this.noteFragment;
            if (noteFragment != null && noteFragment.adapter != null) {
                deselectAllItem.setVisible(noteFragment.setSelectedPosition(-1, true));
            }
        }
        // The remaining items are adjusted only in full view; outside it they keep their inflated
        // state.
        if (inFullView) {
            MenuItem gridItem = menu.findItem(2131296438);
            if (gridItem != null) {
                int font = fontChoice;
                gridItem.setVisible(font > 3 || font == 0);
            }
            MenuItem sortItem = menu.findItem(2131297075);
            if (sortItem != null) {
                sortItem.setChecked(sortOrderOption == 1);
            }
            MenuItem hideCompletedItem = menu.findItem(2131297074);
            if (hideCompletedItem != null) {
                hideCompletedItem.setChecked(hideCompletedOption == 1);
            }
            MenuItem paddingItem = menu.findItem(2131297079);
            if (paddingItem != null) {
                paddingItem.setChecked(isPaddingEnabled());
                // The margins switch counts in full view only (isPaddingEnabled): the menus hide it elsewhere.
                paddingItem.setVisible(true);
            }
            MenuItem showDatesItem = menu.findItem(2131297077);
            if (showDatesItem != null) {
                showDatesItem.setChecked(showDatesOption == 1);
            }
            MenuItem paragraphFontItem = menu.findItem(2131296880);
            if (paragraphFontItem != null) {
                ComplexNoteFragment noteFragment;
                ListItem note;
                int noteClass;
                boolean checked;
                boolean visible;
                // The paragraph font item appears only outside editable modes with a selected
                // note. It excludes weekday types and classes 19, 29, 31 and 32, as onCreate does,
                // and is checked when any of bits 28 to 30 is set.
                if (!isEditableMode() && (noteFragment = this.noteFragment) != null
                        && (note = noteFragment.getSelection()) != null
                        && !ReminderActivity.isWeekdayType(noteClass = note.type) && noteClass != 29
                        && noteClass != 31 && noteClass != 19 && noteClass != 32) {
                    checked = (note.flags & 0x70000000L) != 0L;
                    visible = true;
                } else {
                    checked = false;
                    visible = false;
                }
                paragraphFontItem.setVisible(visible);
                paragraphFontItem.setChecked(checked);
            }
            MenuItem hideItem = menu.findItem(2131297076);
            if (hideItem != null) {
                ComplexNoteFragment noteFragment;
                ListItem note;
                boolean checked;
                boolean visible;
                if (!isEditableMode() && (noteFragment = this.noteFragment) != null
                        && (note = noteFragment.getSelection()) != null) {
                    // The hide item is checked when bit 32 of the note flags is set, the bit its
                    // handler toggles.
                    checked = (note.flags & 0x100000000L) != 0L;
                    visible = true;
                } else {
                    checked = false;
                    visible = false;
                }
                hideItem.setVisible(visible);
                hideItem.setChecked(checked);
            }
            int color = colorChoice;
            // colorChoice 0 to 4 picks its own item; any other value picks the last one. The
            // picked item is shown checked.
            MenuItem colorItem = menu.findItem(color != 0
                    ? color != 1 ? color != 2 ? color != 3 ? color != 4 ? 2131296583 : 2131296584 : 2131296581
                    : 2131296585 : 2131296582 : 2131296580);
            if (colorItem != null) {
                colorItem.setChecked(true);
            }
            // Only the font item matching fontChoice is visible, and each of them advances the
            // cycle in onOptionsItemSelected.
            MenuItem fontItem20 = menu.findItem(2131296629);
            if (fontItem20 != null) {
                fontItem20.setVisible(fontChoice == 20);
            }
            MenuItem fontItem0 = menu.findItem(2131296630);
            if (fontItem0 != null) {
                fontItem0.setVisible(fontChoice == 0);
            }
            MenuItem fontItem1 = menu.findItem(2131296632);
            if (fontItem1 != null) {
                fontItem1.setVisible(fontChoice == 1);
            }
            MenuItem fontItem2 = menu.findItem(2131296634);
            if (fontItem2 != null) {
                fontItem2.setVisible(fontChoice == 2);
            }
            MenuItem fontItem3 = menu.findItem(2131296635);
            if (fontItem3 != null) {
                fontItem3.setVisible(fontChoice == 3);
            }
            MenuItem fontItem4 = menu.findItem(2131296631);
            if (fontItem4 != null) {
                fontItem4.setVisible(fontChoice == 4);
            }
            MenuItem fontItem10 = menu.findItem(2131296633);
            if (fontItem10 != null) {
                fontItem10.setVisible(fontChoice == 10);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        // The note text becomes the title only in view mode, without an action mode and with the
        // block fragment present.
        updateTitle(editMode == 0 && actionMode == null && noteFragment != null ? getCurrentText() : null);
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Text and markup are stored only when bit 31 of chkFlags is set, after the block
        // fragment's markup is snapshotted in text modes. Class, flags, date, markers, slot and
        // tempOid are stored whenever an editable mode has a note. onCreate reads these keys back.
        if (isEditableMode()) {
            NoteItem note = getCurrentNote();
            if (note != null) {
                if (note.text != null && (note.chkFlags & 0x80000000) != 0) {
                    if (isTextMode()) {
                        ComplexNoteFragment noteFragment = this.noteFragment;
                        if (noteFragment != null) {
                            note.title = noteFragment.buildSnapshotText();
                        }
                    }
                    outState.putString("CHTEXT", note.text);
                    outState.putString("CHMRKUP", note.title);
                }
                outState.putInt("CHCLS", note.type);
                outState.putLong("CHFLAGS", note.flags);
                outState.putLong("CHDATE", note.date);
                outState.putInt("CHCHKFLAGS", note.chkFlags);
                outState.putInt("CHBLOCKPOS", note.slot);
            }
            outState.putInt("TMPOID", tempOid);
        }
        // Saves whether the progress overlay is showing and, if so, its label, for the
        // non-editable restore in onCreate.
        boolean loaderActive = progressLayout.getVisibility() == View.VISIBLE;
        outState.putBoolean("ActProg", loaderActive);
        if (loaderActive) {
            outState.putString("ActProgTxt", progressText.getText().toString());
        }
    }

    public final void updateActionTitle(String title, boolean invalidate) {
        // Requires a running action mode.
        actionMode.setTitle(title);
        if (invalidate) {
            actionMode.invalidate();
        }
    }

    public final void confirmSelectAll(int position) {
        ComplexNoteFragment noteFragment = this.noteFragment;
        if (noteFragment.adapter != null) {
            // When setSelectedPosition(position, false) returns true, a toast is shown instead of
            // a dialog. Otherwise dialog 3 confirms the whole list (-1) and dialog 2 a single
            // position. Requires the block fragment.
            if (noteFragment.setSelectedPosition(position, false)) {
                AppUtils.showToastAndLog(this, getString(position == -1 ? 2131821699 : 2131821698));
                return;
            }
            showDialog(position == -1 ? 3 : 2);
        }
    }

    public final void confirmDeselectAll(int position) {
        ComplexNoteFragment noteFragment = this.noteFragment;
        if (noteFragment.adapter != null) {
            // When setSelectedPosition(position, true) returns false, a toast is shown. Otherwise
            // dialog 5 confirms the whole list and dialog 4 a single position.
            if (!noteFragment.setSelectedPosition(position, true)) {
                AppUtils.showToastAndLog(this, getString(position == -1 ? 2131821312 : 2131821311));
                return;
            }
            showDialog(position == -1 ? 5 : 4);
        }
    }

    @Override
    public final Dialog onCreateDialog(int id) {
        // Activity.showDialog creates each id once and reuses it, so the empty messages here are
        // filled by prepareDialogById on each show. Each OK button carries an action code for
        // ComplexNoteClickListener, and each cancel carries its own DismissClickListener2 code.
        switch (id) {
            case 1: {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(2131820737)
                        .setPositiveButton(android.R.string.ok, new ComplexNoteClickListener(this, 5))
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(8)).create();
                dialog.setMessage("");
                return dialog;
            }
            case 2:
            case 3: {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(2131820738)
                        .setPositiveButton(android.R.string.ok, new ComplexNoteClickListener(this, 6))
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(9)).create();
                dialog.setMessage("");
                return dialog;
            }
            case 4:
            case 5: {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(2131820748)
                        .setPositiveButton(android.R.string.ok, new ComplexNoteClickListener(this, 7))
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(10)).create();
                dialog.setMessage("");
                return dialog;
            }
            case 6: {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle("")
                        .setPositiveButton(android.R.string.ok, new ComplexNoteClickListener(this, 8))
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(11)).create();
                dialog.setView(dialog.getLayoutInflater().inflate(2131492914, null));
                return dialog;
            }
            case 7: {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(2131820740)
                        .setPositiveButton(android.R.string.ok, new ComplexNoteClickListener(this, 1))
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(1)).create();
                dialog.setMessage("");
                return dialog;
            }
            case 8: {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(2131820742)
                        .setPositiveButton(android.R.string.ok, new ComplexNoteClickListener(this, 3))
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(3)).create();
                dialog.setMessage("");
                return dialog;
            }
            case 9:
                return new AlertDialog.Builder(this).setTitle("").setMessage(2131820739)
                        .setPositiveButton(android.R.string.ok, new ComplexNoteClickListener(this, 0))
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(0)).create();
            case 10:
            case 11:
                // Ids 10 and 11 share one builder and pass the id to DialogClickListener with
                // choice 1 for the positive button and 0 for the negative. The neutral button only
                // dismisses.
                return new AlertDialog.Builder(this).setTitle(2131820754).setMessage(2131820752)
                        .setPositiveButton(2131821763, new DialogClickListener(this, id, 1))
                        .setNegativeButton(2131821309, new DialogClickListener(this, id, 0))
                        .setNeutralButton(android.R.string.cancel, new DismissClickListener2(4)).create();
            case 12: {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(2131820611)
                        .setPositiveButton(android.R.string.ok, new ComplexNoteClickListener(this, 2))
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(2)).create();
                // Both input dialogs (12 and 17) store their field in inputField when created.
                View view = dialog.getLayoutInflater().inflate(2131492962, null);
                inputField = (EditText) view.findViewById(2131296863);
                dialog.setView(view);
                return dialog;
            }
            case 14:
                // The color picker is bound to the current editor cast to ItemFragment.
                return new ColorPickerDialog(this, (ItemFragment) textEditFragment, -16777216);
            case 15:
            case 16:
                // Ids 15 and 16 also share one builder, passing their id to DialogClickListener
                // with choice 2.
                return new AlertDialog.Builder(this).setTitle(2131820747).setMessage(2131820746)
                        .setPositiveButton(2131821349, new DialogClickListener(this, id, 2))
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(5)).create();
            case 17: {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(2131821089))
                        .setNegativeButton(android.R.string.cancel, new DismissClickListener2(6))
                        .setPositiveButton(android.R.string.ok, new ComplexNoteClickListener(this, 4)).create();
                View view = dialog.getLayoutInflater().inflate(2131492975, null);
                inputField = (EditText) view.findViewById(2131296863);
                dialog.setView(view);
                return dialog;
            }
            // Other ids return null.
            default:
                return null;
        }
    }
}
