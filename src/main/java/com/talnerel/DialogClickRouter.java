/*
 * Handles a dialog button press for one of three flows, chosen by kind: kinds 0 and 1 act on a
 * ReminderActivity, and any other kind acts on a NoteActivity. The branch is picked by the
 * position given at construction, not by the button index passed to onClick, so each button needs
 * its own instance. Both reminder flows leave the same way: bit 0 of ReminderActivity.launchFlags
 * decides whether the activity is finished outright or cleaned up and sent home.
 */
package com.talnerel;

import android.content.DialogInterface;

public final class DialogClickRouter implements DialogInterface.OnClickListener {
    public final int kind;
    public final ListenerHolder holder;
    public final int position;

    /**
     * Argument order is host, position, kind. The host must be of the class its kind expects, or
     * the cast in onClick throws ClassCastException.
     */
    public DialogClickRouter(ListenerHolder host, int i, int i2) {
        this.kind = i2;
        this.holder = host;
        this.position = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        boolean scheduleFromNote;
        int i2 = this.position;
        ListenerHolder host = this.holder;
        switch (kind) {
            case 0:
                ReminderActivity reminderActivity = (ReminderActivity) host;
                if (i2 == 1) {
                    // With bit 0 clear, cleanup is told true and nothing finishes here. With the
                    // bit set, cleanup gets false and finish follows.
                    reminderActivity.finishAndCleanup((ReminderActivity.launchFlags & 1) == 0);
                    if ((ReminderActivity.launchFlags & 1) != 0) {
                        reminderActivity.finish();
                    }
                } else {
                    int i4 = ReminderActivity.mode;
                    // Any other position discards: cleanup without the flag, then a restart to
                    // home whatever launchFlags holds.
                    reminderActivity.finishAndCleanup(false);
                    ReminderActivity.restartToHome(reminderActivity);
                }
                dialogInterface.dismiss();
                return;
            case 1:
                ReminderActivity reminderActivity2 = (ReminderActivity) host;
                // Page 2 of the pager is treated as the edit fragment, and the reminder is built
                // from its current input.
                ReminderEditFragment reminderEditFragment = (ReminderEditFragment) reminderActivity2.pagerAdapter.instantiateItem(reminderActivity2.pager, 2);
                ListItem buildValidReminder = reminderEditFragment.buildValidReminder();
                boolean z = false;
                // Only a valid reminder whose type is not -1 is stored; mode 2 schedules it
                // instead and never reports success.
                if (buildValidReminder != null && buildValidReminder.type != -1) {
                    if (ReminderActivity.mode != 2) {
                        scheduleFromNote = reminderActivity2.saveCurrentNote(buildValidReminder, false);
                    } else {
                        reminderActivity2.scheduleFromNote(buildValidReminder, false, reminderEditFragment.matchResult);
                        scheduleFromNote = false;
                    }
                    z = scheduleFromNote;
                }
                // Position 1 leaves the same way as kind 0, whether or not the reminder was
                // stored.
                if (i2 == 1) {
                    reminderActivity2.finishAndCleanup((ReminderActivity.launchFlags & 1) == 0);
                    if ((ReminderActivity.launchFlags & 1) != 0) {
                        reminderActivity2.finish();
                    }
                } else {
                    reminderActivity2.finishAndCleanup(false);
                    // z is true only after a save of a non-null reminder, so its id is available
                    // for launchMain here.
                    if (z && (ReminderActivity.launchFlags & 1) != 0) {
                        // Example: a saved reminder with bit 0 set and a known note database opens
                        // the main screen on that reminder's id and returns before restartToHome.
                        // A null noteDbName falls through to the restart.
                        String str = reminderActivity2.noteDbName;
                        if (str != null) {
                            AbstractPagerActivity.launchMain(reminderActivity2, str, buildValidReminder.id);
                            reminderActivity2.finish();
                            return;
                        }
                    }
                    ReminderActivity.restartToHome(reminderActivity2);
                    return;
                }
                return;
            default:
                NoteActivity noteActivity = (NoteActivity) host;
                if (i2 == 1) {
                    boolean z2 = NoteActivity.editing;
                    // Position 1 leaves edit mode. The fragment, the static editing flag and the
                    // options menu are updated together so the menu matches the fragment.
                    noteActivity.edfrag.setEditMode(false);
                    NoteActivity.editing = false;
                    noteActivity.invalidateOptionsMenu();
                } else {
                    // Any other position continues the back press through callSuperBackPressed.
                    NoteActivity.callSuperBackPressed(noteActivity);
                }
                dialogInterface.dismiss();
                return;
        }
    }
}
