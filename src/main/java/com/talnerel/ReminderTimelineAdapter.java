/*
 * Adapts LabeledReminder items for a calendar fragment as a timeline whose order is fixed once in
 * the constructor from each item's date. getView fills type-0 rows with the item text, a label
 * chosen by item type, and the formatted date. It colors the row background by how far the date
 * lies from now, within a window of displayMode days on each side. Each row is then sized so that
 * the boundary between past and future items is marked by collapsed rows with a visible divider.
 * The parent must be a ListView, since the checkmark follows its checked position.
 */
package com.talnerel;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import app.base.AppUtils;

public final class ReminderTimelineAdapter extends FilterableAdapter {
    public final CalendarFragment fragment;

    public ReminderTimelineAdapter(CalendarFragment fragment, FragmentActivity activity, ArrayList items) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        // The index sort runs only while filterMode is not 1 and sets it to 1; filteredIndices
        // receives the original indices in the order SortComparator 14 gives the date and index
        // keys.
        if (this.filterMode != 1) {
            this.filterMode = 1;
            this.filteredIndices = new int[items.size()];
            OrderKey[] entries = new OrderKey[items.size()];
            for (int i = 0; i < items.size(); i++) {
                long time = ((LabeledReminder) items.get(i)).date;
                OrderKey entry = new OrderKey();
                entry.time = time;
                entry.index = i;
                entries[i] = entry;
            }

            Arrays.sort(entries, new sorting.SortComparator(14));
            for (int i = 0; i < items.size(); i++) {
                this.filteredIndices[i] = entries[i].index;
            }
        }
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    /**
     * The height is written back through setLayoutParams so the change applies on the next layout
     * pass.
     */
    public static void setRowHeight(ReminderRowHolder holder, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rowContainer.getLayoutParams();
        params.height = height;
        holder.rowContainer.setLayoutParams(params);
    }

    @Override
    public final int getItemViewType(int position) {
        ListItem item = (LabeledReminder) getItem(position);
        if (item == null) return -1;
        return item.id == -1 ? 2 : 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        ListItem item = (LabeledReminder) getItem(position);
        if (item == null) return view;
        int viewType = getItemViewType(position);
        ReminderRowHolder holder;

        if (view == null) {
            if (viewType == 0) {
                view = inflater.inflate(2131493077, null);
                holder = new ReminderRowHolder();
                holder.rowContainer = view.findViewById(R.id.list_item);
                holder.checkIcon = view.findViewById(R.id.checkmark);
                holder.repeatIcon = view.findViewById(R.id.repeatLogo);
                holder.alertIcon = view.findViewById(R.id.alertLogo);
                holder.titleView = view.findViewById(R.id.title);
                holder.timeView = view.findViewById(R.id.subTitle);
                holder.valueView = view.findViewById(R.id.distance);
                holder.dividerTop = view.findViewById(R.id.upDivider);
                holder.dividerBottom = view.findViewById(R.id.downDivider);

                LinearLayout.LayoutParams subParams = (LinearLayout.LayoutParams) holder.dividerBottom.getLayoutParams();
                LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams) holder.rowContainer.getLayoutParams();
                holder.collapsedHeight = mainParams.height - subParams.height;
                holder.expandedHeight = mainParams.height;

                holder.dividerTop.setBackgroundColor(Color.BLUE);
                holder.dividerBottom.setBackgroundColor(Color.RED);
                view.setTag(holder);
            } else {
                return view;
            }
        } else if (viewType == 0) {
            holder = (ReminderRowHolder) view.getTag();
        } else {
            return view;
        }

        if (viewType == 0) {
            if (((ListView) parent).getCheckedItemPosition() == position) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }

            holder.repeatIcon.setVisibility(((item.flags & 7) != 0) ? View.VISIBLE : View.GONE);
            // The alert icon shows when flag bit 0x800000 is set, and the repeat icon shows when
            // any of bits 0 to 2 is set.
            holder.alertIcon.setVisibility(((item.flags & 0x800000L) != 0) ? View.VISIBLE : View.GONE);

            long itemTime = item.date;
            boolean isEvenStripe = fragment.sortMode % 2 == 0;
            
            long psTime = AppUtils.currentLocalTimeMillis() / 1000;
            // displayMode is multiplied by 86400, so the window runs that many days on each side
            // of now in seconds, e.g. 2 gives 172800 seconds each way.
            long period = fragment.displayMode * 86400;
            long end = psTime + period;
            long start = psTime - period;

            // Items within the displayed period get a color gradient by their distance from now
            int bgColor;
            if (itemTime > start && itemTime < end) {
                if (itemTime < psTime) {
                    // Each half of the window is split into 32 steps; with 172800 seconds the step
                    // is 5400, so a past item 10800 seconds old falls in step 2, giving blue 255 -
                    // 16 = 239 on the even palette or 2 * 526336 + 255 = 0x1010FF otherwise.
                    int step = (int) (psTime - start) / 32;
                    bgColor = isEvenStripe ? 255 - (((int) (psTime - itemTime) / step) * 8) : (((int) (psTime - itemTime) / step) * 526336) + 255;
                } else {
                    // Future items use the same steps on a red palette, e.g. step 2 gives (255 -
                    // 16) << 16 = 0xEF0000, or 0xFF0000 + 2 * 2056 = 0xFF1010 otherwise.
                    int step = (int) (end - psTime) / 32;
                    bgColor = isEvenStripe ? ((255 - (((int) (itemTime - psTime) / step) * 8)) << 16) : (0xFF0000 + (((int) (itemTime - psTime) / step) * 2056));
                }
            } else {
                // Items on or outside the window edges get black on the even palette and white
                // otherwise.
                bgColor = isEvenStripe ? 0 : 0xFFFFFF;
            }
            bgColor |= 0xFF000000;

            int color1 = fragment.colorSetting;
            if (color1 != -1) {
                int color2 = AppUtils.pickOverlayColor(bgColor, color1);
                holder.titleView.setTextColor(color2);
                holder.valueView.setTextColor(color2);
                holder.timeView.setTextColor(color2);
            }

            holder.titleView.setText(item.text);
            String descText;
            int kind = item.type;
            switch (kind) {
                case 2: descText = fragment.getString(2131820918); break;
                case 3: descText = fragment.getString(2131820920); break;
                case 4: descText = fragment.getString(2131820919); break;
                case 5: descText = fragment.getString(2131820921); break;
                case 10: descText = fragment.getString(2131821752); break;
                case 11: descText = fragment.getString(2131821062); break;
                case 19: descText = fragment.getString(2131820870); break;
                case 1: descText = fragment.getString(2131821352); break;
                // Types without their own case get a generic string followed by kind - 9, e.g.
                // type 12 is shown with the suffix 3.
                default: descText = fragment.getString(2131820826) + (kind - 9); break;
            }
            holder.timeView.setText(descText);

            if (item.date == Long.MIN_VALUE) {
                holder.valueView.setText("");
            } else {
                holder.valueView.setText(AppUtils.formatDateTimeLocal(fragment.getActivity(), item.date));
            }

            holder.dividerTop.setVisibility(View.GONE);
            holder.dividerBottom.setVisibility(View.GONE);

            long nowSec = AppUtils.currentLocalTimeMillis() / 1000;
            // Past rows expand when the next row is also past and otherwise collapse with the top
            // divider, while future rows expand when the previous row is also future and otherwise
            // collapse with the bottom divider; a null neighbour from getItem counts as a
            // boundary.
            if (item.date <= nowSec) {
                ListItem next = (LabeledReminder) getItem(position + 1);
                if (next != null && next.date <= nowSec) {
                    setRowHeight(holder, holder.expandedHeight);
                } else {
                    setRowHeight(holder, holder.collapsedHeight);
                    holder.dividerTop.setVisibility(View.VISIBLE);
                }
            } else {
                ListItem previous = (LabeledReminder) getItem(position - 1);
                if (previous != null && previous.date > nowSec) {
                    setRowHeight(holder, holder.expandedHeight);
                } else {
                    setRowHeight(holder, holder.collapsedHeight);
                    holder.dividerBottom.setVisibility(View.VISIBLE);
                }
            }

            view.setBackgroundColor(bgColor);
        }
        return view;
    }
}
