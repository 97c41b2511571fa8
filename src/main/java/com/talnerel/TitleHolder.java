/*
 * Holder for a single title TextView reference.
 */
package com.talnerel;

import android.widget.TextView;

public final class TitleHolder {
    public TextView titleView;
}
