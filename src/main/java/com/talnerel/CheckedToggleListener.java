/*
 * Routes a compound button's checked-state change on the reminder edit fragment to the section
 * chosen by kind. Kinds 0 and 2 call the fragment's own visibility methods. Kinds 1, 3 and 4 show
 * or hide the interval, month-day or month spinner, and every other value, negatives included,
 * toggles the year spinner.
 */
package com.talnerel;

import android.widget.CompoundButton;

public final class CheckedToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final ReminderEditFragment target;

    public CheckedToggleListener(ReminderEditFragment fragment, int kind) {
        this.kind = kind;
        this.target = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.kind) {
            case 0:
                this.target.setRepeatOptionsVisible(isChecked);
                return;
            case 1:
                // 0 and 8 are View.VISIBLE and View.GONE, so unchecking hides the spinner and
                // frees its layout space.
                this.target.intervalSpinner.setVisibility(isChecked ? 0 : 8);
                return;
            case 2:
                this.target.setWeekdayOptionsVisible(isChecked);
                return;
            case 3:
                this.target.monthdaySpinner.setVisibility(isChecked ? 0 : 8);
                return;
            case 4:
                this.target.monthSpinner.setVisibility(isChecked ? 0 : 8);
                return;
            default:
                this.target.yearSpinner.setVisibility(isChecked ? 0 : 8);
                return;
        }
    }
}
