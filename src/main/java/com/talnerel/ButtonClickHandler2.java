/*
 * Handles button clicks for a pager activity, choosing the work by an integer action code fixed at
 * construction. Codes 0 and 3 to 8 open, clear, launch or report through the owner. Code 1 inserts
 * the editor text as a new item. Code 2 saves the editor text into the selected item and may move
 * it to the selected category through database commands, alarm updates and cache records. Any
 * other code opens a view chooser on a link read from a string resource.
 */
package com.talnerel;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.braladex.AbstractDatabase;
import com.talnerel.light.ComplexNoteActivityLight;

import format.SqlFormatter;
import app.base.AppUtils;

public final class ButtonClickHandler2 implements View.OnClickListener {
    /**
     * Branch selector read on each click; it is final, so a handler always runs the same branch.
     */
    public final int action;
    public final AbstractPagerActivity owner;
    
    public ButtonClickHandler2(final AbstractPagerActivity owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        final int action = this.action;
        // Acts only when the selected spinner entry is a non-null Group with a non-null name;
        // otherwise the click does nothing.
        if (action == 8) {
            final AbstractPagerActivity abstractPagerActivity = this.owner;
            final int selectedItemPosition = abstractPagerActivity.sortSpinner.getSelectedItemPosition();
            final Group group = (Group) abstractPagerActivity.sortSpinner.getItemAtPosition(selectedItemPosition);
            
            if ((group != null ? group.name : null) != null) {
                abstractPagerActivity.getClass();
                final DatabaseStatus databaseStatus = new DatabaseStatus(abstractPagerActivity);
                AppUtils.showToastAndLog(abstractPagerActivity, abstractPagerActivity.getString(2131820836));
                abstractPagerActivity.updateHeader(databaseStatus);
            }
        }
        else if (action == 3) {
            final MonitoringEditText editText = this.owner.editor;
            // Clears the change flag along with the text, so the editor reads as unedited.
            editText.hasChanged = false;
            editText.setText("");
        }
        else if (action == 4) {
            final AbstractPagerActivity abstractPagerActivity = this.owner;
            final Intent intent = new Intent(abstractPagerActivity, ItemFunctionsActivity.class);
            // Index is 1 while editing is unlocked and 0 while it is locked; codes 4 and 5 both
            // launch this screen.
            intent.putExtra("Index", !AbstractPagerActivity.editingLocked ? 1 : 0);
            abstractPagerActivity.startActivity(intent);
        }
        else if (action == 5) {
            final AbstractPagerActivity abstractPagerActivity = this.owner;
            final Intent intent = new Intent(abstractPagerActivity, ItemFunctionsActivity.class);
            intent.putExtra("Index", !AbstractPagerActivity.editingLocked ? 1 : 0);
            abstractPagerActivity.startActivity(intent);
        }
        else if (action == 0) {
            // Opening needs display mode 0 together with view mode 0 or 3; for example, display 0
            // with view 2 returns without opening anything.
            if (AbstractPagerActivity.displayMode != 0 || (AbstractPagerActivity.viewMode != 0 && AbstractPagerActivity.viewMode != 3)) {
                return;
            }
            
            this.owner.openCurrentItem();
        }
        else if (action == 7 || action == 6) {
            this.owner.launchExportActivity();
        }
        else if (action != 1 && action != 2) {
            final AbstractPagerActivity activity = this.owner;
            activity.startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", Uri.parse(activity.getString(2131821304))), ""));
        }
        else if (action != 2) {
            if (action == 1) {
                final AbstractPagerActivity abstractPagerActivity = this.owner;
                abstractPagerActivity.getCurrentPage().insertNewItem(abstractPagerActivity.editor.getText().toString());
            }
        }
        else {
            // Code 2 writes the editor text back into the selected item of the current page and,
            // when the chosen category differs from the item's type, moves the item there.
            final AbstractPagerActivity owner = this.owner;
            final ItemListFragment fragment = owner.getCurrentPage();
            final String string = owner.editor.getText().toString();
            final int selectedCategoryId = owner.getSelectedCategoryId();
            
            final ListItem listItem = fragment.getSelectedItem();
            
            boolean b = false;
            // A noteId of -1 means no selection. b records whether a category change went through,
            // and n3 carries the check result, staying 0 when nothing is attempted.
            final int noteId = listItem != null ? listItem.id : -1;
            ListItem listItem2 = null;
            int n3 = 0;
            
            // Edits happen only inside a parent list or in show mode, and only with a selected
            // item; otherwise the page is just refreshed and the editor unlocked.
            if ((fragment.parentId != -1 || fragment.showMode) && noteId != -1) {
                final boolean[] array = { false };
                // Compares the note's stored markup with the old and new text; the one-element
                // flag array is read after the call to pick which command runs.
                final String[] replaceText = SpanLayout.replaceText(ComplexNoteActivityLight.loadNoteMarkup(AbstractPagerActivity.selectDatabase(fragment.pagePosition), listItem.id), listItem.text, string, array);
                final int c = listItem.type;
                
                if (c != selectedCategoryId) {
                    // The new item keeps the old id and both dates but takes the new category, the
                    // adjusted flags and the new text.
                    final long adjustFlags = AbstractPagerActivity.adjustFlags(listItem.flags, selectedCategoryId, c);
                    final long ab = adjustFlags;
                    listItem2 = new ListItem(listItem.id, selectedCategoryId, ab, 0, listItem.date, listItem.date2, string);
                    // n3 drives the rest. A negative value skips everything, 0 or 1 writes to the
                    // database, 3 skips the write and the alarms and later opens the item, and any
                    // other value skips the write but updates the alarms.
                    final int computeCheckResult = AbstractPagerActivity.computeCheckResult(fragment.pagePosition, fragment.getActivity(), listItem.type, listItem2, replaceText);
                    n3 = computeCheckResult;
                    
                    if (computeCheckResult >= 0) {
                        if (n3 < 2) {
                            if (array[0]) {
                                if (replaceText != null) {
                                    // A fixed prefix, then id, type, adjusted flags and date, then
                                    // a %s slot for the replacement text.
                                    String param = "0xFFF00000," + listItem2.id + "," + listItem2.type + "," + ab + "," + listItem2.date + ",%s";
                                    
                                    // A missing first replacement is filled with the new text and
                                    // keeps one slot; otherwise a second %s is appended for
                                    // replaceText[1].
                                    if (replaceText[0] == null) {
                                        replaceText[0] = listItem2.text;
                                    }
                                    else {
                                        param = SqlFormatter.concat(param, ",%s");
                                    }
                                    
                                    final int pagePosition = fragment.pagePosition;
                                    final String s = replaceText[0];
                                    final String s2 = replaceText[1];
                                    final androidx.fragment.app.FragmentActivity s3 = fragment.getActivity();
                                    
                                    final int executeOp = AbstractPagerActivity.executeOrReport(AbstractPagerActivity.selectDatabase(pagePosition), 6, param, s, s2, s3);
                                    // A failed command only turns a result of 0 into -1; for
                                    // example, with n3 == 1 the failure leaves it at 1, and the
                                    // alarms are still updated.
                                    if (-1 == executeOp) {
                                        if (n3 == 0) {
                                            n3 = -1;
                                        }
                                    }
                                    else {
                                        AbstractPagerActivity.pushCacheRecord(AbstractPagerActivity.selectDatabase(fragment.pagePosition), listItem.id, listItem.text, listItem.date2);
                                    }
                                }
                                else {
                                    // The flag reported a markup change but no replacement came
                                    // back, so the move is treated as failed.
                                    n3 = -1;
                                }
                            }
                            else {
                                final AbstractDatabase selectDatabase = AbstractPagerActivity.selectDatabase(fragment.pagePosition);
                                // Without a markup change, only the id, the new category and the
                                // adjusted flags are sent, under command 55.
                                final String param2 = listItem.id + "," + selectedCategoryId + "," + ab;
                                if (-1 == AbstractPagerActivity.executeOrReport(selectDatabase, 55, param2, null, null, fragment.getActivity()) && n3 == 0) {
                                    n3 = -1;
                                }
                            }
                        }

                        // Alarms follow the item into its new category, and b set here is passed
                        // to updatePages; a negative result instead refreshes with the old type.
                        if (n3 >= 0) {
                            if (n3 != 3) {
                                final AbstractDatabase selectDatabase2 = AbstractPagerActivity.selectDatabase(fragment.pagePosition);
                                final int c2 = listItem.type;
                                final int b2 = selectedCategoryId;
                                MWMAlarmService.updateCategoryAlarms(c2, b2, selectDatabase2);
                                MWMListenerService.checkAlarmTransition(AbstractPagerActivity.selectDatabase(fragment.pagePosition), c2, b2, noteId);
                                ((AbstractPagerActivity)fragment.getActivity()).refreshIfEditing(selectedCategoryId);
                                b = true;
                            }
                        }
                        else {
                            ((AbstractPagerActivity)fragment.getActivity()).refreshIfEditing(listItem.type);
                        }
                        
                        // The confirmation toast appears only for result 0.
                        if (n3 == 0) {
                            AppUtils.showToastAndLog(fragment.getActivity(), fragment.getString(2131820975));
                        }
                    }
                }
                else {
                    // Same category: no check or move is done. The link command runs only when the
                    // markup changed and replacement text exists, and a true result caches the old
                    // text.
                    final boolean a = array[0];
                    b = false;
                    n3 = 0;
                    if (a && replaceText != null && ItemListFragment.runLinkCommand(AbstractPagerActivity.selectDatabase(fragment.pagePosition), fragment.getActivity(), string, noteId, selectedCategoryId, replaceText)) {
                        AbstractPagerActivity.pushCacheRecord(AbstractPagerActivity.selectDatabase(fragment.pagePosition), listItem.id, listItem.text, listItem.date2);
                    }
                }
            }
            
            // Result 3 opens the item screen for the moved copy under its old type, skipping the
            // refresh and unlock. Every other path, including having no selection, refreshes the
            // pages with b and unlocks the editor.
            if (n3 == 3) {
                final AbstractPagerActivity owner2 = (AbstractPagerActivity)fragment.getActivity();
                final Intent itemIntent = AbstractPagerActivity.buildItemIntent(owner2, AbstractPagerActivity.selectDatabase(fragment.pagePosition).getFileName(), -2147483646, listItem2, listItem.type);
                owner2.startActivity(itemIntent);
            }
            else {
                ((AbstractPagerActivity)fragment.getActivity()).updatePages(0, b);
                ((AbstractPagerActivity)fragment.getActivity()).unlockEditor();
            }
        }
    }
}
