/*
 * Lists TalneRelEntry rows, each showing the key name and a formatted date. The constructor sorts
 * the entries with buildOrder, which builds wrapper objects for a sort type, sorts them with a
 * SortComparator mode and keeps the resulting index permutation. computeDisplayValues walks the
 * entries in that order and stores a packed month/day value in each entry's packedFlags. getView
 * later unpacks that value for preference.formatDate. The order array is shared by buildOrder,
 * computeDisplayValues, getItem and getView, so it must be rebuilt after items change size.
 */
package com.talnerel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.base.AppUtils;
import sorting.SortComparator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adapter over TalneRelEntry items. When sortMode is not 0, positions go through the order
 * permutation.
 */
public final class DatesListAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    /**
     * Holds TalneRelEntry objects and is cast element by element; the list is the caller's, not a
     * copy.
     */
    public final ArrayList items;
    public int sortMode = 0;
    /**
     * Maps a display position to an index in items; null until buildOrder runs.
     */
    public int[] order = null;
    public final DatesListPreference preference;

    public DatesListAdapter(DatesListPreference pref, Context context, ArrayList dateEntries) {
        this.preference = pref;
        this.inflater = LayoutInflater.from(context);
        this.items = dateEntries;
        // sortMode is still 0 from its initializer here, so this branch runs on every construction
        // and builds the order for type 5.
        if (this.sortMode != 5) {
            this.sortMode = 5;
            buildOrder(5);
        }
    }

    /**
     * Does nothing when sortMode is 0, and it needs order to already cover every item.
     */
    public final void computeDisplayValues() {
        if (this.sortMode != 0) {
            // Each entry's packed value is derived from the previous entry's
            int currentFilterDay = 0;
            for (int i = 0; i < this.order.length; i++) {
                // resolveMonth fills the low 4 bits and resolveDay is shifted above them.
                // For example, 3 and 12 pack to 3 | 12 << 4 = 195. getView splits the value back
                // with & 15 and >> 4, so the low part must stay below 16.
                int fullDate = SettingsStore.resolveMonth(((TalneRelEntry) this.items.get(this.order[i])).pageNo, currentFilterDay, AppUtils.currentYear()) | (SettingsStore.resolveDay(((TalneRelEntry) this.items.get(this.order[i])).pageNo, currentFilterDay, AppUtils.currentYear()) << 4);
                ((TalneRelEntry) this.items.get(this.order[i])).packedFlags = fullDate;
                currentFilterDay = fullDate;
            }
        }
    }

    /**
     * Sort types 1 and 2 sort NamedItem wrappers, type 3 sorts SortableKey wrappers, and all other
     * types sort SortKey wrappers; only type 5 fills SortKey entries.
     */
    public final void buildOrder(int sortType) {
        SortKey[] keys = null;
        NamedItem[] namedItems = null;
        SortableKey[] orderKeys = null;
        this.order = new int[this.items.size()];
        if (sortType == 1 || sortType == 2) {
            namedItems = new NamedItem[this.items.size()];
        } else if (sortType == 3) {
            orderKeys = new SortableKey[this.items.size()];
        } else {
            keys = new SortKey[this.items.size()];
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (sortType == 1) {
                // Type 1 sorts on the raw key name and keeps the original index with it.
                namedItems[i] = new NamedItem(((TalneRelEntry) this.items.get(i)).keyName, i);
            } else if (sortType == 2) {
                // Moves the first word behind the second one
                String mangledName = ((TalneRelEntry) this.items.get(i)).keyName;
                int firstSpace = mangledName.indexOf(' ');
                // Example: with "Ann Lee Smith", firstSpace is 3 and swapped becomes "Lee Smith";
                // secondSpace is 3, so the key becomes "LeeAnnSmith" with no spaces. "Ann Lee"
                // gives "Lee", and a name with no space gives "".
                String swapped = firstSpace != -1 ? mangledName.substring(firstSpace + 1) : "";
                int secondSpace = swapped.indexOf(' ');
                if (secondSpace != -1) {
                    swapped = swapped.substring(0, secondSpace) + mangledName.substring(0, firstSpace) + swapped.substring(secondSpace + 1);
                }
                namedItems[i] = new NamedItem(swapped, i);
            } else if (sortType == 3) {
                // Type 3 wraps only the original index, so the comparator sees nothing but
                // positions.
                orderKeys[i] = new SortableKey();
                orderKeys[i].sortOrder = i;
            } else if (sortType == 5) {
                // The key stores the entry's packedFlags in page, its pageNo in flags and its
                // index in order, so computeDisplayValues should run before a type 5 sort.
                SortKey key = new SortKey();
                key.page = ((TalneRelEntry) this.items.get(i)).packedFlags;
                key.flags = ((TalneRelEntry) this.items.get(i)).pageNo;
                key.order = i;
                keys[i] = key;
            }
        }
        // Exactly one wrapper array is non-null, and each kind uses its own comparator mode.
        if (namedItems != null) {
            Arrays.sort(namedItems, new SortComparator(3));
        } else if (orderKeys != null) {
            Arrays.sort(orderKeys, new SortComparator(2));
        } else if (keys != null) {
            Arrays.sort(keys, new SortComparator(1));
        }
        // After sorting, order[p] is the original index of the item that now sits at position p.
        for (int i2 = 0; i2 < this.items.size(); i2++) {
            if (namedItems != null) {
                this.order[i2] = namedItems[i2].sortIndex;
            } else if (orderKeys != null) {
                this.order[i2] = orderKeys[i2].sortOrder;
            } else if (keys != null) {
                this.order[i2] = keys[i2].order;
            }
        }
    }

    @Override
    public final int getCount() {
        // The count is the full list size in both sorted and unsorted mode, because order is a
        // permutation of the same items.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int index) {
        // An out-of-range position returns null rather than throwing.
        if (index < 0 || index >= this.items.size()) {
            return null;
        }
        if (this.sortMode == 0) {
            return this.items.get(index);
        }
        return this.items.get(this.order[index]);
    }

    @Override
    public final long getItemId(int position) {
        TalneRelEntry entry = (TalneRelEntry) getItem(position);
        if (entry == null) {
            // Long.MIN_VALUE serves as the id for positions that have no item.
            return Long.MIN_VALUE;
        }
        return entry.rowId;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextViewPair holder;
        // A new row is inflated only when no recycled view is given; its two TextViews are cached
        // in the tag so recycled rows skip findViewById.
        if (convertView == null) {
            View convertView2 = this.inflater.inflate(R.layout.dates_row_entry, (ViewGroup) null);
            holder = new TextViewPair();
            holder.titleView = (TextView) convertView2.findViewById(R.id.keyView);
            holder.subtitleView = (TextView) convertView2.findViewById(R.id.dateView);
            convertView2.setTag(holder);
            convertView = convertView2;
        } else {
            holder = (TextViewPair) convertView.getTag();
        }
        TalneRelEntry item = (TalneRelEntry) getItem(position);
        holder.titleView.setText(item.keyName);
        int displayMode = DatesListPreference.displayMode;
        // Unpacks the value built in computeDisplayValues: 195 gives 195 & 15 = 3 and 195 >> 4 =
        // 12.
        holder.subtitleView.setText(this.preference.formatDate(item.pageNo, item.packedFlags & 15, item.packedFlags >> 4));
        return convertView;
    }
}
