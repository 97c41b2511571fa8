/*
 * Base list adapter that shows either all of items (filterMode 0) or only the items whose indices
 * are in filteredIndices. Positions are mapped through that array in the filtered case. Subclasses
 * supply the views and fill the shared fields.
 */
package com.talnerel;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class FilterableAdapter extends BaseAdapter {
    public int filterMode = 0;
    public LayoutInflater inflater;
    public ArrayList items;
    public int[] filteredIndices = null;

    /**
     * Returns 0 while items is null. Any non-zero filterMode needs filteredIndices to be set.
     */
    @Override
    public final int getCount() {
        if (items != null) {
            if (filterMode == 0)
                return items.size();
            else
                return filteredIndices.length;
        } else
            return 0;
    }

    @Override
    public final Object getItem(int position) {
        // A position outside the current view's range gives null instead of an exception.
        if (filterMode == 0) {
            if (position < 0 || position >= items.size())
                return null;
            return items.get(position);
        } else {
            if (position < 0 || position >= filteredIndices.length)
                return null;
            return items.get(filteredIndices[position]);
        }
    }

    @Override
    public final long getItemId(int ndx) {
        LabeledReminder item = (LabeledReminder) getItem(ndx);
        // Items must be LabeledReminder objects; a position with no item yields Long.MIN_VALUE as
        // its id.
        return item == null ? Long.MIN_VALUE : item.id;
    }
}
