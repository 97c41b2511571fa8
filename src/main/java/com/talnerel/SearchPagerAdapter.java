package com.talnerel;

/**
 * The search screen's pages: 0 the item before the opened one, 1 the results, 2 the opened item
 * (the editor in edit mode, else shown as it is, an attachment by its thumbnail) and 3 the item
 * after it. pageCount is 3 while there is no item after it.
 */
public final class SearchPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public final SearchActivity activity;
    public int pageCount = 4;

    public SearchPagerAdapter(SearchActivity activity, androidx.fragment.app.FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return pageCount;
    }

    /**
     * Pages must implement PositionProvider. A page at or beyond pageCount is dropped (-2,
     * POSITION_NONE); the others stay (-1, POSITION_UNCHANGED).
     */
    @Override
    public final int getItemPosition(Object object) {
        int position = ((PositionProvider) object).getPosition();
        return position >= pageCount ? -2 : -1;
    }

    /**
     * Each page takes 1/layoutMode of the width: two pages side by side in landscape.
     */
    @Override
    public final float getPageWidth(int position) {
        return 1.0F / activity.layoutMode;
    }

    @Override
    public final androidx.fragment.app.Fragment getItem(int position) {
        if (position == 1) {
            return new SearchResultsFragment();
        }
        NoteFragment fragment = position == 2 && SearchActivity.searchMode != 0 ? new NoteEditFragment() : new NoteFragment();
        fragment.remPosition = position;
        return fragment;
    }
}
