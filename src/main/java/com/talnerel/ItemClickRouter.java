/*
 * Routes a list or dropdown row click to one of several screens, picked by kind. target is cast to
 * the class that kind expects, so a mismatched pair fails with ClassCastException. Most kinds pass
 * the clicked position or row id straight to the target. Kinds 2 and 7 share a two-step pattern: a
 * first click selects a row, and a second click on the already checked row of the active page
 * descends one level and selects the first row of the new list. Kind 10 and every unlisted kind
 * reproduce the click handling of a spinner dropdown and of a material auto-complete popup.
 */
package com.talnerel;

import android.view.View;
import android.widget.AdapterView;

import com.talnerel.light.ComplexNoteActivityLight;

public final class ItemClickRouter implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public ItemClickRouter(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (kind) {
            case 0:
                ComplexNoteActivityLight complexNoteActivityLight = (ComplexNoteActivityLight) target;
                // Without a database no command runs and the drawer closes. With one, every row id
                // except 13 runs its command and returns with the drawer still open, while id 13
                // runs the command and then closes the drawer.
                if (complexNoteActivityLight.database != null) {
                    if (j != 13) {
                        complexNoteActivityLight.handleMenuCommand(j);
                        return;
                    }
                    complexNoteActivityLight.handleMenuCommand(j);
                }
                complexNoteActivityLight.drawerLayout.closeDrawer(complexNoteActivityLight.noteList);
                return;
            case 1:
                FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) target;
                // The name passed on is read from the adapter record at the clicked position.
                fileBrowserFragment.onItemSelected(i, ((ItemRecord) fileBrowserFragment.listView.getAdapter().getItem(i)).name);
                return;
            case 2:
                CaptionItemView captionItemView = (CaptionItemView) target;
                String str = ((ItemRecord) captionItemView.listView.getAdapter().getItem(i)).name;
                DirAndFileActivity dirAndFileActivity = (DirAndFileActivity) captionItemView.getActivity();
                // A second click counts only when i equals the checked row and this page is the
                // active one: page 0 when DirAndFileActivity.forward is set, page 1 otherwise. Any
                // other click falls through to onItemSelected below.
                if (i == captionItemView.checkedPosition && (DirAndFileActivity.forward ? captionItemView.position == 0 : captionItemView.position == 1)) {
                    Prefs.SelectionState selectionState = null;
                    // Only entries carrying the directory flag are opened
                    if ((((ItemRecord) captionItemView.listView.getItemAtPosition(i)).kind & captionItemView.dirFlag) != 0) {
                        // homeDistance is raised before anything else, so TextStack records the
                        // directory name at the new depth. For example, going from depth 2 to 3
                        // appends the name at 3.
                        captionItemView.homeDistance++;
                        captionItemView.navigateTo(str, false);
                        TextStack.append(captionItemView.homeDistance, str);
                        // After navigation, the first row of the activity's current page, if there
                        // is one, is wrapped in a SelectionState(26, false). Otherwise
                        // applySelection receives null.
                        AdapterView adapterView3 = dirAndFileActivity.getCurrentPage().listView;
                        if (adapterView3 != null) {
                            ItemRecord itemRecord = (ItemRecord) adapterView3.getItemAtPosition(0);
                            if (itemRecord != null) {
                                selectionState = new Prefs.SelectionState(26, false);
                                selectionState.data = itemRecord;
                            }
                        }
                        dirAndFileActivity.applySelection(selectionState);
                        captionItemView.bottomBar.setVisibility(View.VISIBLE);
                        captionItemView.captionView.setVisibility(View.VISIBLE);
                        return;
                    }
                    // A second click on a row without the directory flag does nothing.
                    return;
                }
                captionItemView.onItemSelected(i, str);
                return;
            case 3:
                ItemFragment reminderDateFragment = (ItemFragment) target;
                // The row is also checked and scrolled to, and invalidateViews redraws every row
                // so the check mark moves.
                reminderDateFragment.applyType((Candidate) reminderDateFragment.m_lv.getItemAtPosition(i));
                reminderDateFragment.m_lv.setItemChecked(i, true);
                reminderDateFragment.m_lv.setSelection(i);
                reminderDateFragment.m_lv.invalidateViews();
                return;
            case 4:
                ItemFunctionsActivity itemFunctionsActivity = (ItemFunctionsActivity) target;
                // Every row is redrawn before showItemText takes the clicked position.
                itemFunctionsActivity.listView.invalidateViews();
                itemFunctionsActivity.showItemText(i);
                return;
            // The row id, not the position, names the menu action.
            case 5:
                ((AbstractPagerActivity) target).handleMenuAction(j);
                return;
            // Kinds 6, 8 and 9 pass the row id cast to int, which keeps only its low 32 bits.
            case 6:
                ((ItemListFragment) target).selectItem(i, (int) j);
                return;
            case 7:
                int i2 = (int) j;
                CounterFragment counterFragment = (CounterFragment) target;
                AbstractPagerActivity abstractPagerActivity = (AbstractPagerActivity) counterFragment.getActivity();
                // This is the same second-click test as kind 2, with
                // AbstractPagerActivity.editingLocked choosing between page 0 and page 1.
                if (i == counterFragment.lastCheckedPosition && (AbstractPagerActivity.editingLocked ? counterFragment.pagePosition == 0 : counterFragment.pagePosition == 1)) {
                    ListItem listItem = (ListItem) counterFragment.listView.getItemAtPosition(i);
                    counterFragment.homeDistance++;
                    // The origin becomes the clicked row's id and type, then SavedPosition records
                    // the page, the raised depth and that id. For example, depth 0 becomes 1 and
                    // the id is stored under 1.
                    counterFragment.setOrigin(i2, listItem.type, false);
                    SavedPosition.appendPage(counterFragment.pagePosition, counterFragment.homeDistance, i2);
                    AdapterView adapterView4 = abstractPagerActivity.getCurrentPage().listView;
                    ItemSelection noteRequest = null;
                    if (adapterView4 != null) {
                        ListItem listItem2 = (ListItem) adapterView4.getItemAtPosition(0);
                        if (listItem2 != null) {
                            noteRequest = new ItemSelection();
                            noteRequest.item = listItem2;
                            noteRequest.position = 0;
                        }
                    }
                    // displayNote gets the current page's first row at position 0, or null when
                    // that list or row is missing. The footer and label are shown afterwards.
                    abstractPagerActivity.displayNote(noteRequest);
                    counterFragment.footerLayout.setVisibility(View.VISIBLE);
                    counterFragment.labelView.setVisibility(View.VISIBLE);
                    return;
                }
                counterFragment.selectItem(i, i2);
                return;
            case 8:
                ((CalendarFragment) target).setCheckedPosition(i, (int) j);
                return;
            case 9:
                ((SearchResultsFragment) target).selectItemAt(i, (int) j);
                return;
            case 10:
                // AppCompatSpinner's DropdownPopup is private: its public base class stands for it, its spinner is the anchor.
                androidx.appcompat.widget.ListPopupWindow dropdownPopup = (androidx.appcompat.widget.ListPopupWindow) target;
                AdapterView adapterView5 = (AdapterView) dropdownPopup.getAnchorView();
                // The spinner's own selection is set first. performItemClick runs only when the
                // spinner has a listener, and it uses the row id from the popup's adapter.
                adapterView5.setSelection(i);
                if (adapterView5.getOnItemClickListener() != null) {
                    adapterView5.performItemClick(view, i, dropdownPopup.getListView().getAdapter().getItemId(i));
                }
                dropdownPopup.dismiss();
                return;
            default:
                // The popup of a MaterialAutoCompleteTextView is private: the view's own drop-down calls stand for it.
                com.google.android.material.textfield.MaterialAutoCompleteTextView dropdownView = (com.google.android.material.textfield.MaterialAutoCompleteTextView) target;
                Object item;
                // A negative position means no row was clicked. The popup's list selection is used
                // while the popup is showing; otherwise there is no item.
                if (i < 0) {
                    int selection = dropdownView.getListSelection();
                    item = !dropdownView.isPopupShowing() || selection < 0 ? null : dropdownView.getAdapter().getItem(selection);
                } else {
                    item = dropdownView.getAdapter().getItem(i);
                }
                // Passing false as the filter flag puts the text in the field without starting a
                // new filter pass. A null item empties the field.
                dropdownView.setText(item == null ? "" : item.toString(), false);
                AdapterView.OnItemClickListener onItemClickListener = dropdownView.getOnItemClickListener();
                boolean showing = dropdownView.isPopupShowing();
                if (onItemClickListener != null) {
                    // Without a clicked view or position, report the popup's current selection
                    if (view == null || i < 0) {
                        // The selected row's view of the private popup list has no public getter: none is passed.
                        view = null;
                        // Example: a hidden popup gives position -1 and id Long.MIN_VALUE, which
                        // is AdapterView.INVALID_ROW_ID. A showing popup with selection 3 gives
                        // position 3 and that row's adapter id.
                        i = !showing ? -1 : dropdownView.getListSelection();
                        j = i < 0 ? Long.MIN_VALUE : dropdownView.getAdapter().getItemId(i);
                    }
                    // The listener always receives null as its AdapterView, and the popup is
                    // closed afterwards.
                    onItemClickListener.onItemClick(null, view, i, j);
                }
                dropdownView.dismissDropDown();
                return;
        }
    }
}
