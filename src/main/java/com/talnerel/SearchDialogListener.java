/*
 * Handles dialog buttons in SearchActivity. Mode 0 commits and resets straight away. Any other
 * mode first applies the edit built by the note-edit page (pager item 2). Option 1 then calls
 * commitAndReset(true) and stays on the search screen, while any other option calls
 * commitAndReset(false), clears the cached search results and restarts at home.
 */
package com.talnerel;

import android.content.DialogInterface;

public final class SearchDialogListener implements DialogInterface.OnClickListener {
    public final SearchActivity activity;
    public final int mode;
    public final int option;

    public SearchDialogListener(SearchActivity searchActivity, int i, int i2) {
        this.mode = i2;
        this.activity = searchActivity;
        this.option = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                if (this.option == 1) {
                    int i = SearchActivity.searchMode;
                    SearchActivity searchActivity = this.activity;
                    searchActivity.commitAndReset(true);
                } else {
                    int i2 = SearchActivity.searchMode;
                    SearchActivity searchActivity2 = this.activity;
                    searchActivity2.commitAndReset(false);
                    SearchResultsFragment.clearCache();
                    ReminderActivity.restartToHome(this.activity);
                }
                // Mode 0 closes the dialog itself; the other branch leaves the dialog as it is.
                dialog.dismiss();
                return;
            case 1:
            default:
                NoteEditFragment noteEdit = (NoteEditFragment) this.activity.pagerAdapter.instantiateItem(this.activity.pager, 2);
                // The edited item and lastMatch both come from pager item 2. applyEntryEdit always
                // runs before commitAndReset, whichever option is set.
                this.activity.applyEntryEdit(((NoteEditFragment) this.activity.pagerAdapter.instantiateItem(this.activity.pager, 2)).buildEditedItem(), noteEdit.lastMatch);
                if (this.option == 1) {
                    this.activity.commitAndReset(true);
                    return;
                }
                this.activity.commitAndReset(false);
                SearchResultsFragment.clearCache();
                ReminderActivity.restartToHome(this.activity);
                return;
        }
    }
}
