/*
 * Shows a confirmation dialog in one of four modes, 19 to 22, that summarises a count query run
 * against a page's database and a second database, which is either the other pager page's or the
 * same one. On the first start for a mode, onStart resolves both databases through loadDatabases,
 * runs the query and caches the counts and a note excerpt in static fields. The radio group then
 * picks an option index from 0 to 7, which drives the summary text and the per-option resource
 * arrays. The OK and cancel buttons are handled by PanelClickListener, and onConfirm or
 * confirmAndSave report the outcome, reset the mode's selection and dismiss. Counts and the chosen
 * option are static, so every instance shares them.
 */
package com.talnerel;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cache.FileCache;
import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import app.viewutils.ViewUtils;
import app.base.AppUtils;

public final class PracticeDialog extends AlertDialog implements RadioGroup.OnCheckedChangeListener {
    /**
     * Cleared by onConfirm and confirmAndSave only when its thread field is null.
     */
    public static SearchWorker pendingAction;
    /**
     * Each constructor call in modes 19 to 22 stores the new dialog in the matching field, and a
     * later dialog of the same mode overwrites it.
     */
    public static PracticeDialog dialog19;
    public static PracticeDialog dialog20;
    public static PracticeDialog dialog21;
    public static PracticeDialog dialog22;
    /**
     * Index from 0 to 7 into the per-option arrays below, with -1 meaning nothing chosen yet. All
     * modes share it, so onStart remaps a value left by another mode into this mode's range.
     */
    public static int selectedOption = -1;
    /**
     * Type ids of the two pages, set by loadDatabases and written as the first two fields of the
     * count query.
     */
    public static int currentTypeId = -1;
    public static int otherTypeId = -1;
    /**
     * pluralIds gives the plural for the summary count in onCheckedChanged, and pluralIdsAlt gives
     * the one for the result toast in showResult. Both are indexed directly by selectedOption, so
     * each needs eight entries.
     */
    public static final int[] pluralIds = {
        R.plurals.pluralnone, R.plurals.pluralsize, R.plurals.pluralindex,
        R.plurals.pluralhash, R.plurals.pluralrand, R.plurals.pluralhash,
        R.plurals.pluralchecked, R.plurals.pluralall
    };
    public static final int[] pluralIdsAlt = {
        R.plurals.pluralnone2, R.plurals.pluralsize2, R.plurals.pluralindex2,
        R.plurals.pluralhash2, R.plurals.pluralsize2, R.plurals.pluralhash2,
        R.plurals.pluralchecked2, R.plurals.pluralall
    };
    public static final int[] primaryTypes = {3, 3, 3, 3, 6, 6, 13, 16};
    public static final int[] secondaryTypes = {1, 1, 1, 1, 4, 4, 11, 14};
    /**
     * stringIds formats the result toast when extraCount is 0. stringIdsAlt is used otherwise and
     * takes extraCount as a second argument.
     */
    public static final int[] stringIds = {
        R.string.msghashes, R.string.msghashes, R.string.msghashes, R.string.msghashes,
        R.string.msgchecks, R.string.msgchecks, R.string.msgcheck, R.string.msgcopyabb
    };
    public static final int[] stringIdsAlt = {
        R.string.msghashes2, R.string.msghashes2, R.string.msghashes2, R.string.msghashes2,
        R.string.msgchecks2, R.string.msgchecks2, R.string.msgcheck2, R.string.msgcopyabb2
    };
    public static final int[] altTypes = {2, 2, 2, 2, 5, 5, 12, 15};
    /**
     * Column 3 of the query row, cut to 128 characters plus an ellipsis. It appears in the summary
     * only when otherTypeId is not 0.
     */
    public static String noteText = "";
    /**
     * Secondary availability of each page. flagEnabled adds 0x100 to the query flags.
     */
    public static boolean flagEnabled = false;
    public static boolean otherFlagEnabled = false;
    /**
     * totalCount and extraCount feed the result toast and are both zeroed before each count query.
     */
    public static int totalCount = 0;
    public static int extraCount = 0;
    /**
     * shownCount is the count the summary displays: storedCount (query column 0) for options 3 and
     * 5, savedCount (column 1) otherwise.
     */
    public static int shownCount = 0;
    public static int savedCount = 0;
    public static int storedCount = 0;

    /**
     * Per-mode selection state. -1 makes the next onStart rerun the count query, which then sets
     * it to 0, while 1 and 2 show the details panel.
     */
    public static int selection19 = -1;
    public static int selection20 = -1;
    public static int selection21 = -1;
    public static int selection22 = -1;

    /**
     * Receives codes 7 to 10 from onStart, one for each mode from 19 to 22, when the query finds
     * nothing to show.
     */
    public static final FileCache messageHandler = new FileCache(4);

    public final AbstractPagerActivity host;
    /**
     * otherDb must be a MemDatabase, because onStart and confirmAndSave cast it to run their
     * queries.
     */
    public AbstractDatabase currentDb;
    public AbstractDatabase otherDb;
    public final TextView messageView;
    public final LinearLayout detailsLayout;
    public final TextView summaryView;
    public final TextView filterView;
    public final RadioGroup optionGroup;
    public final RadioButton radioOption0;
    public final RadioButton radioOption1;
    public final RadioButton radioOption2;
    public final RadioButton radioOption3;
    public final RadioButton radioOption4;
    public final RadioButton radioOption6;
    public final RadioButton radioOption7;
    /**
     * Chooses the title, visible options, texts and static selection field. A value outside 19 to
     * 22 gets the hash-show title and reads selection19 through getSelection.
     */
    public final int mode;

    public PracticeDialog(AbstractPagerActivity host, int i) {
        super(host);
        this.host = host;
        // Together with the empty onBackPressed, this keeps the dialog open until code dismisses
        // it.
        setCanceledOnTouchOutside(false);
        this.mode = i;

        int titleId;
        if (i == 19) {
            dialog19 = this;
            titleId = R.string.locbookmenuhashsave;
        } else if (i == 20) {
            dialog20 = this;
            titleId = R.string.locbookmenuhashshow;
        } else if (i == 21) {
            dialog21 = this;
            titleId = R.string.locbookmenustoresave;
        } else if (i == 22) {
            dialog22 = this;
            titleId = R.string.locbookmenustoreshow;
        } else {
            titleId = R.string.locbookmenuhashshow;
        }
        setTitle(titleId);

        LayoutInflater inflater = LayoutInflater.from(host);
        View view1 = inflater.inflate(R.layout.essentialtoolsdialog3, null);
        setView(view1);
        LinearLayout linearLayout = (LinearLayout) view1.findViewById(R.id.LinearLayout01);
        this.detailsLayout = (LinearLayout) view1.findViewById(R.id.linearLayout1);
        this.messageView = (TextView) view1.findViewById(R.id.TextView01);
        this.summaryView = (TextView) view1.findViewById(R.id.textrecent2);
        this.filterView = (TextView) view1.findViewById(R.id.textnotescaption);

        this.optionGroup = (RadioGroup) view1.findViewById(R.id.RadioGroup01);
        optionGroup.setOnCheckedChangeListener(this);
        this.radioOption0 = (RadioButton) view1.findViewById(R.id.RadioButton07);
        this.radioOption1 = (RadioButton) view1.findViewById(R.id.RadioButton06);
        this.radioOption2 = (RadioButton) view1.findViewById(R.id.checkBox2);
        this.radioOption3 = (RadioButton) view1.findViewById(R.id.RadioButton03);
        this.radioOption4 = (RadioButton) view1.findViewById(R.id.RadioButton08);
        this.radioOption6 = (RadioButton) view1.findViewById(R.id.RadioButton02);
        this.radioOption7 = (RadioButton) view1.findViewById(R.id.RadioButton05);

        // -2 and -1 are the negative and positive buttons, and onCreate replaces both of these
        // listeners.
        setButton(-2, host.getString(android.R.string.cancel), new DismissClickListener(2));
        setButton(-1, host.getString(android.R.string.ok), new DismissClickListener(3));
    }

    @Override
    public final void onBackPressed() {
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // AlertDialog creates its buttons during onCreate, so getButton returns them only after
        // super.onCreate. Setting the button's own click listener bypasses the dialog's default
        // handling, which would dismiss it, and leaves the decision to PanelClickListener (1 for
        // OK, 0 for cancel).
        getButton(-1).setOnClickListener(new PanelClickListener(this, 1));
        getButton(-2).setOnClickListener(new PanelClickListener(this, 0));
    }

    /**
     * Putting this mode's selection back to -1 makes the next onStart run the count query again
     * instead of reusing the cached counts.
     */
    public final void resetAndDismiss() {
        int i = mode;
        if (i == 19) {
            selection19 = -1;
        } else if (i == 20) {
            selection20 = -1;
        } else if (i == 21) {
            selection21 = -1;
        } else if (i == 22) {
            selection22 = -1;
        }
        dismiss();
    }

    /**
     * Fills the database, type id and availability flag for both sides. In modes 21 and 22 the
     * other side mirrors the current one, so both file names match and sameDb in onStart is true.
     */
    public final void loadDatabases() {
        ItemListFragment page;
        ItemListFragment otherPage;
        AbstractPagerActivity host = this.host;

        // The visible page counts as current when the pager's visible and current indexes agree;
        // otherwise the next page does, and the remaining page becomes the other side.
        if (host.getVisibleIndex() == host.getCurrentIndex()) {
            page = host.getVisiblePage();
            otherPage = host.getNextPage();
        } else {
            page = host.getNextPage();
            otherPage = host.getVisiblePage();
        }
        currentTypeId = page.parentId;
        currentDb = AbstractPagerActivity.selectDatabase(page.pagePosition);
        flagEnabled = AbstractPagerActivity.isSecondaryAvailable(page.pagePosition);

        if (mode == 19 || mode == 20) {
            otherDb = AbstractPagerActivity.selectDatabase(otherPage.pagePosition);
            otherTypeId = otherPage.parentId;
            otherFlagEnabled = AbstractPagerActivity.isSecondaryAvailable(otherPage.pagePosition);
        } else {
            otherDb = currentDb;
            otherTypeId = currentTypeId;
            otherFlagEnabled = flagEnabled;
        }
    }

    /**
     * Returns this mode's static selection, and any other mode reads selection19.
     */
    public final int getSelection() {
        int i = mode;
        if (i == 19) {
            return selection19;
        }
        if (i == 20) {
            return selection20;
        }
        if (i == 21) {
            return selection21;
        }
        if (i == 22) {
            return selection22;
        }
        return selection19;
    }

    /**
     * selectedOption must be between 0 and 7 here, because showResult indexes the option arrays
     * with it on a success result.
     */
    public final void onConfirm(IntPair2 result) {
        showResult(result);
        if (pendingAction != null && pendingAction.thread == null) {
            pendingAction = null;
        }
        resetAndDismiss();
        host.checkPendingStatus();
        host.applyToPages(Integer.MAX_VALUE);
    }

    /**
     * For options 1 to 5 an import job is queued first, while options 0, 6 and 7 behave exactly
     * like onConfirm.
     */
    public final void confirmAndSave(IntPair2 result) {
        if (selectedOption > 0 && selectedOption < 6) {
            MemDatabase otherDb = (MemDatabase) this.otherDb;
            // Uses fixed zero and empty arguments, unlike the per-page command built in onStart.
            RSetCursor cursor = otherDb.queryCursor(otherDb.buildExecCommand(32, "0,0,'','',0,8"));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The open cursor goes to the job, so this method closes it only when it has
                    // no first row.
                    ImportJob job = new ImportJob(currentDb.getFileName(), cursor, this.otherDb.getFileName());
                    DataUtils.defaults.enqueue(new DatabaseTask(), job, true, -1);
                } else {
                    cursor.close();
                }
            }
        }
        showResult(result);
        if (pendingAction != null && pendingAction.thread == null) {
            pendingAction = null;
        }
        resetAndDismiss();
        host.checkPendingStatus();
        host.applyToPages(Integer.MAX_VALUE);
    }

    /**
     * Format arguments are totalCount then shownCount, and onStart builds the same text inline for
     * selection 1.
     */
    public final void updateMessage() {
        int msgId;
        if (mode == 19) {
            msgId = R.string.noteshashsavemsg;
        } else if (mode == 20) {
            msgId = R.string.noteshashshowmsg;
        } else if (mode == 21) {
            msgId = R.string.noteshashsavemsg2;
        } else if (mode == 22) {
            msgId = R.string.noteshashshowmsg2;
        } else {
            msgId = -1;
        }
        Object[] args = {totalCount, shownCount};
        String text = host.getString(msgId, args);
        messageView.setText(text);
    }

    /**
     * A result.first of 0 or 1 counts as success and produces the count toast. Any other value
     * shows the string resource in result.second, where -1 stands for the generic denied message.
     */
    public final void showResult(IntPair2 result) {
        final int second = result.second;
        int detail = result.first;
        AbstractPagerActivity host = this.host;
        if (detail == 1 || detail == 0) {
            Resources resources = host.getResources();
            int option = selectedOption;
            int plural = pluralIdsAlt[option];
            // totalCount both chooses the plural form and fills it, so a totalCount of 3 with
            // option 2 formats pluralIdsAlt[2] for quantity 3.
            String quantity = resources.getQuantityString(plural, totalCount, totalCount);
            if (extraCount == 0) {
                int stringId = stringIds[option];
                String msg = host.getString(stringId, quantity);
                AppUtils.showToastAndLog(host, msg);
            } else {
                int stringId = stringIdsAlt[option];
                String msg = host.getString(stringId, quantity, extraCount);
                String result2;
                // Only option 0 appends the save-all sentence, and only when extraCount is
                // nonzero.
                if (option == 0) {
                    result2 = host.getString(R.string.msgsaveall);
                    result2 = msg + result2;
                } else {
                    result2 = msg;
                }
                AppUtils.showToastAndLog(host, result2);
            }
            final int index;
            // Options 0 to 5 map to event ids 774 to 779 (774 plus the option), and options 6 and
            // 7 log no event.
            if (option == 0) {
                index = 774;
            } else if (option == 1) {
                index = 775;
            } else if (option == 2) {
                index = 776;
            } else if (option == 3) {
                index = 777;
            } else if (option == 4) {
                index = 778;
            } else if (option == 5) {
                index = 779;
            } else {
                index = -1;
            }
            if (index >= 0) {
                ViewUtils.getInstance();
                ViewUtils.loadConfig().trackEvent(index);
            }
        } else {
            int id = second;
            if (id == -1) {
                id = R.string.msgoperationdenied;
            }
            String msg = host.getString(id);
            AppUtils.showToastAndLog(host, msg);
        }
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The guard passes only while the previous selectedOption belongs to this mode: -1 to 3
        // for 19, 4 or 5 for 20, 6 for 21 and 7 for 22. The id == checkedId test applies to mode
        // 19 alone.
        int id = radioGroup.getCheckedRadioButtonId();
        int mode = this.mode;
        // Only react when the current option belongs to this dialog's mode
        if (!(id == checkedId && mode == 19 && selectedOption < 4)
                && !(mode == 20 && (selectedOption == 4 || selectedOption == 5))
                && !(mode == 21 && selectedOption == 6)
                && !(mode == 22 && selectedOption == 7)) {
            return;
        }
        // No button maps to option 5, so 5 is reached only through onStart's remapping. A
        // checkedId of -1 leaves selectedOption unchanged.
        if (checkedId == R.id.RadioButton07) {
            selectedOption = 0;
        } else if (checkedId == R.id.RadioButton06) {
            selectedOption = 1;
        } else if (checkedId == R.id.checkBox2) {
            selectedOption = 2;
        } else if (checkedId == R.id.RadioButton03) {
            selectedOption = 3;
        } else if (checkedId == R.id.RadioButton08) {
            selectedOption = 4;
        } else if (checkedId == R.id.RadioButton02) {
            selectedOption = 6;
        } else if (checkedId == R.id.RadioButton05) {
            selectedOption = 7;
        }

        // A value still at -1 means no known button was checked and no earlier option exists.
        if (selectedOption < 0) {
            return;
        }

        // For example, a query row with 12 in column 0 and 30 in column 1 makes option 3 show 12
        // and option 1 show 30.
        boolean useAlt = selectedOption == 3 || selectedOption == 5;
        shownCount = useAlt ? storedCount : savedCount;

        // A missing side triggers a fresh load, because the summary below reads both file names.
        if (otherDb == null || currentDb == null) {
            loadDatabases();
        }

        String abbr1 = "";
        if (mode == 19) {
            abbr1 = host.getString(R.string.msghashtagabb);
        } else if (mode == 20) {
            abbr1 = host.getString(R.string.msghashtagabbcount);
        } else if (mode == 21) {
            abbr1 = host.getString(R.string.msgstoretagabb);
        } else if (mode == 22) {
            abbr1 = host.getString(R.string.msgstoretagabbcount);
        }

        AbstractPagerActivity host = this.host;
        Resources resources = host.getResources();
        int pluralId = pluralIds[selectedOption];
        String plural1 = resources.getQuantityString(pluralId, shownCount, shownCount);

        // Build the summary message
        String summaryText;
        // Modes 21 and 22 point both sides at the same database, so one file name suffices.
        if (mode == 22 || mode == 21) {
            // Both modes: abbreviation + single db path
            String part1 = host.getString(R.string.msgstoretag, plural1, otherDb.getFileName());
            summaryText = abbr1 + part1;
        } else {
            String part1 = host.getString(R.string.msgsavetags, plural1, currentDb.getFileName(), otherDb.getFileName());
            String intermediate = abbr1 + part1;

            // An otherTypeId of 0 replaces the note excerpt with the no-notes text.
            if (otherTypeId != 0) {
                String notesSuffix = host.getString(R.string.msgnotesopt, noteText);
                summaryText = intermediate + notesSuffix;
            } else {
                String noNotes = host.getString(R.string.msgnonotes);
                summaryText = intermediate + noNotes;
            }
        }
        this.summaryView.setText(summaryText);
    }

    @Override
    public final void onStart() {
        // Query and reset work run only while this mode's selection is -1. Later starts only
        // refresh the visible buttons, the option and the details panel.
        if (getSelection() == -1) {
            if (mode == 19) {
                selection19 = 0;
            } else if (mode == 20) {
                selection20 = 0;
            } else if (mode == 21) {
                selection21 = 0;
            } else if (mode == 22) {
                selection22 = 0;
                // Mode 22 labels the filter with the spinner's current item in parentheses, or
                // just the parentheses when nothing is selected.
                StringBuilder sb = new StringBuilder("(");
                Candidate selectedItem = (Candidate) host.modeSpinner.getSelectedItem();
                String tabLabel = selectedItem != null ? selectedItem.text : "";
                filterView.setText(sb.append(tabLabel).append(")").toString());
                filterView.setVisibility(View.VISIBLE);
            }

            loadDatabases();

            // Build the query flags
            int queryFlags = 0;
            // For example, flagEnabled true and filterMode 2 give 0x100 | 0x7F | 0x400 = 0x57F,
            // while neither gives just 0x7F.
            if (flagEnabled) queryFlags = 0x100;
            queryFlags |= 0x7F;
            if (AbstractPagerActivity.filterMode == 2) {
                queryFlags |= 0x400;
            }

            totalCount = 0;
            extraCount = 0;
            shownCount = 0;

            // The two %s placeholders go with the current and other file names passed to
            // formatCommandWithArgs.
            String formatStr = currentTypeId + "," + otherTypeId + ",%s,%s,0," + queryFlags;
            MemDatabase database = (MemDatabase) otherDb;
            String queryCmd = database.formatCommandWithArgs(32, formatStr,
                    currentDb.getFileName(),
                    otherDb.getFileName());
            currentDb.getFileName();
            otherDb.getFileName();

            // The row read below holds the stored count in column 0, the saved count in column 1
            // and the note text in column 3. A returned cursor is closed in every case.
            RSetCursor cursor = database.queryCursor(queryCmd);
            if (cursor != null) {
                if (cursor.rset.fieldCount > 0) {
                    cursor.moveToFirst();
                    storedCount = cursor.getInt(0);
                    shownCount = cursor.getInt(1);
                    savedCount = shownCount;
                    noteText = cursor.getString(3);
                    // A note longer than 128 characters becomes its first 128 plus three dots, at
                    // most 131 characters.
                    if (noteText.length() > 128) {
                        noteText = noteText.substring(0, 128) + "...";
                    }
                }
                cursor.close();
            }

            // Rebuilds the summary from the new counts using whichever button is checked now,
            // before the option is remapped below.
            onCheckedChanged(optionGroup, optionGroup.getCheckedRadioButtonId());

            // With nothing to show the dialog stays open. It only toasts and posts code 7, 8, 9 or
            // 10 for modes 19 to 22.
            if (shownCount == 0) {
                String msg = host.getString(R.string.msgnoexportednotes);
                AppUtils.showToastAndLog(host, msg);
                int mode = this.mode;
                int msgCode = 7;
                if (mode == 19) msgCode = 7;
                else if (mode == 20) msgCode = 8;
                else if (mode == 21) msgCode = 9;
                else if (mode == 22) msgCode = 10;
                Handler handler = messageHandler;
                handler.sendMessage(handler.obtainMessage(msgCode));
            }
        }

        // Runs on every start, so both databases must already be loaded, either just above or by
        // an earlier start.
        boolean sameDb = otherDb.getFileName().equals(currentDb.getFileName());

        // Buttons by mode are options 0 to 3 for 19 (0 only when both sides share a file, 3 only
        // under filterMode 2), 4 for 20, 6 for 21 and 7 for 22.
        radioOption0.setVisibility(mode == 19 && sameDb ? View.VISIBLE : View.GONE);
        radioOption1.setVisibility(mode == 19 ? View.VISIBLE : View.GONE);
        radioOption2.setVisibility(mode == 19 ? View.VISIBLE : View.GONE);
        radioOption3.setVisibility(mode == 19 && AbstractPagerActivity.filterMode == 2 ? View.VISIBLE : View.GONE);
        radioOption4.setVisibility(mode == 20 ? View.VISIBLE : View.GONE);
        radioOption6.setVisibility(mode == 21 ? View.VISIBLE : View.GONE);
        radioOption7.setVisibility(mode == 22 ? View.VISIBLE : View.GONE);

        // Moves an option left by another mode into mode 19's set. Option 5 becomes 3 under
        // filterMode 2 and 0 otherwise, and 0 becomes 1 when the files differ because button 0 is
        // hidden.
        if (mode == 19) {
            if (selectedOption == -1 || selectedOption == 4 || selectedOption == 6 || selectedOption == 7) {
                selectedOption = 0;
            } else if (selectedOption == 5 && AbstractPagerActivity.filterMode == 2) {
                selectedOption = 3;
            } else if (selectedOption == 5) {
                selectedOption = 0;
            }
            if (selectedOption == 0 && !sameDb) {
                selectedOption = 1;
            }
        } else if (mode == 20) {
            // Mode 20 turns options 0 to 2, 6 and 7 into 4, and turns 3 into 5 under filterMode 2
            // or 4 otherwise; 4 and 5 are kept.
            if (selectedOption == -1 || selectedOption == 0 || selectedOption == 1 ||
                    selectedOption == 2 || selectedOption == 6 || selectedOption == 7) {
                selectedOption = 4;
            } else if (selectedOption == 3 && AbstractPagerActivity.filterMode == 2) {
                selectedOption = 5;
            } else if (selectedOption == 3) {
                selectedOption = 4;
            }
        } else if (mode == 21) {
            selectedOption = 6;
        } else if (mode == 22) {
            selectedOption = 7;
        }

        // Checking a different button fires onCheckedChanged, which rebuilds the summary for the
        // remapped option. Option 5 has no button, so no check is made for it.
        if (selectedOption == 0) {
            optionGroup.check(R.id.RadioButton07);
        } else if (selectedOption == 1) {
            optionGroup.check(R.id.RadioButton06);
        } else if (selectedOption == 2) {
            optionGroup.check(R.id.checkBox2);
        } else if (selectedOption == 3) {
            optionGroup.check(R.id.RadioButton03);
        } else if (selectedOption == 4) {
            optionGroup.check(R.id.RadioButton08);
        } else if (selectedOption == 6) {
            optionGroup.check(R.id.RadioButton02);
        } else if (selectedOption == 7) {
            optionGroup.check(R.id.RadioButton05);
        }

        // Selection 1 shows the per-mode count text and 2 the no-parsing text, both with
        // totalCount and shownCount. Any other value, including the 0 set on a first start, hides
        // the panel.
        if (getSelection() == 1) {
            detailsLayout.setVisibility(View.VISIBLE);
            String text = host.getString(
                mode == 19 ? R.string.noteshashsavemsg :
                mode == 20 ? R.string.noteshashshowmsg :
                mode == 21 ? R.string.noteshashsavemsg2 :
                mode == 22 ? R.string.noteshashshowmsg2 : -1,
                totalCount, shownCount
            );
            messageView.setText(text);
        } else if (getSelection() == 2) {
            detailsLayout.setVisibility(View.VISIBLE);
            String msg = host.getString(R.string.msgnoparsingneeded, totalCount, shownCount);
            messageView.setText(msg);
        } else {
            detailsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onStop() {
    }

    /**
     * Returning true reports the search key as handled without starting any search.
     */
    @Override
    public final boolean onSearchRequested() {
        return true;
    }
}
