package com.talnerel;

import android.view.View;

/**
 * Kind 0 saves the reminder, kind 1 schedules it, and any other kind clears the editor.
 */
public final class ReminderClickListener implements View.OnClickListener {
    public final int kind;
    public final ReminderEditFragment fragment;

    public ReminderClickListener(ReminderEditFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ReminderEditFragment f;
        switch (this.kind) {
            case 0:
                f = this.fragment;
                ListItem n = f.buildValidReminder();
                // A null result or type -1 means no valid reminder was built. In that case, nothing
                // is saved and the text is kept. resetText(false) runs only after a successful
                // hand-off.
                if (n != null && n.type != -1) {
                    ((ReminderActivity) f.getActivity()).saveCurrentNote(n, true);
                    f.resetText(false);
                    return;
                }
                return;
            case 1:
                f = this.fragment;
                ListItem n2 = f.buildValidReminder();
                if (n2 != null && n2.type != -1) {
                    ((ReminderActivity) f.getActivity()).scheduleFromNote(n2, true, f.matchResult);
                    f.resetText(false);
                    return;
                }
                return;
            default:
                this.fragment.resetText(true);
                return;
        }
    }
}
