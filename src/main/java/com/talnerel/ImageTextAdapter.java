/*
 * Shows rows that are each an int[4] of id, string resource, icon resource and flag bits. getView
 * reuses row views through an ItemRowViews tag holder. In the flag bits, 0x1 shows the right icon
 * and 0x2 hides the left icon while keeping its space.
 */
package com.talnerel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Array;


public final class ImageTextAdapter extends BaseAdapter {
    public final LayoutInflater inflater;

    public int[][] items;
    public final ListenerHolder context;
    public final int textColor;

    public ImageTextAdapter(final ListenerHolder context, final int[][] initialItems) {
        super();

        this.inflater = LayoutInflater.from(context);
        this.items = initialItems;
        this.context = context;
        textColor = -1;
    }

    // Expands or collapses the rows following the row with the given id; bit 0x100 marks it as expanded.
    public final void toggleItems(final int itemId, final int[][] itemsToToggle) {
        if (itemsToToggle == null) {
            return;
        }
        // Sized for inserting every child, then shrunk below. Children are matched by count, not
        // by content: collapsing skips the next itemsToToggle.length rows. Example: expanding A in
        // [A,B] with [c1,c2] gives [A,c1,c2,B]; collapsing it fills 2 of 6 slots, which are
        // trimmed to [A,B].
        final int[][] newItems = (int[][]) Array.newInstance(int.class, items.length + itemsToToggle.length, 4);
        int index = 0;
        int newIndex = 0;
        while (index < items.length) {
            int i = newIndex;
            newIndex++;
            // The row array is shared, not copied, so the flag change also shows in the old items.
            newItems[i] = items[index];
            if (itemId == items[index][0]) {
                if ((items[index][3] & 1 << 8) != 0) {
                    newItems[i][3] &= ~(1 << 8);
                    for (int j = 0; j < itemsToToggle.length; j++) {
                        index++;
                    }
                } else {
                    newItems[i][3] |= 1 << 8;
                    for (int j = 0; j < itemsToToggle.length; j++) {
                        newItems[newIndex++] = itemsToToggle[j];
                    }
                }
            }
            index++;
        }
        items = newItems;
        if (newIndex < newItems.length) {
            final int[][] newItems2 = (int[][]) Array.newInstance(int.class, newIndex, 4);
            for (int k = 0; k < newIndex; k++) {
                newItems2[k] = items[k];
            }
            items = newItems2;
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(final int position) {
        if (position >= 0 && position < items.length) {
            return items[position];
        }
        return null;
    }

    @Override
    public long getItemId(final int position) {
        final int[] item = (int[]) getItem(position);
        if (item == null) {
            // Long.MIN_VALUE marks a position outside the list.
            return Long.MIN_VALUE;
        }
        return item[0];
    }

    @Override
    public View getView(final int position, final View view,
                        final ViewGroup parent) {
        final View retval;
        ItemRowViews rowViews;

        // A new row keeps its child views in the tag, so recycled rows skip findViewById.
        if (view == null) {
            retval = inflater.inflate(R.layout.drawer_list_row, null);

            rowViews = new ItemRowViews();

            rowViews.leftIcon = (ImageView) retval.findViewById(R.id.contextmenu_image);
            rowViews.title = (TextView) retval.findViewById(R.id.contextmenu_title);

            if (textColor != -1) {
                // The OR with 0xFF000000 makes the colour opaque.
                rowViews.title.setTextColor(textColor | 0xFF000000);
            }

            rowViews.rightIcon = (ImageView) retval.findViewById(R.id.contextmenu_disclosure);
            retval.setTag(rowViews);
        }
        else {
            retval = view;
            rowViews = (ItemRowViews) view.getTag();
        }

        final int[] item = (int[]) getItem(position);

        rowViews.leftIcon.setImageResource(item[2]);
        rowViews.title.setText(context.getString(item[1]));
        if ((item[3] & 1) != 0) {
            rowViews.rightIcon.setVisibility(View.VISIBLE);
        } else {
            rowViews.rightIcon.setVisibility(View.GONE);
        }
        if ((item[3] & 2) != 0) {
            rowViews.leftIcon.setVisibility(View.INVISIBLE);
        } else {
            rowViews.leftIcon.setVisibility(View.VISIBLE);
        }
        return (retval);
    }
}
