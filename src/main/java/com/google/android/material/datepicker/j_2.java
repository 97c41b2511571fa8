package com.google.android.material.datepicker;

import android.app.Dialog;
import android.view.View;

import com.talnerel.CalendarFragment;
import com.talnerel.DatesSettingsFragment;
import com.talnerel.ReminderActivity;

/**
 * The app's merged button listener (not a material class; the name is the one its callers use).
 * The kind picks the owner and the action: 2 DatesSettingsFragment, clear the date (the pickers
 * show now); 4 a Dialog, dismiss it; 5 the reminder list (CalendarFragment), add a reminder, which
 * needs the default book at version 2 or later. Kinds 1 (add a date rule), 3, 10 and 12 belong to
 * other screens and are not written here yet.
 */
public final class j_2 implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public j_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2:
                ((DatesSettingsFragment) owner).updateDisplay(Long.MIN_VALUE);
                break;
            case 4:
                ((Dialog) owner).dismiss();
                break;
            case 5:
                ((ReminderActivity) ((CalendarFragment) owner).getActivity()).checkNoteCount(2);
                break;
            default:
                break;
        }
    }
}
