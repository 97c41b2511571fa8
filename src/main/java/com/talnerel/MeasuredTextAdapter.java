/*
 * Array adapter whose rows are TextViews. Before each row is returned, it restyles the text and
 * records how wide that text draws.
 */
package com.talnerel;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class MeasuredTextAdapter extends ArrayAdapter {
    public float textWidth;

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The parent adapter inflates or reuses the row and fills in its text, so measuring after
        // this call sees the final string.
        View v = super.getView(position, convertView, parent);
        if (v != null) {
            TextView tv = (TextView) v;
            int[] labelIds = AbstractPagerActivity.sLabelIdsPrimary;
            int idx = SettingsStore.getIntFrom(100, -1, SettingsStore.settingsDb);
            // The colour is set only when setting 100 is between 0 and 11 and that index has a
            // positive label flag. Otherwise a reused row keeps whatever colour it already had.
            if (idx >= 0 && idx <= 11 && AbstractPagerActivity.labelFlags[idx] > 0) {
                int color = SearchActivity.sourceMode != 0 ? -2130706433 : -1;
                tv.setTextColor(color);
            }
            // Unit 2 is scaled pixels. The size is set before measuring, so textWidth reflects
            // 14sp text.
            tv.setTextSize(2, 14.0f);
            String text = tv.getText().toString();
            TextPaint paint = tv.getPaint();
            // Overwritten on every call, so it holds the width of the most recently built row.
            textWidth = paint.measureText(text);
        }
        return v;
    }

    public MeasuredTextAdapter(Context ctx, int resource, Object[] objects) {
        super(ctx, resource, objects);
    }
}
