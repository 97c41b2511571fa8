/*
 * Handles clicks on the main screen by kind. Kind 0 opens dialog 3, and kinds 1 and 2 open dialogs
 * 7 and 26. Kind 3 and any other value launch an external view intent and log an event.
 */
package com.talnerel;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talnerel.light.MainActivityLight;
import app.viewutils.ViewUtils;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivityLight activity;

    public MainActivityClickListener(MainActivityLight activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        switch (this.kind) {
            case 0:
                this.activity.showDialog(3);
                return;
            case 1:
                // Dialogs 7 and 26 open only when the sort spinner holds at least one item; with
                // none, the click does nothing.
                if (this.activity.sortSpinner.getCount() != 0) {
                    this.activity.showDialog(7);
                }
                return;
            case 2:
                if (this.activity.sortSpinner.getCount() != 0) {
                    this.activity.showDialog(26);
                }
                return;
            case 3:
                // Kind 3 opens a web page and records event 804; the default opens a store listing
                // URI and records 803, both through the config that ViewUtils loads.
                intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.notebook-apps.example/apps/node/437"));
                this.activity.startActivity(intent);
                ViewUtils.getInstance().getClass();
                ViewUtils.loadConfig().trackEvent(804);
                return;
            default:
                intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.notebook.pro"));
                this.activity.startActivity(intent);
                ViewUtils.getInstance().getClass();
                ViewUtils.loadConfig().trackEvent(803);
                return;
        }
    }
}
