/*
 * Acts as a button in preference screens: when its dialog closes with a positive result, it
 * reports the value true to the change listener and then calls notifyChanged so the preference
 * refreshes.
 */
package com.talnerel;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class ButtonPreference extends DialogPreference {
    public ButtonPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            try {
                // With no listener set, this call throws a NullPointerException, which is caught,
                // so notifyChanged still runs.
                getOnPreferenceChangeListener().onPreferenceChange(this, true);
            } catch (Exception e) {
                // Ignore a missing or failing change listener
            }
            notifyChanged();
        }
    }

    public ButtonPreference(Context ctxt, AttributeSet attrs, int defStyleAttr) {
        super(ctxt, attrs, defStyleAttr);
    }
}
