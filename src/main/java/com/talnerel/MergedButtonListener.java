package com.talnerel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import app.colorpicker.RgbInputDialog;
import app.viewutils.ViewUtils;


import java.util.Calendar;

/**
 * The app's merged button listener.
 * The kind picks the owner and the action: 1 DatesListPreference's add button, a date picked in a
 * date dialog joins the list as a fixed-date rule (day << 4 | month), kept when the list is
 * confirmed; 2 DatesSettingsFragment, clear the date (the pickers
 * show now); 4 a Dialog, dismiss it; 5 the reminder list (CalendarFragment), add a reminder, which
 * needs the default book at version 2 or later; 10 RgbInputDialog's confirm button: the colour of
 * its three fields goes to the colour picker (message 2, arg1 = the colour) and the dialog closes;
 * 12 the full-version link of ComplexNoteActivityLight's dialog 13: the store page, as the main
 * screen's dialog 13 opens it. Kind 3 (LabeledPanelFragment, whose base is missing) is not
 * written here yet.
 */
public final class MergedButtonListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public MergedButtonListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1:
                DatesListPreference preference = (DatesListPreference) owner;
                Calendar today = Calendar.getInstance();
                new DatePickerDialog(preference.getContext(), (picker, year, month, day) -> addDate(preference, day << 4 | month),
                        today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case 2:
                ((DatesSettingsFragment) owner).updateDisplay(Long.MIN_VALUE);
                break;
            case 4:
                ((Dialog) owner).dismiss();
                break;
            case 5:
                ((ReminderActivity) ((CalendarFragment) owner).getActivity()).checkNoteCount(2);
                break;
            case 10:
                RgbInputDialog dialog = (RgbInputDialog) owner;
                Message message = dialog.listener.obtainMessage(2);
                message.arg1 = Color.rgb(channel(dialog.redInput), channel(dialog.greenInput), channel(dialog.blueInput));
                dialog.listener.sendMessage(message);
                dialog.dismiss();
                break;
            case 12:
                ((Activity) owner).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.notebook.pro")));
                ViewUtils.loadConfig().trackEvent(803);
                break;
            default:
                break;
        }
    }

    /** Appends the rule to the preference's list, ordered and resolved as after a swipe removes one. */
    private static void addDate(DatesListPreference preference, int rule) {
        DatesListAdapter adapter = preference.adapter;
        if (adapter == null) {
            preference.adapter = preference.createAdapter(new int[] {rule}, null);
            preference.listView.setAdapter(preference.adapter);
            return;
        }
        adapter.items.add(new TalneRelEntry(adapter.items.size(), rule, 0, null));
        adapter.buildOrder(adapter.sortMode);
        adapter.computeDisplayValues();
        adapter.notifyDataSetChanged();
    }

    /** One colour channel typed in a field: 0 to 255, and 0 for an empty or unreadable field. */
    private static int channel(EditText field) {
        try {
            return Math.max(0, Math.min(255, Integer.parseInt(field.getText().toString().trim())));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
