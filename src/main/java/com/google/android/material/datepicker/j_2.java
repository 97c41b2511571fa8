package com.google.android.material.datepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import app.colorpicker.RgbInputDialog;
import app.viewutils.ViewUtils;

import com.talnerel.CalendarFragment;
import com.talnerel.DatesSettingsFragment;
import com.talnerel.ReminderActivity;

/**
 * The app's merged button listener (not a material class; the name is the one its callers use).
 * The kind picks the owner and the action: 2 DatesSettingsFragment, clear the date (the pickers
 * show now); 4 a Dialog, dismiss it; 5 the reminder list (CalendarFragment), add a reminder, which
 * needs the default book at version 2 or later; 10 RgbInputDialog's confirm button: the colour of
 * its three fields goes to the colour picker (message 2, arg1 = the colour) and the dialog closes;
 * 12 the full-version link of ComplexNoteActivityLight's dialog 13: the store page, as the main
 * screen's dialog 13 opens it. Kinds 1 (add a date rule) and 3 (LabeledPanelFragment, whose base
 * is missing) are not written here yet.
 */
public final class j_2 implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public j_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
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

    /** One colour channel typed in a field: 0 to 255, and 0 for an empty or unreadable field. */
    private static int channel(EditText field) {
        try {
            return Math.max(0, Math.min(255, Integer.parseInt(field.getText().toString().trim())));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
