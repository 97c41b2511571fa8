/*
 * Handles clicks for a list page fragment, and the action code fixed at construction picks the
 * behaviour. Action 0 treats the view as a checkbox. It writes a command built from the fragment's
 * parent id to the page's database, then refreshes the fragment and, in one display mode, the
 * pager's current page. Action 1 asks the pager activity to start a note for the parent id. Any
 * other code clears and reloads the fragment's page when it has a parent.
 */
package com.talnerel;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final ItemListFragment owner;

    public ActionClickListener(ItemListFragment itemListFragment, int n) {
        this.action = n;
        this.owner = itemListFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                CompoundButton button = (CheckBox) view;
                ItemListFragment owner = this.owner;
                // The page's secondary availability and the checkbox state together pick the last
                // number of the command. Checked gives 6 or 4 and unchecked gives 3 or 1, taking
                // the first of each pair when secondary is available. For parentId 12, checked and
                // no secondary, the text is "12,-1,4".
                boolean secondary = AbstractPagerActivity.isSecondaryAvailable(owner.pagePosition);
                AbstractDatabase abstractDatabase = AbstractPagerActivity.selectDatabase(owner.pagePosition);
                if (button.isChecked()) {
                    String command = new StringBuilder("").append(owner.parentId).append(",-1,").append(secondary ? 6 : 4).toString();
                    // The cast needs the selected database to be a MemDatabase; any other type
                    // throws ClassCastException.
                    MemDatabase database = (MemDatabase) abstractDatabase;
                    database.exec(database.buildExecCommand(7, command));
                } else {
                    String command = new StringBuilder("").append(owner.parentId).append(",-1,").append(secondary ? 3 : 1).toString();
                    MemDatabase database = (MemDatabase) abstractDatabase;
                    database.exec(database.buildExecCommand(7, command));
                }
                owner.refreshCheckedItem(false, false);
                // The pager's current page is also refreshed only in display mode 2, with the
                // static viewMode2 below 2 and no active column. A page whose listView is still
                // null is skipped.
                if (owner.displayMode == 2 && AbstractPagerActivity.viewMode2 < 2 && owner.activeColumn == -1) {
                    ItemListFragment currentPage = ((AbstractPagerActivity) owner.getActivity()).getCurrentPage();
                    if (currentPage.listView != null) {
                        currentPage.updateToggleText();
                        currentPage.updateSummary();
                    }
                }
                return;
            }
            case 1: {
                ItemListFragment owner = this.owner;
                ((AbstractPagerActivity) owner.getActivity()).startComplexNote(owner.pagePosition, 4, owner.parentId);
                return;
            }
            default: {
                ItemListFragment owner = this.owner;
                // A parentId of -1 makes this click do nothing.
                if (owner.parentId != -1) {
                    AbstractPagerActivity activity = (AbstractPagerActivity) owner.getActivity();
                    activity.clearPage(owner.pagePosition);
                    activity.refreshPager();
                    activity.reloadPage(owner.pagePosition);
                }
                return;
            }
        }
    }
}
