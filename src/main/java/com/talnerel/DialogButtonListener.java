package com.talnerel;

import android.app.Dialog;
import android.view.View;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;

import dbcore.Checksum;
import items.DatabaseItem;

import java.util.ArrayList;
import app.base.AppUtils;

/**
 * Handles the buttons of several dialogs, and mode selects which one. Every branch returns, and
 * the dialog stays open unless it is dismissed explicitly.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final AbstractPagerActivity activity;
    public final Dialog dialog;
    public final int mode;

    public DialogButtonListener(AbstractPagerActivity activity, Dialog dialog, int i) {
        this.mode = i;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        AbstractDatabase opened = null;
        Dialog dialog = this.dialog;
        AbstractPagerActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                if (activity.databaseSpinner.getCount() == 0) {
                    AppUtils.showToastAndLog(activity, activity.getString(2131820592));
                    activity.showDialog(4);
                } else {
                    int position = activity.databaseSpinner.getSelectedItemPosition();
                    String name = ((DatabaseItem) activity.databaseSpinner.getItemAtPosition(position)).name;
                    // If the selected database is already current with a nonzero handle, the
                    // dialog only closes. Otherwise it closes only if opening with the typed
                    // password succeeds.
                    if (AbstractPagerActivity.currentDb.getFileName().equals(name) && AbstractPagerActivity.currentDb.handle != 0L) {
                        dialog.dismiss();
                    } else if (activity.openDatabase(name, activity.passwordField.getText().toString(), true)) {
                        dialog.dismiss();
                    }
                }
                // The password is cleared on every mode 0 outcome, including an empty list.
                activity.passwordField.setText("");
                return;
            case 1:
                {
                    int position = activity.databaseSpinner.getSelectedItemPosition();
                    DatabaseItem item = (DatabaseItem) activity.databaseSpinner.getItemAtPosition(position);
                    String name;
                    if (item != null) {
                        name = item.name;
                    } else {
                        name = null;
                    }
                    if (name != null) {
                        boolean proceed;
                        if (AbstractPagerActivity.currentDb.getFileName().equals(name)) {
                            proceed = AbstractPagerActivity.compareDatabase != null;
                        } else {
                            AbstractDatabase compare = AbstractPagerActivity.compareDatabase;
                            // If the compare database is already open under this name, the dialog
                            // closes without reopening it.
                            if (compare != null && compare.getFileName().equals(name) && AbstractPagerActivity.compareDatabase.handle != 0L) {
                                proceed = false;
                            } else {
                                String password = activity.passwordField.getText().toString();
                                // The last argument is true only for a non-empty password.
                                int code = Checksum.openSetup(SettingsStore.dbPath, name, password, password != null && password.length() > 0);
                                if (code == 0) {
                                    opened = Checksum.findOpenDatabase(name);
                                } else if (code == -14) {
                                    AppUtils.showErrorToast(activity, null, code);
                                } else {
                                    AppUtils.showToastAndLog(activity, activity.getString(2131820756));
                                }
                                if (opened == null) {
                                    proceed = false;
                                } else if (AbstractPagerActivity.accessLevel > 0) {
                                    MemDatabase database = (MemDatabase) opened;
                                    if (database.getFlags(false) != 6) {
                                        database.closeHandle(false);
                                        AppUtils.showToastAndLog(activity, activity.getString(2131821324, name) + activity.getString(2131821297));
                                        proceed = false;
                                    } else {
                                        proceed = true;
                                    }
                                } else {
                                    proceed = true;
                                }
                            }
                        }
                        if (proceed) {
                            EntryCache.setDatabase(opened);
                            SettingsStore.setString(45, opened.getFileName());
                            EntryListFragment list = activity.getListFragment();
                            list.selectedPosition = -1;
                            int viewMode = AbstractPagerActivity.viewMode;
                            // For viewMode above 1 the offset jumps to the end of the entries when
                            // scrollToEnd is set, and to 0 otherwise. viewMode 3 with listMode 1
                            // counts filteredEntries instead.
                            if (viewMode > 1) {
                                int listMode = list.listMode;
                                ArrayList entries = EntryCache.entries;
                                if (viewMode == 3 && listMode == 1) {
                                    entries = EntryCache.filteredEntries;
                                }
                                list.listOffset = entries != null && AbstractPagerActivity.scrollToEnd ? entries.size() : 0;
                            }
                            // Page and firstVisible both depend on listOffset, so they must be
                            // computed after it is set.
                            int page = EntryCache.pageFor(list.listMode, list.listOffset, (AbstractPagerActivity) list.getActivity());
                            list.firstVisible = EntryCache.indexFor(list.listMode, list.listOffset, (AbstractPagerActivity) list.getActivity());
                            list.showPage(page, false, true);
                            if (list.listView.getAdapter() == null) {
                                ((AbstractPagerActivity) list.getActivity()).refreshList();
                            }
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                        // Reached only when a name was selected. An empty selection leaves the
                        // password and dialog as they are.
                        activity.passwordField.setText("");
                    }
                    return;
                }
            case 2:
                if (activity.databaseSpinner.getCount() == 0) {
                    AppUtils.showToastAndLog(activity, activity.getString(2131820592));
                    // With no databases this dialog cannot be satisfied, so the activity finishes.
                    activity.finish();
                } else if (AbstractPagerActivity.currentDb.handle == 0L) {
                    // The dialog stays open while the current database has a zero handle.
                    AppUtils.showToastAndLog(activity, activity.getString(2131820691));
                } else {
                    dialog.dismiss();
                }
                return;
            case 3:
                {
                    int code = AbstractPagerActivity.unlockRequest.verify(activity.passwordField.getText().toString());
                    if (code != 0) {
                        AppUtils.showErrorToast(activity, null, code);
                        // On -14, dialog 16 and the typed password are kept so the user can try
                        // again. Any other error removes both.
                        if (code != -14) {
                            activity.removeDialog(16);
                            activity.passwordField.setText("");
                        }
                    } else {
                        activity.passwordField.setText("");
                        activity.removeDialog(16);
                        boolean sameDatabase = AbstractPagerActivity.currentDb.getFileName().equals(AbstractPagerActivity.unlockRequest.databaseName);
                        // The session is kept only for a level 0 unlock of the database that is
                        // already current.
                        if (AbstractPagerActivity.unlockRequest.level != 0 || !sameDatabase) {
                            AbstractPagerActivity.resetSession();
                        }
                        if (AbstractPagerActivity.unlockRequest.level == 0) {
                            if (sameDatabase) {
                                activity.getActiveFragment().reopen(0, 0, AbstractPagerActivity.currentDb);
                            } else if (AbstractPagerActivity.switchPrompt != 0) {
                                activity.showDialog(17);
                            } else {
                                activity.getActiveFragment().reopen(0, 0, AbstractPagerActivity.currentDb);
                            }
                        } else {
                            activity.showDialog(15);
                        }
                        dialog.dismiss();
                    }
                    return;
                }
            default:
                {
                    int level = AbstractPagerActivity.unlockRequest.level;
                    boolean valid = false;
                    // With the limit box checked, the text must parse as an int. A negative value
                    // is accepted but keeps the requested level. Empty or non-numeric text shows a
                    // toast and leaves the dialog open.
                    if (activity.limitCheckBox.isChecked()) {
                        try {
                            int parsed = Integer.parseInt(activity.limitField.getText().toString());
                            if (parsed >= 0) {
                                level = parsed;
                            }
                            valid = true;
                        } catch (Exception e) {
                            // an unparsable value is reported below
                        }
                    } else {
                        valid = true;
                    }
                    if (valid) {
                        EntryListFragment fragment = activity.getActiveFragment();
                        AbstractDatabase database = AbstractPagerActivity.selectDatabase(activity.getActiveFragment().listMode);
                        fragment.reopen(level, activity.readOnlyCheckBox.isChecked() ? 1 : 0, database);
                        dialog.dismiss();
                    } else {
                        AppUtils.showToastAndLog(activity, activity.getString(2131821761));
                    }
                    return;
                }
        }
    }
}
