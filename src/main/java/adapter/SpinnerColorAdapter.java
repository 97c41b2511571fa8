/*
 * Wraps ArrayAdapter so that every spinner row it builds is recoloured before it is shown. The
 * resource-id constructor only reads the string array and hands it to the array constructor, which
 * sets both platform layouts. ArrayAdapter still inflates and recycles each TextView, and the two
 * overrides then apply the colours on every call.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner rows from a string array (resource id or array) drawn in the given text colour; the
 * drop-down rows also get the given background colour.
 */
public final class SpinnerColorAdapter extends ArrayAdapter<CharSequence> {
    public final int textColor;
    public final int backgroundColor;

    public SpinnerColorAdapter(Context context, int arrayId, int textColor, int backgroundColor) {
        this(context, context.getResources().getTextArray(arrayId), textColor, backgroundColor);
    }

    public SpinnerColorAdapter(Context context, CharSequence[] labels, int textColor, int backgroundColor) {
        super(context, android.R.layout.simple_spinner_item, labels);
        // ArrayAdapter otherwise uses the closed-row layout for the drop-down too.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the root of simple_spinner_item is a TextView; the colour is set
        // on each call because convertView may be a recycled row.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(textColor);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTextColor(textColor);
        // Only drop-down rows get the background, so the closed spinner keeps its own.
        view.setBackgroundColor(backgroundColor);
        return view;
    }
}
