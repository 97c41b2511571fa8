/*
 * An edit text that, once attached to a window, disables and re-enables itself, printing any
 * exception from that toggle instead of throwing it.
 */
package com.talnerel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class SelEditText extends AppCompatEditText {
    public SelEditText(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            super.setEnabled(false);
            super.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
