/*
 * One ArrayAdapter with three behaviours chosen by its constructor: mode 0 for multi-choice dialog
 * rows, mode 1 for coloured SumRow rows and mode 2 for Group drop-down rows. owner holds what each
 * mode needs: the listener, the activity or a LayoutInflater. Mode 2 changes only the drop-down
 * view, and the other modes change only the main row view.
 */
package com.talnerel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import app.base.AppUtils;

public final class SpinnerAdapter extends ArrayAdapter {
    public final Object owner;
    public final int mode;

    public SpinnerAdapter(final MultiChoiceListener source, final Context context, final CharSequence[] elements) {
        super(context, 2131493081, 2131297161, (Object[]) elements);

        mode = 0;
        owner = source;
    }

    public SpinnerAdapter(final AbstractPagerActivity baseActivity, final Group[] elements) {
        super(baseActivity, 17367048, (Object[]) elements);

        mode = 2;
        owner = LayoutInflater.from(baseActivity);
    }

    public SpinnerAdapter(final SumsActivity context, final Context adapterContext, final SumRow[] sites) {
        super(adapterContext, 2131493087, 2131296862, (Object[]) sites);

        mode = 1;
        owner = context;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        switch (mode) {
            default: {
                return super.getDropDownView(position, convertView, parent);
            }
            case 2: {
                // Inflates a new view on every call without reusing convertView, then fills in the
                // group's name and value.
                final View inflated = ((LayoutInflater)owner).inflate(2131492942, parent, false);
                if (inflated != null) {
                    ((CheckedTextView)inflated.findViewById(2131297161)).setText(((Group)this.getItem(position)).name);
                    ((TextView)inflated.findViewById(2131297162)).setText(((Group)this.getItem(position)).value);
                }
                return inflated;
            }
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        switch (mode) {
            default: {
                return super.getView(position, convertView, parent);
            }
            case 0: {
                final View view = super.getView(position, convertView, parent);
                final MultiChoiceListener multiChoiceListener = (MultiChoiceListener)owner;
                final MultiSelectListToBitsPreference preference = multiChoiceListener.preference;
                final int sharedValue = MultiSelectListToBitsPreference.DEFAULT_VALUE;
                // Only marks items as checked; an unchecked state is not pushed to the list here.
                if (preference.getCheckedStates()[position]) {
                    multiChoiceListener.preference.dialogListView.setItemChecked(position, true);
                }
                return view;
            }
            case 1: {
                final View view2 = super.getView(position, convertView, parent);
                if (view2 != null) {
                    final SumRow sumRow = (SumRow) getItem(position);
                    // The OR with 0xFF000000 makes the row colour opaque.
                    view2.setBackgroundColor(0xFF000000 | sumRow.color);
                    final SumsActivity sumsActivity = (SumsActivity)owner;
                    int textColor;
                    // With a theme of -1, the text colour is chosen against the row colour.
                    // Otherwise, whether the theme's luminance exceeds 0.5 picks one of two
                    // constants, which is then OR-ed with the theme colour.
                    if (sumsActivity.appTheme == -1) {
                        textColor = AppUtils.pickOverlayColor(0xFF000000 | sumRow.color, sumsActivity.dbVersion);
                    }
                    else {
                        final int savedTheme = sumsActivity.appTheme;
                        final double n = AppUtils.luminance(savedTheme);
                        textColor = ((n > 0.5) ? -1291845632 : -1979711488);
                        textColor |= savedTheme;
                    }
                    ((TextView)view2.findViewById(2131297130)).setTextColor(textColor);
                    ((TextView)view2.findViewById(2131296862)).setTextColor(textColor);
                    ((TextView)view2.findViewById(2131297130)).setText(Float.toString(sumRow.weight));
                }
                return view2;
            }
        }
    }
}
