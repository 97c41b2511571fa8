/*
 * Handles a dialog button click for the pager activity, with the branch chosen by mode. Mode 0
 * opens the book selected in sortSpinner as the current database. Mode 1 opens it as the second
 * book and repositions the next page. Mode 2 lets the dialog close only once a book is open. Mode
 * 3 checks the entered text with cachedState and picks the follow-up dialog or link. Any other
 * mode links the current page using an optional typed level. All branches read the activity's
 * shared titleInput, sortSpinner and static AbstractPagerActivity state.
 */
package com.talnerel;

import android.app.Dialog;
import android.view.View;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;

import dbcore.Checksum;

import java.util.ArrayList;
import app.base.AppUtils;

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
                // An empty spinner means there is no book to pick, so a toast is shown and dialog
                // 4 opens instead.
                if (activity.sortSpinner.getCount() == 0) {
                    AppUtils.showToastAndLog(activity, activity.getString(2131820592));
                    activity.showDialog(4);
                } else {
                    int position = activity.sortSpinner.getSelectedItemPosition();
                    String name = ((Group) activity.sortSpinner.getItemAtPosition(position)).name;
                    // If the selected book is already the current one with a live handle, the
                    // dialog just closes without reopening it. Otherwise the dialog stays open
                    // when openDatabase fails.
                    if (AbstractPagerActivity.currentDb.getFileName().equals(name) && AbstractPagerActivity.currentDb.handle != 0L) {
                        dialog.dismiss();
                    } else if (activity.openDatabase(name, activity.titleInput.getText().toString(), true)) {
                        dialog.dismiss();
                    }
                }
                // Cleared on every path of mode 0, including a failed open, so the typed text is
                // never kept.
                activity.titleInput.setText("");
                return;
            case 1:
                {
                    int position = activity.sortSpinner.getSelectedItemPosition();
                    Group item = (Group) activity.sortSpinner.getItemAtPosition(position);
                    String name;
                    // With no selected item, name stays null and nothing else runs; the dialog
                    // stays open and titleInput is not cleared.
                    if (item != null) {
                        name = item.name;
                    } else {
                        name = null;
                    }
                    if (name != null) {
                        boolean proceed;
                        if (AbstractPagerActivity.currentDb.getFileName().equals(name)) {
                            // Comparing with the current book itself shows it on both sides.
                            opened = AbstractPagerActivity.currentDb;
                            proceed = AbstractPagerActivity.secondaryDatabase != null;
                            if (proceed) {
                                // As the second book it holds a reference of its own, which the
                                // next change of the second book or leaving two books gives back.
                                opened.refCount++;
                            }
                        } else {
                            AbstractDatabase compare = AbstractPagerActivity.secondaryDatabase;
                            // If the book is already open as the second book with a live handle,
                            // nothing is switched and the dialog simply closes.
                            if (compare != null && compare.getFileName().equals(name) && AbstractPagerActivity.secondaryDatabase.handle != 0L) {
                                proceed = false;
                            } else {
                                String password = activity.titleInput.getText().toString();
                                // The final argument is true only for a non-empty password. Code 0
                                // looks up the opened book, -14 shows an error toast with that
                                // code, and any other code shows a generic toast, leaving opened
                                // null.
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
                                } else if (AbstractPagerActivity.filterMode > 0) {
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
                            // The book is switched in before its file name is saved under key 45
                            // and the next page is repositioned.
                            SavedPosition.switchDatabase(opened);
                            SettingsStore.setString(45, opened.getFileName());
                            ItemListFragment list = activity.getNextPage();
                            // The selection is reset to -1 so that the recomputed page decides it.
                            list.selectedPosition = -1;
                            int viewMode = AbstractPagerActivity.viewMode2;
                            // For viewMode above 1 the distance is the length of the saved page
                            // list when autoAdvance is set, and 0 otherwise. viewMode 3 with page 1
                            // counts altPageList instead.
                            if (viewMode > 1) {
                                int listMode = list.pagePosition;
                                ArrayList entries = SavedPosition.pageList;
                                if (viewMode == 3 && listMode == 1) {
                                    entries = SavedPosition.altPageList;
                                }
                                list.homeDistance = entries != null && AbstractPagerActivity.autoAdvance ? entries.size() : 0;
                            }
                            // Page and firstVisible both depend on homeDistance, so they must be
                            // computed after it is set.
                            int page = SavedPosition.getPageId(list.pagePosition, list.homeDistance, (AbstractPagerActivity) list.getActivity());
                            int firstVisible = SavedPosition.takePendingPageId(list.pagePosition, list.homeDistance, (AbstractPagerActivity) list.getActivity());
                            list.setParentState(page, -1, false);
                            list.refreshSelection(firstVisible, false, true);
                            // If the list still has no adapter after refreshSelection, the whole
                            // activity refreshes instead.
                            if (list.listView.getAdapter() == null) {
                                ((AbstractPagerActivity) list.getActivity()).refreshSelection();
                            }
                            dialog.dismiss();
                        } else {
                            // The dialog closes whether or not a book was switched in.
                            dialog.dismiss();
                        }
                        activity.titleInput.setText("");
                    }
                    return;
                }
            case 2:
                if (activity.sortSpinner.getCount() == 0) {
                    AppUtils.showToastAndLog(activity, activity.getString(2131820592));
                    activity.finish();
                } else if (AbstractPagerActivity.currentDb.handle == 0L) {
                    AppUtils.showToastAndLog(activity, activity.getString(2131820691));
                } else {
                    dialog.dismiss();
                }
                return;
            case 3:
                {
                    // validate returns 0 on success. On -14, dialog 16 and the typed text are kept
                    // so the user can retry. Any other error removes dialog 16 and clears the
                    // text.
                    int code = AbstractPagerActivity.cachedState.validate(activity.titleInput.getText().toString());
                    if (code != 0) {
                        AppUtils.showErrorToast(activity, null, code);
                        if (code != -14) {
                            activity.removeDialog(16);
                            activity.titleInput.setText("");
                        }
                    } else {
                        activity.titleInput.setText("");
                        activity.removeDialog(16);
                        boolean sameDatabase = AbstractPagerActivity.currentDb.getFileName().equals(AbstractPagerActivity.cachedState.name);
                        // loadCounters runs in every case except option 0 with the same database.
                        if (AbstractPagerActivity.cachedState.option != 0 || !sameDatabase) {
                            AbstractPagerActivity.loadCounters();
                        }
                        // With option 0, the same database is linked at once. A different database
                        // with a non-zero counter asks first through dialog 17, and one with a
                        // zero counter is linked directly. A non-zero option shows dialog 15.
                        if (AbstractPagerActivity.cachedState.option == 0) {
                            if (sameDatabase) {
                                activity.getCurrentPage().linkContact(0, 0, AbstractPagerActivity.currentDb);
                            } else if (AbstractPagerActivity.counter != 0) {
                                activity.showDialog(17);
                            } else {
                                activity.getCurrentPage().linkContact(0, 0, AbstractPagerActivity.currentDb);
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
                    // The level defaults to cachedState.option. When appendCheck is ticked, the
                    // typed number replaces it only if it is not negative, for example "7" gives 7
                    // while "-3" keeps the option. Text that is not a number shows a toast and the
                    // dialog stays open.
                    int level = AbstractPagerActivity.cachedState.option;
                    boolean valid = false;
                    if (activity.appendCheck.isChecked()) {
                        try {
                            int parsed = Integer.parseInt(activity.noteInput.getText().toString());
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
                        ItemListFragment fragment = activity.getCurrentPage();
                        // The database is chosen from the current page's pagePosition. A ticked
                        // fileCheck passes 1 as the second argument, and 0 otherwise.
                        AbstractDatabase database = AbstractPagerActivity.selectDatabase(activity.getCurrentPage().pagePosition);
                        fragment.linkContact(level, activity.fileCheck.isChecked() ? 1 : 0, database);
                        dialog.dismiss();
                    } else {
                        AppUtils.showToastAndLog(activity, activity.getString(2131821761));
                    }
                    return;
                }
        }
    }
}
