package com.talnerel;

import android.app.Dialog;
import android.view.View;

import app.base.AppUtils;
import restore.RestoreRequest;

import java.io.File;

/**
 * OK of the restore dialogs 5 and 14: the backup chosen in categorySpinner ("<name>data.db", from
 * folder or, when picked as a document, from its stream) is restored as book <name>
 * (DataUtils.importDatabase), then its files are written by a DownloadTask. A locked backup
 * (-14) keeps the dialog open with the password field (filterContainer) shown and the book
 * pending; Cancel (DialogClickListener2) drops the pending book.
 */
public final class FileDialogListener implements View.OnClickListener {
    public final AbstractPagerActivity activity;
    public final Dialog dialog;
    public final File folder;
    public final int kind;

    public FileDialogListener(AbstractPagerActivity activity, Dialog dialog, File folder, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.folder = folder;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        AbstractPagerActivity activity = this.activity;
        Group group = (Group) activity.categorySpinner.getSelectedItem();
        if (group == null || group.name == null) {
            dialog.dismiss();
            return;
        }
        // The same reading of the name as SpinnerSelectListener(1): "notesdata.db (…)" is "notes".
        String fileName = group.name;
        int end = fileName.indexOf(" (");
        if (end > 0) {
            fileName = fileName.substring(0, end);
        }
        String name = fileName.length() > 7 && fileName.endsWith("data.db") ? fileName.substring(0, fileName.length() - 7) : fileName;

        RestoreRequest request = new RestoreRequest();
        request.source = SettingsStore.dbPath;
        request.title = SettingsStore.getDbDirectory();
        request.account = SettingsStore.dbPath;
        request.dbName = name;
        request.options = "mwn";
        request.fileName = fileName;
        DownloadParams[] params = new DownloadParams[1];
        int result = DataUtils.importDatabase(request, params, folder, group.stream, group.size);
        group.stream = null;
        if (result == -14) {
            // Locked: the book and its transfer are kept until a password opens it or Cancel.
            AbstractPagerActivity.dbName = name;
            AbstractPagerActivity.currentSelection = params[0];
            AbstractPagerActivity.dialogShown = true;
            activity.filterContainer.setVisibility(View.VISIBLE);
            AppUtils.showErrorToast(activity, null, result);
            return;
        }
        AbstractPagerActivity.dbName = null;
        AbstractPagerActivity.currentSelection = null;
        activity.searchInput.setText("");
        if (result == 0) {
            AppUtils.showToastAndLog(activity, activity.getString(2131820877, name));
            if (params[0] != null && params[0].output != null) {
                DownloadTask task = new DownloadTask();
                task.mode = -1;
                task.flags = 3;
                DataUtils.defaults.enqueue(task, params[0], true, -1);
            }
        } else {
            AppUtils.showErrorToast(activity, null, result);
        }
        dialog.dismiss();
    }
}
