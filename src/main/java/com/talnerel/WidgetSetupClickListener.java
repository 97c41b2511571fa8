/*
 * Handles the buttons of the widget setup screen, chosen by kind. Kind 0 checks the form and packs
 * the choices into bits of widgetMode. It then resolves a row id in the selected database, writes
 * the widget's settings record, refreshes the widget and finishes with an OK result. The other
 * kinds finish or open dialogs. The click reads and writes state kept on the shared setup activity
 * (widgetMode, savedIndex, pendingChange, busy, hasSaved), and the dialog listener sets some of
 * that state beforehand.
 */
package com.talnerel;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import app.base.AppUtils;
import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.talnerel.light.ComplexNoteActivityLight;
import com.talnerel.light.MWMLightWidgetProvider;
import com.talnerel.light.WidgetSetupLightActivity;
import format.SqlFormatter;
import app.viewutils.ViewUtils;

public final class WidgetSetupClickListener implements View.OnClickListener {
    /**
     * kind selects the action in onClick; 0 is the save path.
     */
    public final int kind;
    public final WidgetSetupLightActivity activity;

    public WidgetSetupClickListener(WidgetSetupLightActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                int storedFlags = SettingsStore.getFieldInt(this.activity.appWidgetId, 1);
                // storedFlags is -1 when the widget has nothing stored under field 1; the widget
                // counts as already flagged only if bit 64 is set and the low four bits, the mode,
                // equal 2.
                boolean removeFrozenColumn = storedFlags != -1 && (storedFlags & 64) != 0 && (storedFlags & 15) == 2;
                // At least one of the two boxes must be checked; otherwise a toast is shown and
                // nothing is saved.
                if (!this.activity.showBox.isChecked() && !this.activity.expandBox.isChecked()) {
                    AppUtils.showToastAndLog(MyContext.getContext(), this.activity.getString(R.string.needSelect));
                    return;
                }
                if (!this.activity.expandBox.isChecked()) {
                    // -129 has every bit set except 128, so this clears only the expand bit.
                    this.activity.widgetMode &= -129;
                }
                if (this.activity.showBox.isChecked()) {
                    // Integer.MIN_VALUE sets only the sign bit, so a checked show box makes the
                    // mode negative.
                    this.activity.widgetMode |= Integer.MIN_VALUE;
                }
                String prefsKey = null;
                // The low byte picks the extra options. Cases 130 to 132 match only while bit 128
                // is set (for example, mode 2 plus 128 gives 130), so a cleared expand bit skips
                // this switch.
                switch (this.activity.widgetMode & 255) {
                    case 130:
                        if (this.activity.pendingChange) {
                            // prefsKey stays null unless pendingChange is set in this case; later
                            // it is used only in mode 2.
                            prefsKey = SettingsStore.getValue(SettingsStore.getIntFrom(991, -2, SettingsStore.settingsDb));
                        }
                        if (this.activity.styleGroup.getCheckedRadioButtonId() == R.id.radio11) {
                            this.activity.widgetMode |= 16;
                        }
                        if (this.activity.flagBox.isChecked()) {
                            this.activity.widgetMode |= 64;
                            if (!removeFrozenColumn) {
                                int widgetId = this.activity.appWidgetId;
                                // Setting 991 is claimed for this widget only when it holds a
                                // different id; 849 becomes 0 for id -2 and 1 otherwise.
                                if (widgetId != -1 && SettingsStore.getIntFrom(991, -1, SettingsStore.settingsDb) != widgetId) {
                                    SettingsStore.findFlaggedEntry(true);
                                    SettingsStore.setInt(991, widgetId);
                                    SettingsStore.setInt(849, widgetId == -2 ? 0 : 1);
                                }
                            }
                        }
                        break;
                    case 131:
                        if (this.activity.wrapGroup.getCheckedRadioButtonId() == R.id.radio12) {
                            this.activity.widgetMode |= 16;
                        }
                        break;
                    case 132:
                        if (this.activity.alignGroup.getCheckedRadioButtonId() == R.id.radio13) {
                            this.activity.widgetMode |= 16;
                        }
                        break;
                }
                // A widget that was flagged before but now leaves mode 2, or has its flag box
                // unchecked, resets 991 to -2 and 849 to 0.
                if (removeFrozenColumn && ((this.activity.widgetMode & 15) != 2 || !this.activity.flagBox.isChecked())) {
                    SettingsStore.setInt(991, -2);
                    SettingsStore.setInt(849, 0);
                }
                if (this.activity.extraBox.isChecked()) {
                    // 8388608 is bit 23; 65536 and 131072 below are bits 16 and 17, and the
                    // priority radios set at most one of them.
                    this.activity.widgetMode |= 8388608;
                }
                if (this.activity.priorityGroup.getCheckedRadioButtonId() == R.id.radio8) {
                    this.activity.widgetMode |= 65536;
                } else if (this.activity.priorityGroup.getCheckedRadioButtonId() == R.id.radio6) {
                    this.activity.widgetMode |= 131072;
                }
                int position = this.activity.dataSpinner.getSelectedItemPosition();
                // -1 is the spinner's no-selection position, so the click stops with a toast.
                if (position == -1) {
                    AppUtils.showToastAndLog(MyContext.getContext(), this.activity.getString(R.string.needSelectSample, ""));
                    return;
                }
                String selectedName = ((Group) this.activity.dataSpinner.getItemAtPosition(position)).name;
                String title = this.activity.getString(R.string.note_new_title);
                String hint = this.activity.getString(R.string.note_new_hint);
                // Mode 3 uses the search title and no hint, so the command below gets no hint
                // argument.
                if ((this.activity.widgetMode & 15) == 3) {
                    title = this.activity.getString(R.string.search_desc);
                    hint = null;
                }
                // Mode 5 skips the database lookup and stores row index 0.
                if ((this.activity.widgetMode & 15) == 5) {
                    this.activity.savedIndex = 0;
                } else {
                    // Choosing a data source other than the activity's current one invalidates the
                    // saved row index.
                    if (!this.activity.data.equals(selectedName)) {
                        this.activity.savedIndex = -1;
                    }
                    int rowIndex = this.activity.savedIndex;
                    int localID;
                    AbstractDatabase abstractDatabase = SettingsStore.openDatabase(selectedName);
                    if (abstractDatabase != null) {
                        MemDatabase c = (MemDatabase) abstractDatabase;
                        RSetCursor result;
                        // The command runs only when the database reports flags of at least 5 and
                        // is not marked deleteOnClose. Its arguments are built as text: index -1,
                        // title New and no hint give 3,-1,-1,NULL,'New'.
                        if (c.getFlags(false) >= 5 && !abstractDatabase.deleteOnClose
                                && (result = c.queryCursor(c.buildExecCommand(51,
                                        new StringBuilder("3,").append(rowIndex).append(",-1,NULL,'").append(title)
                                                .append("'").append(hint == null ? "" : SqlFormatter.concat(",'", hint, "'"))
                                                .toString()))) != null) {
                            // The first column of the first row becomes the local id; a result
                            // with no fields leaves it at -1.
                            if (result.rset.fieldCount > 0) {
                                result.moveToFirst();
                                localID = result.getInt(0);
                                abstractDatabase.processFlags(5);
                            } else {
                                localID = -1;
                            }
                            result.close();
                        } else {
                            localID = -1;
                        }
                        // The handle is closed only on the branch where a database was opened.
                        c.closeHandle(false);
                    } else {
                        localID = -1;
                    }
                    this.activity.savedIndex = localID;
                    // On failure, the database is reopened only to choose the message: flags below
                    // 5 give the unsupported text, otherwise the select-sample text, both
                    // formatted with the data name.
                    if (localID == -1) {
                        boolean unsupported;
                        abstractDatabase = SettingsStore.openDatabase(selectedName);
                        if (abstractDatabase != null) {
                            MemDatabase c = (MemDatabase) abstractDatabase;
                            unsupported = c.getFlags(false) < 5;
                            c.closeHandle(false);
                        } else {
                            unsupported = false;
                        }
                        int id = unsupported ? R.string.widget_regex_unsupport : R.string.needSelectSample;
                        AppUtils.showToastAndLog(MyContext.getContext(), this.activity.getString(id, selectedName));
                        return;
                    }
                }
                AppWidgetManager manager = AppWidgetManager.getInstance(this.activity);
                int id = this.activity.appWidgetId;
                int widgetFlags = this.activity.widgetMode;
                String display = this.activity.summaryView.getText().toString();
                int localID = this.activity.savedIndex;
                // lookupId returns -1 when the widget has no settings slot yet.
                int nif = SettingsStore.lookupId(id);
                String key;
                if (nif == -1) {
                    // look for a free settings slot (1000..1099) for this widget
                    key = SettingsStore.getStringFrom(848, SettingsStore.settingsDb, null);
                    // Slots are tried from 1000 upward. The first slot that indexOfKey reports
                    // absent is recorded by appending "id slot;" to the string under 848; for
                    // example, id 42 and slot 1000 turn a null string into ;42 1000;. If all 100
                    // slots are taken, nif stays -1 and no record is written.
                    int i = 1000;
                    while (i < 1100) {
                        if (SettingsStore.indexOfKey(i, key) == -1) {
                            if (key == null) {
                                key = ";";
                            }
                            SettingsStore.putString(SettingsStore.settingsDb, 848, key + id + " " + i + ";", false);
                            nif = i;
                            break;
                        }
                        i++;
                    }
                    if (nif != -1) {
                        // The record is display;flags;name;localID with field 4's current text
                        // appended, for example Notes;-2147483518;Work;7 for a shown, expanded
                        // mode 2 widget.
                        key = SettingsStore.getField(nif, 4);
                        SettingsStore.setString(nif, display + ";" + widgetFlags + ";" + selectedName + ";" + localID + (key == null ? "" : key));
                    }
                } else {
                    key = SettingsStore.getField(nif, 4);
                    SettingsStore.setString(nif, display + ";" + widgetFlags + ";" + selectedName + ";" + localID + (key == null ? "" : key));
                }
                // In mode 2, a pending change copies prefsKey to this widget unless its id is -2
                // or prefsKey is null; otherwise a busy widget that was saved before gets an empty
                // value.
                if ((this.activity.widgetMode & 15) == 2) {
                    if (this.activity.pendingChange) {
                        id = this.activity.appWidgetId;
                        if (!(id == -2 || prefsKey == null)) {
                            SettingsStore.setValue(id, prefsKey);
                        }
                    } else if (this.activity.busy && this.activity.hasSaved) {
                        SettingsStore.setValue(this.activity.appWidgetId, "");
                    }
                }
                // For a saved widget with bit 128 set, the list data change is signalled both
                // before and after the provider rebuilds the views, with updateAppWidget called in
                // between.
                if (this.activity.hasSaved && (this.activity.widgetMode & 128) != 0) {
                    manager.notifyAppWidgetViewDataChanged(this.activity.appWidgetId, R.id.complexWidgetList);
                }
                if (this.activity.hasSaved) {
                    manager.updateAppWidget(this.activity.appWidgetId, null);
                }
                MWMLightWidgetProvider.updateWidget(this.activity, new Intent(this.activity, ComplexNoteActivityLight.class), ViewUtils.createReminderIntent(this.activity), MWMLightWidgetProvider.class, manager, this.activity.appWidgetId);
                if (this.activity.hasSaved && (this.activity.widgetMode & 128) != 0) {
                    manager.notifyAppWidgetViewDataChanged(this.activity.appWidgetId, R.id.complexWidgetList);
                }
                // -1 is RESULT_OK, and the widget id goes back under the appWidgetId extra.
                Intent resultValue = new Intent();
                resultValue.putExtra("appWidgetId", this.activity.appWidgetId);
                this.activity.setResult(-1, resultValue);
                this.activity.finish();
                return;
            }
            // Kind 1 finishes without setting a result; kinds 2 and 3 open dialogs 1 and 2, and
            // any other value opens dialog 3.
            case 1:
                this.activity.finish();
                return;
            case 2:
                this.activity.showDialog(1);
                return;
            case 3:
                this.activity.showDialog(2);
                return;
            default:
                this.activity.showDialog(3);
                return;
        }
    }
}
