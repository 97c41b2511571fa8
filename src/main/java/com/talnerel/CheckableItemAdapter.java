/*
 * Shows an array of Candidate rows in a ListView, each with a background taken from the
 * candidate's startOffset, a text color chosen against that background, its score in parentheses,
 * a mark on the checked row and, for some candidates, a check box. Row views come from
 * ArrayAdapter; a CheckHolder kept in each row's tag holds the check box and the position
 * currently bound, and the check box's click listener reads that holder.
 */
package com.talnerel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.base.AppUtils;

public final class CheckableItemAdapter extends ArrayAdapter {
    public int defaultColor;
    public final ItemFunctionsActivity activity;

    public CheckableItemAdapter(final ItemFunctionsActivity activity, final ItemFunctionsActivity context, final Candidate[] array) {
        super(context, 2131492954, 2131297160, array);
        this.activity = activity;
        // -1 marks no default color; an empty array keeps it, otherwise the first candidate's
        // startOffset picks the contrast tint used for every row.
        this.defaultColor = -1;
        if (array.length > 0) {
            this.defaultColor = AppUtils.getContrastTint(array[0].startOffset);
        }
    }

    @Override
    public final View getView(final int position, final View view, final ViewGroup viewGroup) {
        final View rowView = super.getView(position, view, viewGroup);
        CheckHolder checkHolder;
        if (view == null) {
            checkHolder = new CheckHolder();
            checkHolder.checkBox = (android.widget.CheckBox)rowView.findViewById(2131296422);
            checkHolder.checkBox.setOnClickListener(new listeners.RowClickListener(this, checkHolder, 2));
            rowView.setTag(checkHolder);
        }
        else {
            checkHolder = (CheckHolder)rowView.getTag();
        }
        final Candidate candidate = (Candidate)this.getItem(position);
        final int startOffset = candidate.startOffset;
        // Updated on every bind because the click listener was created once with this holder and
        // reads the position from it after the row is recycled.
        checkHolder.position = position;
        // Forces full alpha, e.g. 0x336699 becomes 0xFF336699.
        final int backgroundColor = startOffset | 0xFF000000;
        rowView.setBackgroundColor(backgroundColor);
        final TextView textView = (TextView)rowView.findViewById(2131297160);
        final int highlightColor = this.activity.highlightColor;
        int defaultColor;
        if (highlightColor == -1) {
            defaultColor = this.defaultColor;
        }
        else {
            defaultColor = highlightColor;
        }
        final int pickOverlayColor = AppUtils.pickOverlayColor(backgroundColor, defaultColor);
        textView.setTextColor(pickOverlayColor);
        final TextView scoreView = (TextView)rowView.findViewById(2131296890);
        scoreView.setTextColor(pickOverlayColor);
        scoreView.setText("(" + candidate.score + ")");
        final ImageView imageView = (ImageView)rowView.findViewById(2131296658);
        // The parent must be a ListView; the mark shows only on its checked position.
        if (((ListView)viewGroup).getCheckedItemPosition() == position) {
            imageView.setVisibility(View.VISIBLE);
        }
        else {
            imageView.setVisibility(View.GONE);
        }
        // Only endOffset 1 to 99 gets a check box, e.g. 0 or 100 hides it; INVISIBLE, unlike GONE,
        // keeps its space so rows stay aligned.
        if (candidate.endOffset >= 1 && candidate.endOffset <= 99) {
            checkHolder.checkBox.setChecked(candidate.selected);
            checkHolder.checkBox.setVisibility(View.VISIBLE);
        }
        else {
            checkHolder.checkBox.setVisibility(View.INVISIBLE);
        }
        return rowView;
    }
}
