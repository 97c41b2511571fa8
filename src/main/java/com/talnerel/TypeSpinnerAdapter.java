package com.talnerel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.base.AppUtils;

/**
 * The item-class spinner (main screen, ItemFragment): each row shows a class name on the class
 * colour. selectedPosition is the text colour of setting 122 (-1 when unset), selectedColor the
 * contrast tint of the first class, used when no text colour is set.
 */
public final class TypeSpinnerAdapter extends ArrayAdapter<Candidate> {
    public int selectedPosition;
    public int selectedColor;

    public TypeSpinnerAdapter(Context context, int resource, Candidate[] rows) {
        super(context, resource, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return paint(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return paint(position, super.getDropDownView(position, convertView, parent));
    }

    private View paint(int position, View view) {
        // Alpha is forced opaque, as in the other class-colour rows.
        int background = 0xFF000000 | getItem(position).startOffset;
        view.setBackgroundColor(background);
        ((TextView) view).setTextColor(AppUtils.pickOverlayColor(background, selectedPosition != -1 ? selectedPosition : selectedColor));
        return view;
    }
}
