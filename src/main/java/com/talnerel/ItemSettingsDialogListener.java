/*
 * Handles a dialog button for ItemSettingsActivity. Action 0 closes the activity and dismisses the
 * dialog. Any other action first saves the item collected from the activity's inputs, then closes
 * it.
 */
package com.talnerel;

import android.content.DialogInterface;

public final class ItemSettingsDialogListener
implements DialogInterface.OnClickListener
{
    public final ItemSettingsActivity activity;
    public final int action;

    public ItemSettingsDialogListener(ItemSettingsActivity owner, int actionId) {
        action = actionId;
        activity = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        ItemSettingsActivity target = activity;

        switch (action) {
        case 0:
            // Finishing before dismissing means nothing is saved on this path.
            target.finish();
            dialog.dismiss();

            break;
        default:
            // collectItem runs before saveItem, so the saved values are whatever the activity
            // holds when the button is pressed.
            target.saveItem(target.collectItem());
            target.finish();
        }
    }
}
