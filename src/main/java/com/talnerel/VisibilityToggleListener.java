/*
 * Shows the panel when the toggle is checked, fills the owner's note input with the current
 * importCount, puts the cursor after its last digit and asks for the soft keyboard only if the
 * input takes focus; unchecking hides the panel.
 */
package com.talnerel;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final LinearLayout panel;
    public final AbstractPagerActivity owner;

    public VisibilityToggleListener(AbstractPagerActivity owner,
                             LinearLayout panel) {
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
        if (isChecked) {
            panel.setVisibility(View.VISIBLE);
            final String text = Integer.toString(AbstractPagerActivity.importCount);
            final AbstractPagerActivity activity = owner;
            activity.noteInput.setText(text);
            // A count of 12 gives selection 2, just after the text.
            activity.noteInput.setSelection(text.length());
            if (activity.noteInput.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(activity.noteInput, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            panel.setVisibility(View.GONE);
        }
    }
}
