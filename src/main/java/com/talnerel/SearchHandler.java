/*
 * A Handler for SearchActivity whose behaviour depends on kind. Kind 0 handles message 2 by
 * opening the item checked in the results list on pager page 1, together with its section's file
 * path and, for timed notes, a position. Other kinds handle message 2 or 5 by running the search
 * again with the current query and page number. Any other message goes only to the base handler.
 */
package com.talnerel;

import android.os.Handler;
import android.os.Message;

public final class SearchHandler extends Handler {
    public final SearchActivity activity;
    public final int kind;

    public SearchHandler(SearchActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (this.kind) {
            case 0:
                super.handleMessage(msg);
                // Nothing opens unless the list exists, an item is checked and an adapter is set.
                if (msg.what == 2) {
                    SearchResultsFragment srf = (SearchResultsFragment) this.activity.pagerAdapter.instantiateItem(this.activity.pager, 1);
                    if (srf.resultsList != null) {
                        int pos = srf.resultsList.getCheckedItemPosition();
                        if (pos != -1 && srf.resultsList.getAdapter() != null) {
                            ListItem listItem = (ListItem) srf.resultsList.getAdapter().getItem(pos);
                            if (listItem != null) {
                                ItemListAdapter itemListAdapter = (ItemListAdapter) srf.resultsList.getAdapter();
                                // The checked position is mapped through the adapter's itemIndices
                                // to the cached sections. The path is null when no section
                                // matches.
                                FileRecord fileRecord = SearchResultsFragment.findSectionAt(pos, itemListAdapter.itemIndices, SearchResultsFragment.cachedSections);
                                String dbRelative = fileRecord != null ? fileRecord.path : null;
                                // Only items of type -2, which are TimedNote, carry a position;
                                // all others pass -1.
                                int i = listItem.type == -2 ? ((TimedNote) listItem).position : -1;
                                ((SearchActivity) srf.getActivity()).openDocument(dbRelative, listItem.id, i);
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                super.handleMessage(msg);
                int i2 = msg.what;
                if (i2 == 2 || i2 == 5) {
                    SearchActivity searchActivity = this.activity;
                    ((SearchResultsFragment) searchActivity.pagerAdapter.instantiateItem(searchActivity.pager, 1)).search(SearchActivity.query, searchActivity.computePageNumber(), msg.what, null);
                    return;
                }
                return;
        }
    }
}
