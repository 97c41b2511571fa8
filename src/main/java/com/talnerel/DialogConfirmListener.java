/*
 * Handles confirmation dialog clicks for two hosts. With kind 0 and the positive button, a
 * MainActivityLight acts on its lastNoteId: it runs a database command, deletes an item on the
 * current page, or deletes a whole database file. Any other kind deletes the note a NoteActivity
 * is editing and always finishes that activity. Deleting a database first moves the app off that
 * database if it is the open one. It then retries while another open handle still names the file,
 * and ends by refreshing widgets and the spinner or by showing an error code.
 */
package com.talnerel;

import android.content.DialogInterface;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.talnerel.light.MainActivityLight;

import java.util.ArrayList;

import app.viewutils.ViewUtils;
import storage.DbFiles;
import tasks.DBTask;
import app.base.AppUtils;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {

    /**
     * 0 selects the MainActivityLight path; every other value takes the NoteActivity path.
     */
    public final int kind;
    /**
     * Cast to MainActivityLight or NoteActivity depending on kind, so a host of the wrong type
     * throws ClassCastException.
     */
    public final ListenerHolder host;

    public DialogConfirmListener(ListenerHolder host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dlg, int btnId) {
        switch (kind) {
            case 0: {
                // -1 is DialogInterface.BUTTON_POSITIVE; any other button makes kind 0 return
                // without doing anything.
                if (btnId == -1) {
                    AbstractPagerActivity activity = (MainActivityLight)this.host;
                    // Values of lastNoteId outside 0 to 3 match no case and do nothing.
                    switch (activity.lastNoteId) {
                        case 3: {
                            // The command code depends on the flags: 53 when they are 6 or more, 3
                            // otherwise, both with argument "1".
                            int flags = ((MemDatabase)AbstractPagerActivity.currentDb).getFlags(false);
                            MemDatabase database = (MemDatabase)AbstractPagerActivity.currentDb;
                            // A negative exec result skips the follow-up command, the cache clear,
                            // shareAndFinish and the toast.
                            if (database.exec(database.buildExecCommand(flags >= 6 ? 53 : 3, "1")) >= 0) {
                                ((MemDatabase)AbstractPagerActivity.currentDb).exec(AbstractDatabase.commandNames[39]);
                                SavedPosition.clearCache();
                                ((MainActivityLight)this.host).shareAndFinish(true);
                                AppUtils.showToastAndLog(MyContext.getContext(), ((MainActivityLight)this.host).getString(2131820886));
                            }
                            break;
                        }
                        case 2:
                            // Cases 2 and 1 differ only in the last argument passed to deleteItem,
                            // false here and true below.
                            activity.getCurrentPage().deleteItem(((MainActivityLight)this.host).lastIndex, AbstractPagerActivity.selectDatabase(((MainActivityLight)this.host).lastIndex), false);
                            break;
                        case 1:
                            activity.getCurrentPage().deleteItem(((MainActivityLight)this.host).lastIndex, AbstractPagerActivity.selectDatabase(((MainActivityLight)this.host).lastIndex), true);
                            break;
                        case 0: {
                            String description;
                            String path;
                            // The database is opened only to read its file path and journal
                            // directory for the deleter, then closed again; when it can't be
                            // opened, both stay null.
                            AbstractDatabase restoreDb2 = SettingsStore.openDatabase(activity.currentTitle);
                            if (restoreDb2 != null) {
                                path = ((MemDatabase)restoreDb2).getFilePath();
                                description = ((MemDatabase)restoreDb2).getJournalDir();
                                ((MemDatabase)restoreDb2).closeHandle(false);
                            } else {
                                description = null;
                                path = null;
                            }
                            // If the database being deleted is the open one, it is closed, setting
                            // 0 is pointed at the base database name, and that database is
                            // reopened. Otherwise the delete would target a file still held as
                            // currentDb.
                            if (AbstractPagerActivity.currentDb.getFileName().equals(((MainActivityLight)this.host).currentTitle)) {
                                ((MemDatabase)AbstractPagerActivity.currentDb).closeHandle(true);
                                SettingsStore.setString(0, (String) ((MainActivityLight)this.host).basePath.databaseName);
                                AbstractPagerActivity.currentDb = AbstractPagerActivity.openDatabase(false);
                            }

                            // Deletion proceeds only when the file is found and the title is
                            // non-null and has no ':'. Every other case falls through to error -68
                            // below.
                            if (DbFiles.findFile(((MainActivityLight)this.host).currentTitle) != null) {
                                String title = ((MainActivityLight)this.host).currentTitle;
                                if (title != null && title.indexOf(':') == -1) {
                                    DBTask deleter = new MemDatabase.DBDeleter(SettingsStore.dbPath, ((MainActivityLight)this.host).currentTitle, path, description, false);
                                    int status;
                                    int retries = 0;
                                    // The scan of open files and the delete run while holding the
                                    // registry lock. A match gives -103 and a retry: at most 4
                                    // attempts with a 1 s sleep after each -103, so about 4 s
                                    // before giving up.
                                    do {
                                        // delete only if it is not open
                                        synchronized (dbcore.Checksum.class) {
                                            // The deleter's name is compared with the file name of
                                            // each database in the shared open list, which is
                                            // reread on each step while the lock is held.
                                            String dbName = deleter.getDBName();
                                            int i = 0;
                                            while (true) {
                                                ArrayList files = dbcore.Checksum.openDatabases;
                                                if (i >= files.size()) {
                                                    status = deleter.doDBTask();
                                                    break;
                                                }
                                                if (((AbstractDatabase)files.get(i)).getFileName().equals(dbName)) {
                                                    status = -103;
                                                    break;
                                                }
                                                i++;
                                            }
                                        }
                                        // Any status other than -103 ends the retry loop at once,
                                        // whether success or another error.
                                        if (status != -103)
                                            break;

                                        try {
                                            Thread.sleep(1000L);
                                        } catch (Exception ex) {
                                        }
                                    } while (++retries < 4);

                                    // Status 0 is success: widgets showing this title are
                                    // refreshed, the notifier (if set) is told the data changed,
                                    // and the spinner reselects by title.
                                    if (status == 0) {
                                        ViewUtils.refreshWidgets(((MainActivityLight)this.host).currentTitle);
                                        ViewUtils ntf = AbstractDatabase.notifier;
                                        if (ntf != null)
                                            ntf.notifyWidgetDataChanged();
                                        AbstractPagerActivity owner = (MainActivityLight)this.host;
                                        owner.refreshSpinnerSelection(owner.currentTitle);
                                        return;
                                    }
                                    // Any other status, including -103 left after the fourth
                                    // attempt, is shown as an error toast with that code.
                                    AppUtils.showErrorToast(MyContext.getContext(), null, status);
                                    return;
                                }
                            }
                            AppUtils.showErrorToast((MainActivityLight)this.host, null, -68);
                            break;
                        }
                    }
                }

                return;
            }
            default: {
                // The note is deleted under the geo prefix, a space and the edited text. For
                // example, prefix "P" and text "abc" give "P abc".
                NoteActivity activity = (NoteActivity) this.host;
                String text = activity.edfrag.editText.getText().toString();
                String title = activity.geo_text_prefixed + " " + text;
                String dbName = activity.dbname;
                // Only a successful delete hands the edited text back as the activity result.
                if (NoteActivity.deleteNote(activity.subobject_id, title, dbName))
                    activity.returnResult(text);
                // finish runs whether or not the delete succeeded.
                activity.finish();
                return;
            }
        }
    }
}
