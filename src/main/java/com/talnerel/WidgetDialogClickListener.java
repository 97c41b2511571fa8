/*
 * Applies a dialog button press to the widget setup activity by kind, setting the flags or title
 * that the setup click listener reads when it saves.
 */
package com.talnerel;

import android.content.DialogInterface;
import android.view.View;

import com.talnerel.light.WidgetSetupLightActivity;

public final class WidgetDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final WidgetSetupLightActivity activity;

    public WidgetDialogClickListener(WidgetSetupLightActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                // pendingChange later makes the save path copy a stored preference value to this
                // widget in mode 2.
                this.activity.pendingChange = true;
                return;
            case 1:
                // busy, together with hasSaved, later makes the save path clear the widget's
                // stored value; the reset button is also hidden.
                this.activity.busy = true;
                this.activity.resetButton.setVisibility(View.GONE);
                return;
            default:
                // The typed text becomes both the title and the summary text, and the save path
                // stores the summary text as the widget's display name.
                this.activity.title = this.activity.inputField.getText().toString();
                this.activity.summaryView.setText(this.activity.title);
                return;
        }
    }
}
