/*
 * Handles clicks on the activity's dialogs, with kind choosing the action: exporting, opening a
 * document picker, creating or renaming a database file, confirming, linking a contact or
 * inserting an item. Each branch works only through the stored activity and its static current
 * database, so the handler keeps no state besides kind and activity. Creating and renaming share
 * one file-name validation, and a nonzero result code from either goes to AppUtils.showErrorToast
 * along with any validation message.
 */
package com.talnerel;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.base.AppUtils;
import checksum.Checksum;
import app.viewutils.ViewUtils;
import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;

public final class DialogClickHandler2 implements DialogInterface.OnClickListener {
    /**
     * Chooses the branch taken in onClick.
     */
    public final int kind;
    public final AbstractPagerActivity activity;

    /**
     * The byte argument is not used.
     */
    public DialogClickHandler2(AbstractPagerActivity activity, int kind, byte b) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Builds a kind-6 handler, whose click does nothing; the int argument is not used.
     */
    public DialogClickHandler2(AbstractPagerActivity activity, int b) {
        super();
        this.kind = 6;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AbstractPagerActivity act = this.activity;
        switch (this.kind) {
            case 0 -> {
                AppUtils.showToastAndLog(act, act.getString(2131820926));
            }
            case 1 -> {
                act.exportDatabase(true, false);
            }
            case 2 -> {
                // Below API 30 this branch does nothing.
                int version = Build.VERSION.SDK_INT;
                if (version >= 30) {
                    // Let the user pick one openable document of any type, with read and write
                    // grants, starting from the location in the INITIAL_URI extra. The pick comes
                    // back to the activity under request code 25.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2FMWM");
                    intent.setData(uri);
                    intent.putExtra("android.provider.extra.INITIAL_URI", uri);
                    intent.setType("*/*");
                    act.startActivityForResult(intent, 25);
                }
            }
            case 3 -> {
                MemDatabase memDb = (MemDatabase) AbstractPagerActivity.currentDb;
                // If the current database reports a total other than 0 and -53, dialog 25 is
                // shown; otherwise the export runs directly with (true, true).
                int nAttach = memDb.getTotalBytes();
                if (nAttach != 0 && nAttach != -53) {
                    act.showDialog(25);
                } else {
                    act.exportDatabase(true, true);
                }
            }
            case 4 -> {
                // An error from validateFileName takes priority and gives -102. Otherwise an empty
                // name gives -6, and a valid name starts at -101 before taking the create result.
                String fileName = act.fileNameEdit.getText().toString().trim();
                boolean hasError = (fileName.length() == 0);
                int resultCode;
                String errMsg = AbstractPagerActivity.validateFileName(fileName);
                if (errMsg != null) {
                    hasError = true;
                    resultCode = -102;
                } else {
                    resultCode = hasError ? -6 : -101;
                }
                if (!hasError) {
                    int res = -68;
                    String fileSep = Checksum.compute(fileName);
                    // The result stays -68 when Checksum.compute returns null. Otherwise
                    // openAndApply creates the file, and any nonzero result is shown as the error
                    // code.
                    if (fileSep != null) res = MemDatabase.openAndApply(SettingsStore.dbPath, SettingsStore.getDbDirectory(), fileName, "mwn", null);
                    if (res == 0) {
                        // Seed the new file's settings: key 10 gets the locale's first day of the
                        // week, key 4 gets "1" and int key 6 gets 1. The file is closed again
                        // afterwards.
                        AbstractDatabase db = SettingsStore.openDatabase(fileName);
                        if (db != null) {
                            SettingsStore.putString(db, 10, Integer.toString(java.util.Calendar.getInstance().getFirstDayOfWeek()), false);
                            SettingsStore.putString(db, 4, Integer.toString(1), false);
                            SettingsStore.putInt(6, 1, db);
                            ((MemDatabase) db).closeHandle(false);
                        }
                        // With the new file created, allowNewEntry is cleared and the spinner
                        // moves to the new name.
                        AbstractPagerActivity.allowNewEntry = false;
                        act.refreshSpinnerSelection(fileName);
                    }
                    resultCode = res;
                }
                if (resultCode != 0) {
                    AppUtils.showErrorToast(act, errMsg, resultCode);
                }
            }
            case 5 -> {
                // With no database left in the spinner the activity closes; otherwise only the
                // dialog does. From the drawer the book dialog (1) and its spinner may not exist yet.
                if (act.sortSpinner != null && act.sortSpinner.getCount() == 0) act.finish();
                else dialog.dismiss();
            }
            case 6 -> {
            }
            case 7 -> {
                String msg, title = act.currentTitle;
                // The message names the title followed directly by "data.db", so a title "Work"
                // gives "Workdata.db".
                msg = String.format(act.getString(2131820604), title + "data.db");
                act.showConfirmDialog(msg, -1, 0);
            }
            case 8 -> {
                // The new name goes through the same validation and result codes as creation.
                String newFileName = act.fileNameEdit.getText().toString().trim();
                boolean hasError = (newFileName.length() == 0);
                int resultCode;
                String errMsg = AbstractPagerActivity.validateFileName(newFileName);
                if (errMsg != null) {
                    hasError = true;
                    resultCode = -102;
                } else {
                    resultCode = hasError ? -6 : -101;
                }
                if (!hasError) {
                    int res = -68;
                    String newTitle = act.titleInput.getText().toString();
                    // When the file being renamed is the open book, its handle is closed before
                    // renameDatabase runs. If deleteOnClose is set, the new title comes from
                    // confirmEdit instead of titleInput.
                    if (act.currentTitle.equals(AbstractPagerActivity.currentDb.getFileName())) {
                        if (AbstractPagerActivity.currentDb.deleteOnClose) {
                            newTitle = act.confirmEdit.getText().toString();
                        }
                        ((MemDatabase) AbstractPagerActivity.currentDb).closeHandle(false);
                    }
                    String fileSep = Checksum.compute(act.currentTitle);
                    if (fileSep != null) {
                        // The result stays -68 when the checksum of the current name is null. A
                        // successful rename also tells the static notifier, when one is set, that
                        // widget data changed.
                        res = MemDatabase.renameDatabase(SettingsStore.dbPath, act.currentTitle, newFileName, newTitle);
                        if (res == 0) {
                            ViewUtils notifier = AbstractDatabase.notifier;
                            if (notifier != null) {
                                notifier.notifyWidgetDataChanged();
                            }
                        }
                    }
                    if (res == 0) {
                        ViewUtils.refreshWidgets(act.currentTitle);
                        if (act.currentTitle.equals(AbstractPagerActivity.currentDb.getFileName())) {
                            // The dialog closes only if the renamed file reopens; titleInput is
                            // cleared either way.
                            if (act.openDatabase(newFileName, newTitle, true)) {
                                dialog.dismiss();
                            }
                            act.titleInput.setText("");
                        }
                        act.refreshSpinnerSelection(act.currentTitle);
                        AppUtils.showToastAndLog(MyContext.getContext(), act.getString(2131820885));
                    }
                    // A refused rename reopens the open book it closed, under its own name.
                    if (res != 0 && act.currentTitle.equals(AbstractPagerActivity.currentDb.getFileName()))
                        act.openDatabase(act.currentTitle, newTitle, true);
                    resultCode = res;
                }
                // confirmEdit is cleared on every path through this branch, whether the rename
                // succeeded or failed.
                act.confirmEdit.setText("");
                if (resultCode != 0) {
                    AppUtils.showErrorToast(act, errMsg, resultCode);
                    // On failure with deleteOnClose set, the card layout is shown again, and in
                    // the two-pane layout the button panel is hidden.
                    if (AbstractPagerActivity.currentDb.deleteOnClose) {
                        act.cardLayout.setVisibility(View.VISIBLE);
                        if (act.hasSecondaryPane) {
                            act.buttonPanel.setVisibility(View.GONE);
                        }
                    }
                }
            }
            case 9 -> {
                act.confirmEdit.setText("");
                dialog.dismiss();
            }
            case 10 -> {
                act.exportDatabase(true, true);
            }
            case 11 -> {
                // The flag is set before showDialog, so dialog 4 can read it when it is built.
                AbstractPagerActivity.sSyncing = true;
                act.showDialog(4);
            }
            case 12 -> {
                act.openHtmlFile("mwm_step_by_step.html", "text/html");
            }
            case 13 -> {
                ItemListFragment page = act.getCurrentPage();
                AbstractDatabase db = AbstractPagerActivity.currentDb;
                // The export checkbox is passed as 1 when checked and 0 otherwise, together with
                // the current database.
                page.linkContact(0, act.exportDataCheck.isChecked() ? 1 : 0, db);
            }
            case 14 -> {
                // The editor is unlocked before the data is cleared and the dialog dismissed.
                act.unlockEditor();
                act.clearAllData();
                dialog.dismiss();
            }
            // Any kind not listed above inserts the editor text as a new item on the current page
            // and then clears the data.
            default -> {
                ItemListFragment page = act.getCurrentPage();
                page.insertNewItem(act.editor.getText().toString());
                act.clearAllData();
            }
        }
    }
}
