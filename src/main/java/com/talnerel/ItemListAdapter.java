/*
 * Lists items from the shared SearchResultsFragment.cachedResults through itemIndices, a list of
 * positions into that cache that also holds header rows. setMode strips the headers left by the
 * previous mode, then, depending on mode and displayMode, sorts the indices and inserts new
 * headers with SearchResultsFragment helpers, keeping the returned row count. getView picks one of
 * three view types per row, reuses the holder kept in a recycled view's tag, and for item rows
 * sets icons from type ranges and flag bits, a text color from the highlight or section color, and
 * title and date lines. Sizes, colors and filter bits come from the host fragment.
 */
package com.talnerel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.base.AppUtils;

public final class ItemListAdapter extends BaseAdapter {
    /**
     * Starts at 0 so that a constructor call with mode 0 returns at once in setMode, leaving the
     * indices unsorted and without headers.
     */
    public int viewMode = 0;
    /**
     * Positions into SearchResultsFragment.cachedResults in display order, header rows included;
     * getItem and getView index this list, not the results.
     */
    public ArrayList itemIndices = null;
    /**
     * Set from insertSectionHeaders when setMode sorts or adds headers; getCount reports the list
     * size instead.
     */
    public int rowCount = 0;
    public int sortMode = 0;
    /**
     * With value 1, setMode adds headers for modes below 7 as well, and sorts for those other than
     * 1.
     */
    public int displayMode = 0;
    public final SearchResultsFragment host;
    public final LayoutInflater inflater;

    public ItemListAdapter(final SearchResultsFragment host, final androidx.fragment.app.FragmentActivity context, final ArrayList itemIndices, int mode, final int rowCount, final int sortMode, final int displayMode) {
        this.host = host;
        this.inflater = LayoutInflater.from(context);
        this.itemIndices = itemIndices;
        this.rowCount = rowCount;
        this.sortMode = sortMode;
        this.displayMode = displayMode;
        // Called last because setMode reads displayMode, the index list and the host's collator.
        setMode(mode);
    }

    public final void setMode(int mode) {
        final int viewMode = this.viewMode;
        final ArrayList<Integer> itemIndices = this.itemIndices;
        // The same mode leaves the list as it is, so switching to the current mode never re-sorts.
        if (viewMode == mode) {
            return;
        }
        // Remove the header rows (id -1, kind 0 or 1) left by the previous mode
        if (viewMode != 0 && viewMode <= 7) {
            // After remove(i) the following entries shift down, so next = i - 1 makes the loop
            // test index i again; e.g. [header, a, header, b] becomes [a, b] in one pass.
            int i = 0;
            while (i < itemIndices.size()) {
                final ListItem listItem = (ListItem)SearchResultsFragment.cachedResults.get(itemIndices.get(i));
                int next = i;
                if (listItem.id == -1) {
                    final int kind = ((ListItem)SearchResultsFragment.cachedResults.get(itemIndices.get(i))).type;
                    if (kind == 1 || kind == 0) {
                        next = i - 1;
                        itemIndices.remove(i);
                    }
                }
                i = next + 1;
            }
        }
        this.viewMode = mode;
        // Below 7, display modes other than 1 return here with headers stripped and order
        // unchanged; display mode 1 with mode 1 only adds headers, and display mode 1 with any
        // other mode falls through to sort.
        if (mode < 7) {
            final int displayMode = this.displayMode;
            if (displayMode != 1 || mode == 1) {
                if (displayMode == 1 && mode == 1) {
                    this.rowCount = SearchResultsFragment.insertSectionHeaders(mode, this.itemIndices, displayMode, this.host.collator, SearchResultsFragment.cachedSections, SearchResultsFragment.cachedResults);
                }
                return;
            }
        }
        int sortKey;
        if (mode >= 7) {
            // Modes 7 and up reuse the sort keys from 1: mode 7 sorts by key 1, mode 8 by key 2.
            sortKey = mode - 6;
        }
        else {
            sortKey = mode;
        }
        SearchResultsFragment.sortIndices(SearchResultsFragment.cachedResults, sortKey, itemIndices, this.host.collator);
        // Headers are inserted into the already sorted list; the helper returns the row count.
        this.rowCount = SearchResultsFragment.insertSectionHeaders(mode, this.itemIndices, this.displayMode, this.host.collator, SearchResultsFragment.cachedSections, SearchResultsFragment.cachedResults);
    }

    @Override
    public final int getCount() {
        ArrayList<Integer> itemIndices;
        // A null list counts as empty, so the list shows no rows.
        if ((itemIndices = this.itemIndices) != null) {
            return itemIndices.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(final int position) {
        final ArrayList list = SearchResultsFragment.cachedResults;
        // Out-of-range positions and a null results cache give null, which getItemId,
        // getItemViewType and getView each handle.
        if (list != null && position >= 0 && position < this.itemIndices.size()) {
            return list.get((Integer)this.itemIndices.get(position));
        }
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        final ListItem listItem = (ListItem)this.getItem(position);
        if (listItem == null) {
            // Long.MIN_VALUE marks a position with no item; header rows report their id of -1.
            return Long.MIN_VALUE;
        }
        return listItem.id;
    }

    @Override
    public final int getItemViewType(final int position) {
        final ListItem listItem = (ListItem)this.getItem(position);
        if (listItem == null) {
            // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle a view for
            // a missing item.
            return -1;
        }
        // Header rows carry id -1; type 0 gets view type 1 and any other type view type 2, e.g. id
        // -1 with type 1 is bound through a TextViewHolder.
        if (listItem.id == -1) {
            if (listItem.type == 0) {
                return 1;
            }
            return 2;
        }
        return 0;
    }

    @Override
    public final View getView(final int position, View viewIfVisible, final ViewGroup viewGroup) {
        final ListItem listItem = (ListItem)this.getItem(position);
        if (listItem == null) {
            // With no item, a recycled view is returned unchanged, or a fresh row is inflated
            // without a holder tag.
            if (viewIfVisible == null) {
                viewIfVisible = this.inflater.inflate(2131492956, null, false);
            }
            return viewIfVisible;
        }
        // Forces full alpha on the item's color, e.g. 0x00AA00 gives 0xFF00AA00.
        final int backgroundColor = listItem.color | 0xFF000000;
        final int dataViewType = this.getItemViewType(position);
        final SearchResultsFragment host = this.host;
        View view;
        RowViewHolder rowViewHolder = null;
        TitleHolder titleHolder = null;
        TextViewHolder textViewHolder = null;
        // A new view is inflated for its view type and gets the matching holder in its tag; the
        // settings made here run once, so a recycled row keeps the sizes and the extra line's
        // visibility it got when it was created.
        if (viewIfVisible == null) {
            if (dataViewType != 0) {
                if (dataViewType != 1) {
                    if (dataViewType != 2) {
                        return viewIfVisible;
                    }
                    view = this.inflater.inflate(2131492892, null, false);
                    textViewHolder = new TextViewHolder();
                    textViewHolder.textView = (TextView)view.findViewById(2131297160);
                    view.setTag(textViewHolder);
                }
                else {
                    view = this.inflater.inflate(2131492939, null, false);
                    titleHolder = new TitleHolder();
                    titleHolder.titleView = (TextView)view.findViewById(2131297160);
                    view.setTag(titleHolder);
                }
            }
            else {
                final View inflate = this.inflater.inflate(2131492956, null, false);
                view = inflate;
                rowViewHolder = new RowViewHolder(this);
                rowViewHolder.thumbnail = (ImageView)inflate.findViewById(2131296662);
                rowViewHolder.checkMark = (ImageView)inflate.findViewById(2131296658);
                rowViewHolder.titleView = (TextView)inflate.findViewById(2131297160);
                rowViewHolder.subtitleView = (TextView)inflate.findViewById(2131296470);
                rowViewHolder.extraView = (TextView)inflate.findViewById(2131296471);
                // The extra line is shown in mode 6 or when bit 0 of filterFlag is set. Its text
                // is filled under the same condition further down.
                if (this.viewMode == 6 || (host.filterFlag & 1) != 0) {
                    rowViewHolder.extraView.setVisibility(View.VISIBLE);
                }
                final ViewGroup.LayoutParams layoutParams = rowViewHolder.thumbnail.getLayoutParams();
                // Square thumbnail of two thirds of itemHeightPx, dividing first: 100 px gives 100
                // / 3 * 2 = 66.
                layoutParams.height = layoutParams.width = host.itemHeightPx / 3 * 2;
                rowViewHolder.thumbnail.setLayoutParams(layoutParams);
                rowViewHolder.thumbnail.setImageDrawable(host.getResources().getDrawable(2131230888));
                if (host.gutterDp != -1) {
                    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so gutterDp is read as
                    // density-independent pixels; -1 keeps the layout sizes.
                    rowViewHolder.titleView.setTextSize(1, (float)host.gutterDp);
                    // Secondary lines use 7/9 of the title size, but not below 11 unless the title is smaller
                    int smallSize = host.gutterDp * 7 / 9;
                    // E.g. gutterDp 18 gives 14, gutterDp 12 gives 9 raised to 11, and gutterDp 10
                    // gives 7 raised to 10.
                    if (smallSize < 11) {
                        if (host.gutterDp > 11) {
                            smallSize = 11;
                        }
                        else {
                            smallSize = host.gutterDp;
                        }
                    }
                    rowViewHolder.subtitleView.setTextSize(1, (float)smallSize);
                    rowViewHolder.extraView.setTextSize(1, (float)smallSize);
                }
                rowViewHolder.iconA = (ImageView)inflate.findViewById(2131296358);
                rowViewHolder.iconB = (ImageView)inflate.findViewById(2131296994);
                rowViewHolder.iconC = (ImageView)inflate.findViewById(2131297207);
                rowViewHolder.iconD = (ImageView)inflate.findViewById(2131297208);
                rowViewHolder.badgeA = (ImageView)inflate.findViewById(2131296487);
                rowViewHolder.badgeB = (ImageView)inflate.findViewById(2131296684);
                rowViewHolder.badgeC = (ImageView)inflate.findViewById(2131296877);
                rowViewHolder.badgeD = (ImageView)inflate.findViewById(2131297237);
                inflate.setTag(rowViewHolder);
            }
        }
        else if (dataViewType != 0) {
            if (dataViewType != 1) {
                if (dataViewType != 2) {
                    return viewIfVisible;
                }
                textViewHolder = (TextViewHolder)viewIfVisible.getTag();
            }
            else {
                titleHolder = (TitleHolder)viewIfVisible.getTag();
            }
            view = viewIfVisible;
        }
        else {
            // ListView only hands back views of the same view type, so the tag holds the holder
            // created for that type.
            rowViewHolder = (RowViewHolder)viewIfVisible.getTag();
            view = viewIfVisible;
        }
        if (dataViewType == 0) {
            // The parent must be a ListView; only its checked position shows the mark, sized to
            // itemHeightPx unless that is -1.
            if (((ListView)viewGroup).getCheckedItemPosition() == position) {
                if (host.itemHeightPx != -1) {
                    final ViewGroup.LayoutParams layoutParams2 = rowViewHolder.checkMark.getLayoutParams();
                    layoutParams2.height = layoutParams2.width = host.itemHeightPx;
                    rowViewHolder.checkMark.setLayoutParams(layoutParams2);
                }
                rowViewHolder.checkMark.setVisibility(View.VISIBLE);
            }
            else {
                rowViewHolder.checkMark.setVisibility(View.GONE);
            }
            // Flag icons, each sized to the host's icon size when one is set
            if ((listItem.flags & 0x80000000L) != 0x0L) {
                if (rowViewHolder.owner.host.itemPaddingPx != -1) {
                    final ViewGroup.LayoutParams layoutParams3 = rowViewHolder.iconA.getLayoutParams();
                    layoutParams3.height = layoutParams3.width = rowViewHolder.owner.host.itemPaddingPx;
                    rowViewHolder.iconA.setLayoutParams(layoutParams3);
                }
                rowViewHolder.iconA.setVisibility(View.VISIBLE);
            }
            else {
                rowViewHolder.iconA.setVisibility(View.GONE);
            }
            // iconB needs type 1 to 5, 10 to 18 or 31 and any of flag bits 0 to 2; e.g. type 12
            // with flags 0x4 shows it, type 19 does not.
            if (((listItem.type > 0 && listItem.type < 6) || (listItem.type > 9 && listItem.type < 19) || listItem.type == 31) && (listItem.flags & 0x7L) != 0x0L) {
                if (rowViewHolder.owner.host.itemPaddingPx != -1) {
                    final ViewGroup.LayoutParams layoutParams4 = rowViewHolder.iconB.getLayoutParams();
                    layoutParams4.height = layoutParams4.width = rowViewHolder.owner.host.itemPaddingPx;
                    rowViewHolder.iconB.setLayoutParams(layoutParams4);
                }
                rowViewHolder.iconB.setVisibility(View.VISIBLE);
            }
            else {
                rowViewHolder.iconB.setVisibility(View.GONE);
            }
            if (listItem.type == 31) {
                // iconD shows only for type 31 with any of bits 0 to 2 and any of bits 28 to 30
                // (0x70000000).
                if ((listItem.flags & 0x7L) != 0x0L && (listItem.flags & 0x70000000L) != 0x0L) {
                    if (rowViewHolder.owner.host.itemPaddingPx != -1) {
                        final ViewGroup.LayoutParams layoutParams5 = rowViewHolder.iconD.getLayoutParams();
                        layoutParams5.height = layoutParams5.width = rowViewHolder.owner.host.itemPaddingPx;
                        rowViewHolder.iconD.setLayoutParams(layoutParams5);
                    }
                    rowViewHolder.iconD.setVisibility(View.VISIBLE);
                }
                else {
                    rowViewHolder.iconD.setVisibility(View.GONE);
                }
            }
            else {
                rowViewHolder.iconD.setVisibility(View.GONE);
            }
            // badgeA needs type 1 to 5 or 10 to 19, which unlike iconB includes 19 and excludes
            // 31, and bit 23 (0x800000).
            if (((listItem.type > 0 && listItem.type < 6) || (listItem.type > 9 && listItem.type <= 19)) && (listItem.flags & 0x800000L) != 0x0L) {
                if (rowViewHolder.owner.host.itemPaddingPx != -1) {
                    final ViewGroup.LayoutParams layoutParams6 = rowViewHolder.badgeA.getLayoutParams();
                    layoutParams6.height = layoutParams6.width = rowViewHolder.owner.host.itemPaddingPx;
                    rowViewHolder.badgeA.setLayoutParams(layoutParams6);
                }
                rowViewHolder.badgeA.setVisibility(View.VISIBLE);
            }
            else {
                rowViewHolder.badgeA.setVisibility(View.GONE);
            }
            // iconC depends on type 29 alone, with no flag test.
            if (listItem.type == 29) {
                if (rowViewHolder.owner.host.itemPaddingPx != -1) {
                    final ViewGroup.LayoutParams layoutParams7 = rowViewHolder.iconC.getLayoutParams();
                    layoutParams7.height = layoutParams7.width = rowViewHolder.owner.host.itemPaddingPx;
                    rowViewHolder.iconC.setLayoutParams(layoutParams7);
                }
                rowViewHolder.iconC.setVisibility(View.VISIBLE);
            }
            else {
                rowViewHolder.iconC.setVisibility(View.GONE);
            }
            // badgeB, badgeC and badgeD need type 100 or above and bit 24 (0x1000000). Bit 26
            // (0x4000000) set shows badgeB under sort mode 0 or 2; bit 26 clear shows badgeC under
            // sort mode 0 or 1, so mode 0 allows either.
            if (listItem.type >= 100 && (listItem.flags & 0x1000000L) != 0x0L && (listItem.flags & 0x4000000L) != 0x0L && (ItemListFragment.getSortMode() == 2 || ItemListFragment.getSortMode() == 0)) {
                if (rowViewHolder.owner.host.itemPaddingPx != -1) {
                    final ViewGroup.LayoutParams layoutParams8 = rowViewHolder.badgeB.getLayoutParams();
                    layoutParams8.height = layoutParams8.width = rowViewHolder.owner.host.itemPaddingPx;
                    rowViewHolder.badgeB.setLayoutParams(layoutParams8);
                }
                rowViewHolder.badgeB.setVisibility(View.VISIBLE);
            }
            else {
                rowViewHolder.badgeB.setVisibility(View.GONE);
            }
            if (listItem.type >= 100 && (listItem.flags & 0x1000000L) != 0x0L && (listItem.flags & 0x4000000L) == 0x0L && (ItemListFragment.getSortMode() == 1 || ItemListFragment.getSortMode() == 0)) {
                if (rowViewHolder.owner.host.itemPaddingPx != -1) {
                    final ViewGroup.LayoutParams layoutParams9 = rowViewHolder.badgeC.getLayoutParams();
                    layoutParams9.height = layoutParams9.width = rowViewHolder.owner.host.itemPaddingPx;
                    rowViewHolder.badgeC.setLayoutParams(layoutParams9);
                }
                rowViewHolder.badgeC.setVisibility(View.VISIBLE);
            }
            else {
                rowViewHolder.badgeC.setVisibility(View.GONE);
            }
            // badgeD also needs bit 25 (0x2000000) and the same sort-mode gate as badgeB or
            // badgeC; e.g. type 120, flags 0x7000000 and sort mode 2 show badgeB and badgeD and
            // hide badgeC.
            if (listItem.type >= 100 && (listItem.flags & 0x1000000L) != 0x0L
                    && (ItemListFragment.getSortMode() == 0
                        || ((listItem.flags & 0x4000000L) != 0x0L && ItemListFragment.getSortMode() == 2)
                        || ((listItem.flags & 0x4000000L) == 0x0L && ItemListFragment.getSortMode() == 1))
                    && (listItem.flags & 0x2000000L) != 0x0L) {
                if (rowViewHolder.owner.host.itemPaddingPx != -1) {
                    final ViewGroup.LayoutParams layoutParams10 = rowViewHolder.badgeD.getLayoutParams();
                    layoutParams10.height = layoutParams10.width = rowViewHolder.owner.host.itemPaddingPx;
                    rowViewHolder.badgeD.setLayoutParams(layoutParams10);
                }
                rowViewHolder.badgeD.setVisibility(View.VISIBLE);
            }
            else {
                rowViewHolder.badgeD.setVisibility(View.GONE);
            }
            int textColor;
            // -1 means no highlight: the color comes from the recordFlags of the section found for
            // this position, or 0 when none is found, and pickOverlayColor then picks the text
            // color against the background.
            if (host.highlightColor == -1) {
                final FileRecord sectionAt = SearchResultsFragment.findSectionAt(position, this.itemIndices, SearchResultsFragment.cachedSections);
                if (sectionAt != null) {
                    textColor = sectionAt.recordFlags;
                }
                else {
                    textColor = 0;
                }
            }
            else {
                textColor = host.highlightColor;
            }
            textColor = AppUtils.pickOverlayColor(backgroundColor, textColor);
            rowViewHolder.titleView.setTextColor(textColor);
            rowViewHolder.subtitleView.setTextColor(textColor);
            rowViewHolder.extraView.setTextColor(textColor);
            final String text = listItem.text;
            String substring;
            // Titles are cut to 256 characters, e.g. a 300-character text shows its first 256;
            // header rows below are not cut.
            if (text.length() > 256) {
                substring = listItem.text.substring(0, 256);
            }
            else {
                substring = text;
            }
            rowViewHolder.titleView.setText(substring);
            // Type -2 items are TimedNote: the subtitle shows sortKey formatted as a size and the
            // thumbnail is shown, while the extra line's text is not set.
            if (listItem.type == -2) {
                rowViewHolder.subtitleView.setText(AppUtils.formatSizeDecimal(host.getContext(), ((TimedNote)listItem).sortKey));
                rowViewHolder.thumbnail.setVisibility(View.VISIBLE);
            }
            else {
                // Long.MIN_VALUE marks a missing date and clears the line instead of formatting
                // it.
                if (listItem.date == Long.MIN_VALUE) {
                    rowViewHolder.subtitleView.setText("");
                }
                else {
                    rowViewHolder.subtitleView.setText(AppUtils.formatDateTimeLocal(host.getActivity(), listItem.date));
                }
                // Same test as the one that made the extra line visible when the row was created.
                if (this.viewMode == 6 || (host.filterFlag & 1) != 0) {
                    if (listItem.date2 == Long.MIN_VALUE) {
                        rowViewHolder.extraView.setText("");
                    }
                    else {
                        rowViewHolder.extraView.setText(AppUtils.formatDateTimeLocal(host.getActivity(), listItem.date2));
                    }
                }
                rowViewHolder.thumbnail.setVisibility(View.GONE);
            }
            // Only item rows get the computed background; header rows keep their inflated one.
            view.setBackgroundColor(backgroundColor);
        }
        else if (dataViewType == 1) {
            titleHolder.titleView.setText(listItem.text);
        }
        else if (dataViewType == 2) {
            textViewHolder.textView.setText(listItem.text);
        }
        return view;
    }

    @Override
    public final int getViewTypeCount() {
        // Must match getItemViewType's values 0 to 2; ListView keeps a separate recycle pool for
        // each type.
        return 3;
    }
}
