/*
 * Each row is a Group, shown through the spinner's simple item and drop-down layouts. The closed
 * view and every drop-down row both pass through label, which replaces the default text with the
 * group's name, followed by its sizeText in brackets when that is not null. For example, name
 * "notes" and sizeText "12 KB" give "notes (12 KB)".
 */
package com.talnerel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The backup files of the restore dialogs (5 and 14): each row shows the file name and, when
 * known, its size.
 */
public final class SummaryAdapter extends ArrayAdapter {

    public SummaryAdapter(Context context, Group[] groups) {
        super(context, android.R.layout.simple_spinner_item, groups);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return label(position, super.getView(position, convertView, parent));
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * The cast holds because both simple spinner layouts are a single TextView. The view is reused
     * as given and its text is overwritten.
     */
    private View label(int position, View view) {
        Group group = (Group) getItem(position);
        ((TextView) view).setText(group.sizeText == null ? group.name : group.name + " (" + group.sizeText + ")");
        return view;
    }
}
