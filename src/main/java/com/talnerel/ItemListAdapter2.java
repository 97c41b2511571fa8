/*
 * Shows an array of ListItem rows in one of six orders and binds each row's title, dates, checkbox
 * and indicator icons. setSortMode builds sort keys from item text, dates or type and stores the
 * sorted original indices in sortedIndices. In mode 0 sortedIndices is null and items are used in
 * their own order. getItem translates display positions for getItemId, positionOfId and getView.
 * getView reads layout, colour and size settings from the owning ItemListFragment and static state
 * on AbstractPagerActivity, and may set the fragment's extraCount.
 */
package com.talnerel;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.braladex.AbstractDatabase;

import sorting.SortComparator;
import androidx.core.widget.CompoundButtonCompat;
import listeners.RowClickListener;
import geo.DisplayTextResult;
import app.base.AppUtils;

import java.util.Arrays;

public final class ItemListAdapter2
extends BaseAdapter
{
    public final LayoutInflater inflater;
    public final ItemListFragment fragment;
    public final ListItem[] items;
    public final float paddingPx;
    public final int displayVariant;

    public int selectedIndex;
    public int sortMode;
    /**
     * Null while sortMode is 0; otherwise it maps each display position to an index in items.
     */
    public int[] sortedIndices;

    public ItemListAdapter2(
        ItemListFragment owner, FragmentActivity activity, ListItem[] list, int initialSortMode, int variant)
    {
        // sortMode starts at 0, so the constructor's setSortMode(0) returns early and leaves
        // sortedIndices null. That is right for the unsorted order.
        selectedIndex = -1;
        sortMode = 0;
        sortedIndices = null;
        fragment = owner;
        inflater = LayoutInflater.from(activity);
        items = list;
        paddingPx = 8.0f * activity.getResources().getDisplayMetrics().density;
        setSortMode(initialSortMode);
        displayVariant = variant;
    }

    /**
     * Searches in display order and returns the display position of the first item with this id.
     * It returns -1 when the id is absent or is -1 itself.
     */
    public final int positionOfId(int id) {
        if (id != -1) {
            for (int i = 0; i < items.length; ++i) {
                ListItem j = (ListItem)getItem(i);
                if (j.id == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Mode 1 sorts by text and mode 2 by a rearranged text key. Modes 3, 4 and 5 sort by date,
     * type and date2. While viewMode is 2 any request becomes mode 0, so the list stays in its own
     * order.
     */
    public final void setSortMode(int mode) {
        boolean forceUnsorted;
        forceUnsorted = (AbstractPagerActivity.viewMode == 2? true: false);

        if (forceUnsorted) {
            mode = 0;
        }
        if (sortMode == mode) {
            return;
        }

        sortMode = mode;
        int i;
        if (sortMode == 0) {
            sortedIndices = null;
        }
        else {
            sortedIndices = new int[items.length];

            NamedSortKey sd0[] = null;
            if ((sortMode == 1) || (sortMode == 2)) {
                sd0 = new NamedSortKey[items.length];
            }

            TimeOrder td0[] = null;
            if ((sortMode != 1) && (sortMode != 2)) {
                td0 = new TimeOrder[items.length];
            }

            for (i = 0; i < items.length; ++ i) {
                if (sortMode == 1) {
                    String itemLabel;
                    itemLabel = items[i].text;
                    sd0[i] = new NamedSortKey(itemLabel, i);
                } else
                if (sortMode == 2) {
                    String label;
                    label = items[i].text;
                    // A label with no space gets an empty key, so all such labels compare equal.
                    String sort_name = "";
                    int sp = label.indexOf(' ');
                    if (sp != -1) {
                        /* key: second word, then first word, then the rest */
                        sort_name = label.substring(sp+1); /* everything after 1st space */
                        int sp2 = sort_name.indexOf(' ');
                        if (sp2 != -1) {
                            // The key joins the second word, the first word and the rest without
                            // separators. For example, "Ann Lee Smith Jr" gives "LeeAnnSmith Jr".
                            // With one space only, as in "Ann Lee", the key is just "Lee".
                            sort_name = sort_name.substring(0, sp2) + label.substring(0, sp) + sort_name.substring(sp2 + 1);
                        }
                    }
                    sd0[i] = new NamedSortKey(sort_name, i);
                } else
                if (sortMode == 3) {
                    td0[i] = new TimeOrder(i, items[i].date);
                } else
                if (sortMode == 4) {
                    td0[i] = new TimeOrder(i, items[i].type);
                } else
                if (sortMode == 5) {
                    td0[i] = new TimeOrder(i, items[i].date2);
                }
            }
            /* Sort keys. */
            if (sd0 != null) {
                Arrays.sort(sd0, new SortComparator(11));
            }
            else {
                // Arrays.sort on objects is stable. The second pass, with comparator 10 for the
                // date modes and 9 otherwise, therefore keeps the order of the first pass among
                // keys it treats as equal.
                Arrays.sort(td0, new SortComparator(9));

                if ((sortMode == 3) || (sortMode == 5)) {
                    Arrays.sort(td0, new SortComparator(10));
                }
                else {
                    Arrays.sort(td0, new SortComparator(9));
                }
            }

            // Name keys hold their source index in order and time keys hold it in rank; either way
            // the result is an index into items.
            for (i = 0; i < items.length; ++ i) {
                if (sd0 != null) {
                    sortedIndices[i] = sd0[i].order;
                }
                else {
                    sortedIndices[i] = td0[i].rank;
                }
            }
        }
    }

    @Override
    public final int getCount() {
        return (items != null? items.length: 0);
    }

    @Override
    public final Object getItem(int pos) {
        if ((pos < 0) || (pos >= items.length)) {
            return null;
        }
        else if (sortMode == 0) {
            // In mode 0 there is no index table, so the position indexes items directly.
            return items[pos];
        }
        else {
            return items[sortedIndices[pos]];
        }
    }
    @Override
    public final long getItemId(int position) {
        Object o;
        o = getItem(position);
        if (o == null) {
            // Out-of-range positions get Long.MIN_VALUE rather than an item id.
            return Long.MIN_VALUE;
        }
        else {
            return ((ListItem)o).id;
        }
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final View getView(int pos, View cv, ViewGroup parent)
    {
        // extraCount is settled on the first bind while it is still -1 and viewMode2 is 3. It
        // becomes 1 for page 0 when editing is locked, or for page 1 when it is not, and 0
        // otherwise.
        if ((fragment.extraCount == -1) && (AbstractPagerActivity.viewMode2 == 3)) {
            if ((AbstractPagerActivity.editingLocked && (fragment.pagePosition == 0)) ||
                (!AbstractPagerActivity.editingLocked && (fragment.pagePosition == 1))) {
                fragment.extraCount = 1;
            } else {
                fragment.extraCount = 0;
            }
        }

        View v;
        GridItemHolder holder;

        if (cv == null) {
            // displayMode 0 uses the simple row layout; any other value uses the full layout with
            // a checkbox.
            int layout_id = ((fragment.displayMode == 0)?
                    R.layout.list_item_simple: R.layout.list_item);
            v = inflater.inflate(layout_id, null);
            holder = new GridItemHolder(this);

            holder.thumbnail = v.findViewById(R.id.thumbnail_image);
            holder.cover = v.findViewById(R.id.list_item_cover_image);
            holder.title = v.findViewById(R.id.item_title);
            holder.subtitle = v.findViewById(R.id.item_subtitle);
            holder.extraText = v.findViewById(R.id.extra_subtitle);
            // The third text line is made visible only when the view is created. The same
            // condition later decides whether it is filled.
            if ((sortMode == 5) || ((fragment.detailsToggle & 1) != 0)) {
                holder.extraText.setVisibility(View.VISIBLE);
            }
            if (fragment.textStyle != -1) {
                holder.title.setMaxLines(fragment.textStyle);
            }
            if (fragment.paddingPx != -1) {
                holder.title.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        fragment.paddingPx);
                int in_size;
                // Secondary text is 7/9 of the title size in whole dip, but at least 11 unless the
                // title itself is smaller. For example, 18 gives 14, 12 gives 11 and 10 gives 10.
                in_size = fragment.paddingPx * 7 / 9;
                if (in_size < 11) {
                    in_size = (fragment.paddingPx > 11? 11: fragment.paddingPx);
                }
                holder.subtitle.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        in_size);
                holder.extraText.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        in_size);
            }

            holder.flagLeft = v.findViewById(R.id.flag_left_image);
            holder.iconA = v.findViewById(R.id.icon_a_image);
            holder.iconB = v.findViewById(R.id.icon_b_image);
            holder.iconC = v.findViewById(R.id.icon_c_image);
            holder.badgeA = v.findViewById(R.id.badge_a_image);
            holder.container = v.findViewById(R.id.list_item_container);

            holder.badgeE = v.findViewById(R.id.badge_e_image);
            holder.badgeB = v.findViewById(R.id.badge_b_image);
            holder.badgeC = v.findViewById(R.id.badge_c_image);
            holder.badgeD = v.findViewById(R.id.badge_d_image);

            if (fragment.displayMode > 0) {
                holder.checkBox = v.findViewById(R.id.item_checkbox);
                holder.checkBox.setOnClickListener(new RowClickListener(this, holder, 3));
            }

            v.setTag(holder);
        }
        else {
            v = cv;
            holder = (GridItemHolder)cv.getTag();
        }

        ListItem o = ((ListItem)getItem(pos));
        // OR-ing in 0xFF000000 makes the item's colour fully opaque whatever alpha it stored.
        int color = o.color | 0xFF000000;

        holder.state = pos;

        float elevation = 0.0f;
        boolean checked = false;

        int checked_position = ((ListView) parent).getCheckedItemPosition();
        if (checked_position == pos) {
            checked = true;

            AbstractPagerActivity pa = (AbstractPagerActivity)fragment.getActivity();
            // A checked row counts as raised always in viewMode 1. In viewModes 0 and 3 it depends
            // on the activity's showTitles, and it never does in any other mode.
            boolean screen_layout = ((AbstractPagerActivity.viewMode == 1)? true:
                    (((AbstractPagerActivity.viewMode == 0) || (AbstractPagerActivity.viewMode == 3))? pa.showTitles: false));

            if (screen_layout && (fragment.activeColumn != -1)) {
                elevation = paddingPx;
            }
        }
        holder.cover.setVisibility((checked? View.VISIBLE: View.GONE));
        holder.container.setElevation(elevation / 4.0f);
        holder.container.setTranslationZ(elevation);

        if (o.id == 0) {
            // Item id 0 gets a placeholder thumbnail, picked by whether checkedItemId is 0xFFFFFF.
            int image_id = ((fragment.checkedItemId == 0xFFFFFF)? R.drawable.p6: R.drawable.p5);
            holder.thumbnail.setImageDrawable(fragment.getResources().getDrawable(image_id));
            holder.thumbnail.setVisibility(View.VISIBLE);
        }
        else {
            holder.thumbnail.setVisibility(View.GONE);
        }

        // Flag bit 31 shows the left marker. Like the other indicators, it is resized to a square
        // of innerPaddingPx pixels when that value is not -1.
        if ((o.flags & (1L << 31L)) != 0) {
            if (holder.owner.fragment.innerPaddingPx != -1) {
                ViewGroup.LayoutParams params = holder.flagLeft.getLayoutParams();
                params.height = params.width = holder.owner.fragment.innerPaddingPx;
                holder.flagLeft.setLayoutParams(params);
            }
            holder.flagLeft.setVisibility(View.VISIBLE);
        }
        else {
            holder.flagLeft.setVisibility(View.GONE);
        }

        // frame_flags records which indicator views this bind made visible before it is passed to
        // hideUnusedViews. The bits are 1 for iconA, 2 for iconB, 4 for showIcon, 8 for badgeE, 16
        // for badgeB, 32 for badgeC and 64 for badgeD.
        int frame_flags;
        // This branch applies to types 1 to 5, 10 to 18 and 31 that have any of flag bits 0 to 2
        // or bit 23 set. The << binds tighter than |, so the mask is 7 plus bit 23.
        if ((((o.type > 0) && (o.type < 6)) ||
            ((o.type > 9) && (o.type < 19)) ||
            (o.type == 31)) &&
            ((o.flags & (7L | 1L << 23L)) != 0)) {
            if ((o.flags & 7) != 0) {
                frame_flags = 1;

                if (holder.owner.fragment.innerPaddingPx != -1) {
                    ViewGroup.LayoutParams params = holder.iconA.getLayoutParams();
                    params.height = params.width = holder.owner.fragment.innerPaddingPx;
                    holder.iconA.setLayoutParams(params);
                }
                holder.iconA.setVisibility(View.VISIBLE);
            }
            else {
                frame_flags = 0;
            }

            if ((o.type != 31) && ((o.flags & (1L << 23L)) != 0)) {
                if (holder.owner.fragment.innerPaddingPx != -1) {
                    ViewGroup.LayoutParams params = holder.badgeE.getLayoutParams();
                    params.height = params.width = holder.owner.fragment.innerPaddingPx;
                    holder.badgeE.setLayoutParams(params);
                }
                holder.badgeE.setVisibility(View.VISIBLE);
                frame_flags |= 8;
            }

            // For type 31, any of flag bits 28 to 30 also shows the icon set by showIcon.
            if ((o.type == 31) && ((o.flags & 0x70000000L) != 0)) {
                holder.showIcon();
                frame_flags |= 4;
            }
            holder.hideUnusedViews(frame_flags);
        }
        else if ((o.type == 31) && ((o.flags & 7) == 0) && ((o.flags & 0x70000000L) != 0)) {
            holder.showIcon();
            holder.hideUnusedViews(4);
        }
        else if (o.type == 29) {
            if (holder.owner.fragment.innerPaddingPx != -1) {
                ViewGroup.LayoutParams params = holder.iconB.getLayoutParams();
                params.height = params.width = holder.owner.fragment.innerPaddingPx;
                holder.iconB.setLayoutParams(params);
            }
            holder.iconB.setVisibility(View.VISIBLE);
            frame_flags = 2;

            holder.hideUnusedViews(frame_flags);
        }
        else if ((o.type >= 100) && ((o.flags & 0x1000000L) != 0)) {
            frame_flags = 0;
            // For types 100 and up with flag bit 24 set, the fragment's sort mode decides the
            // badges. Mode 0 shows either badge, mode 2 shows only badgeB and mode 1 shows only
            // badgeC.
            int m = ItemListFragment.getSortMode();

            if ((o.flags & (1L << 26L)) != 0) {
                if ((m == 2) || (m == 0)) {
                    if (holder.owner.fragment.innerPaddingPx != -1) {
                        ViewGroup.LayoutParams params = holder.badgeB.getLayoutParams();
                        params.height = params.width = holder.owner.fragment.innerPaddingPx;
                        holder.badgeB.setLayoutParams(params);
                    }
                    holder.badgeB.setVisibility(View.VISIBLE);
                    frame_flags = 16;
                }
            } else if ((m == 1) || (m == 0)) {
                if (holder.owner.fragment.innerPaddingPx != -1) {
                    ViewGroup.LayoutParams params = holder.badgeC.getLayoutParams();
                    params.height = params.width = holder.owner.fragment.innerPaddingPx;
                    holder.badgeC.setLayoutParams(params);
                }
                holder.badgeC.setVisibility(View.VISIBLE);
                frame_flags = 32;
            }

            // badgeD, for flag bit 25, follows the same rule. With m 1 and bit 26 set, neither
            // badge appears and frame_flags stays 0.
            if (((m == 2) && ((o.flags & (1L << 26L)) != 0)) ||
                    ((m == 1) && ((o.flags & (1L << 26L)) == 0)) ||
                    (m == 0)) {
                if ((o.flags & (1L << 25L)) != 0) {
                    if (holder.owner.fragment.innerPaddingPx != -1) {
                        ViewGroup.LayoutParams params = holder.badgeD.getLayoutParams();
                        params.height = params.width = holder.owner.fragment.innerPaddingPx;
                        holder.badgeD.setLayoutParams(params);
                    }
                    holder.badgeD.setVisibility(View.VISIBLE);
                    frame_flags |= 64;
                }
            }
            holder.hideUnusedViews(frame_flags);
        }
        else {
            holder.hideUnusedViews(0);
        }

        AbstractDatabase db = AbstractPagerActivity.selectDatabase(fragment.pagePosition);
        // badgeA shows when the settings store has a default rule for this item id in the database
        // file of this fragment's page.
        if ((db != null) && SettingsStore.containsDefaultRule(db.getFileName(), o.id, -1)) {
            if (holder.owner.fragment.innerPaddingPx != -1) {
                ViewGroup.LayoutParams params = holder.badgeA.getLayoutParams();
                params.height = params.width = holder.owner.fragment.innerPaddingPx;
                holder.badgeA.setLayoutParams(params);
            }
            holder.badgeA.setVisibility(View.VISIBLE);
        }
        else {
            holder.badgeA.setVisibility(View.GONE);
        }

        // A textColorMode of -1 falls back to checkedItemId as the colour passed to
        // pickOverlayColor.
        int eff_color = ((fragment.textColorMode == -1)?
                fragment.checkedItemId: fragment.textColorMode);

        int color_fg = AppUtils.pickOverlayColor(color, eff_color);
        TextView tv = holder.title;
        tv.setTextColor(color_fg);
        holder.subtitle.setTextColor(color_fg);
        holder.extraText.setTextColor(color_fg);

        if (holder.checkBox != null) {
            if (fragment.tintColors != null) {
                if ((color_fg == fragment.textColorMode) || (fragment.textColorMode == -1)) {
                    CompoundButtonCompat.setButtonTintList(holder.checkBox, fragment.tintColors);
                } else {
                    CompoundButtonCompat.setButtonTintList(holder.checkBox, ItemListFragment.withCheckedColor(fragment.tintColors, color_fg));
                }
            }

            // Visibility is left unchanged while extraCount is still -1 in viewMode2 3. Otherwise
            // the box is hidden when extraCount is at most 0 and viewMode2 is 3 or 0.
            if ((fragment.extraCount != -1) || (AbstractPagerActivity.viewMode2 != 3)) {
                holder.checkBox.setVisibility(((fragment.extraCount <= 0) &&
                        ((AbstractPagerActivity.viewMode2 == 3) || (AbstractPagerActivity.viewMode2 == 0))?
                        View.GONE: View.VISIBLE));
            }
            // Flag bit 0 holds the checked state.
            holder.checkBox.setChecked(((o.flags & 1) != 0? true: false));
        }

        String title = o.text;
        // Types 28, 31 and 32 hold a geo string. When parsing finds points, the label is shown, or
        // the name if the label is empty; otherwise the raw text stays.
        if ((o.type == 31) ||
            (o.type == 28) ||
            (o.type == 32)) {
            DisplayTextResult r = LocationTracker.parseGeoUri(
                title, ((o.type == 31) ||
                        (o.type == 32)));

            if (r.points != null) {
                title = (String) r.label;
                if (title.length() == 0) {
                    title = (String) r.name;
                }
            }
        }

        // Titles are cut to fragment.rotationAngle characters; with 40, a 55-character title keeps
        // its first 40.
        if (title.length() > fragment.rotationAngle) {
            title = title.substring(0, fragment.rotationAngle);
        }
        holder.title.setText(title);

        if (o.date == Long.MIN_VALUE) {
            holder.subtitle.setText("");
        }
        else {
            // Unlike the date in FileListAdapter, o.date goes to the formatter without being
            // scaled.
            holder.subtitle.setText(AppUtils.formatDateTimeLocal(fragment.getActivity(), o.date));
        }

        // date2 is filled only under the condition that made extraText visible at inflation.
        // Long.MIN_VALUE again means "no time".
        if ((sortMode == 5) || ((fragment.detailsToggle & 1) != 0)) {
            if (o.date2 == Long.MIN_VALUE) {
                holder.extraText.setText("");
            }
            else {
                holder.extraText.setText(AppUtils.formatDateTimeLocal(fragment.getActivity(), o.date2));
            }
        }

        v.setBackgroundColor(color);
        holder.container.setBackgroundColor(color);

        // The cover is resized only for the checked row, and only when fragment.cardRadius is not
        // -1.
        if (checked && (fragment.cardRadius != -1)) {
            ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
            params.height = params.width = fragment.cardRadius;
            holder.cover.setLayoutParams(params);
        }

        return v;
    }
}
