/*
 * Click handler for a save dialog's confirm button. It packs two spinner selections into an
 * options value and starts a save task on the named database. It then closes that database handle
 * and dismisses the dialog.
 */
package com.talnerel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;

import app.base.AppUtils;

public final class SaveDialogClickListener implements View.OnClickListener {
    public final String databaseName;
    public final int mode;
    public final Spinner firstSpinner;
    public final Spinner secondSpinner;
    public final boolean flag;
    public final ListItem sorter;
    public final AlertDialog dialog;

    public SaveDialogClickListener(AlertDialog dialog, Spinner firstSpinner, Spinner secondSpinner, String databaseName, ListItem sorter, int mode, boolean flag) {
        this.firstSpinner = firstSpinner;
        this.secondSpinner = secondSpinner;
        this.databaseName = databaseName;

        this.sorter = sorter;
        this.mode = mode;
        this.flag = flag;
        this.dialog = dialog;

    }

    @Override
    public final void onClick(View view) {
        int firstPosition = firstSpinner.getSelectedItemPosition();

        int secondPosition = secondSpinner.getSelectedItemPosition();

        // The first position goes into bits 4 and up, and the second into bits 12 and up. For
        // example, 2 and 1 give 32 + 4096 = 4128. A first position above 255 would reach the
        // second's bits.
        int options = firstPosition << 4 | secondPosition << 12;
        Dialog dialog = this.dialog;

        // With both spinners on their first entry, only a message is shown and the dialog stays
        // open.
        if (firstPosition == 0 && secondPosition == 0) {
            AppUtils.showToastAndLog(dialog.getContext(), dialog.getContext().getString(2131821030));
        } else {
            Context context = dialog.getContext();
            AbstractDatabase database = SettingsStore.openDatabase(databaseName);

            // If the database cannot be opened, no task starts, but the dialog is still dismissed.
            if (database != null) {
                // The task gets the application context, which remains valid after this dialog is
                // dismissed just below.
                Context applicationContext = context.getApplicationContext();
                boolean flag = this.flag;
                ListItem sorter = this.sorter;
                ItemListFragment.startSaveTask(applicationContext, mode, flag, options, sorter, database);
                ((MemDatabase) database).closeHandle(true);
            }
            dialog.dismiss();
        }
    }

}
