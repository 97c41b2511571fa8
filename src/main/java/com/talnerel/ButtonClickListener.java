/*
 * Handles clicks for a CounterFragment in one of two modes fixed at construction. Mode 0 moves the
 * fragment one level closer to home in SavedPosition's page records and refreshes its list, footer
 * and label. Any other mode only updates the activity and opens dialog 18. Both paths first pass
 * the fragment's page position to the host AbstractPagerActivity and end by calling its
 * refreshSelection and applyToPages.
 */
package com.talnerel;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final CounterFragment fragment;

    public ButtonClickListener(CounterFragment counterfragment, int mode) {
        this.mode = mode;
        this.fragment = counterfragment;
    }

    @Override
    public final void onClick(View view) {
        // CounterFragment wires mode 0 to the footer and mode 1 to the action button; any value
        // other than 0 takes the default branch.
        switch (mode) {
            case 0:
                {
                    CounterFragment counterfragment = fragment;
                    AbstractPagerActivity activity = (AbstractPagerActivity) counterfragment.getActivity();
                    activity.onPageSelected2(counterfragment.pagePosition);
                    int homeDistance = counterfragment.homeDistance;
                    // At homeDistance 0 nothing is popped and only the activity updates below run.
                    // From 2 the new depth is 1, so the footer and label stay visible (8 is
                    // View.GONE, 0 is View.VISIBLE). From 1 the depth becomes 0 and both are
                    // hidden, except that a positive displayMode keeps the footer.
                    if (homeDistance > 0) {
                        int i = counterfragment.homeDistance = homeDistance - 1;
                        counterfragment.parentId = SavedPosition.getPageId(counterfragment.pagePosition, i, null);
                        // The pending id is taken before appendPage and truncatePages change the
                        // records, and it is the position handed to refreshSelection.
                        int pending = SavedPosition.takePendingPageId(counterfragment.pagePosition, counterfragment.homeDistance, null);
                        SavedPosition.appendPage(counterfragment.pagePosition, counterfragment.homeDistance, counterfragment.parentId);
                        SavedPosition.truncatePages(counterfragment.pagePosition, counterfragment.homeDistance, pending);
                        counterfragment.refreshSelection(pending, false, true);
                        counterfragment.footerLayout.setVisibility(
                                counterfragment.homeDistance <= 0 && counterfragment.displayMode <= 0 ? 8 : 0);
                        counterfragment.labelView.setVisibility(counterfragment.homeDistance <= 0 ? 8 : 0);
                    }
                    activity.refreshSelection();
                    activity.applyToPages(counterfragment.pagePosition);
                    return;
                }
            default:
                {
                    CounterFragment counterfragment = fragment;
                    AbstractPagerActivity activity = (AbstractPagerActivity) counterfragment.getActivity();
                    activity.onPageSelected2(counterfragment.pagePosition);
                    activity.refreshSelection();
                    activity.applyToPages(counterfragment.pagePosition);
                    counterfragment.getActivity().showDialog(18);
                    return;
                }
        }
    }
}
