/*
 * Keeps a preference's bit mask in step with dialog checks, enforcing mutually exclusive masks and
 * redrawing the list.
 */
package com.talnerel;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
    public final MultiSelectListToBitsPreference preference;
    
    public MultiChoiceListener(final MultiSelectListToBitsPreference preference) {
        super();
        this.preference = preference;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which, final boolean checked) {
        if (checked) {
            final int mSelectedBits = preference.selectedBits | 1 << which;
            preference.selectedBits = mSelectedBits;
            int index = 0;
            // Pairs of mutually exclusive bit masks: selecting one clears the other.
            while (index < preference.alternativeBits.size()) {
                final int index2 = index + 1;
                final int intValue = (int) preference.alternativeBits.get(index);
                // A trailing unpaired mask is ignored. Example: with the pair 0b0011 and 0b1100,
                // checking item 0 clears bits 2 and 3.
                if (index2 == preference.alternativeBits.size()) {
                    break;
                }
                final int intValue2 = (int) preference.alternativeBits.get(index2);
                if ((intValue & 1 << which) != 0x0) {
                    preference.selectedBits = (preference.selectedBits & ~intValue2);
                }
                else if ((intValue2 & 1 << which) != 0x0) {
                    preference.selectedBits = (preference.selectedBits & ~intValue);
                }
                index = index2 + 1;
            }
            // Set again because a pair can clear the bit just chosen.
            preference.selectedBits |= 1 << which;
            preference.dialogListView = ((AlertDialog) preference.getDialog()).getListView();
            if (preference.dialogListView != null) {
                preference.dialogListView.getResources();
                // The new adapter redraws the list, and its getView re-checks each item whose
                // stored state is checked.
                final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, preference.getContext(), preference.entries);
                preference.dialogListView.setAdapter(spinnerAdapter);
            }
        }
        else {
            preference.selectedBits &= ~(1 << which);
        }
        // Set on both check and uncheck.
        preference.changePending = true;
    }
}
