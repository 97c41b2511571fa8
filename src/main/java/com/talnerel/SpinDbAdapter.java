/*
 * Backs a list or spinner with a fixed array of Group entries: the count, items and ids come
 * straight from the array, and getView fills one reused or inflated row per entry with the entry's
 * label.
 */
package com.talnerel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The backups of dialog 27: one row per file (name and size) in layoutResource, whose first
 * text view is android.R.id.text1.
 */
public final class SpinDbAdapter extends BaseAdapter {
    public final Group[] groups;
    public int layoutResource;
    public LayoutInflater inflater;

    public SpinDbAdapter(Context context, int layoutResource, Group[] groups) {
        this.groups = groups;
        this.layoutResource = layoutResource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return groups.length;
    }

    @Override
    public final Object getItem(int position) {
        return groups[position];
    }

    @Override
    public final long getItemId(int position) {
        // The row's position doubles as its id, since a Group has no id of its own here.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every row must come from the same layoutResource.
        View view = convertView != null ? convertView : inflater.inflate(layoutResource, parent, false);
        Group group = groups[position];
        TextView text = view.findViewById(android.R.id.text1);
        // The size is appended only when sizeText is set: name "a" with size "2 MB" shows "a (2
        // MB)", and a null sizeText shows just "a".
        text.setText(group.sizeText == null ? group.name : group.name + " (" + group.sizeText + ")");
        return view;
    }
}
