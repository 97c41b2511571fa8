/*
 * Holds a title view and a subtitle view together.
 */
package com.talnerel;

import android.widget.TextView;

public final class TextViewPair {
    public TextView titleView;
    public TextView subtitleView;
}
