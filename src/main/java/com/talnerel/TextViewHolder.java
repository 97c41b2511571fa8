/*
 * Holds a reference to one TextView in a mutable field.
 */
package com.talnerel;

import android.widget.TextView;

public final class TextViewHolder {
    public TextView textView;
}
