/*
 * Shows a scrolling help screen whose background and app bar colours come from stored settings,
 * with an up button that closes the activity.
 */
package com.talnerel;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;


public class HelpActivity extends ListenerHolder {
    @Override
    public final void onCreate(Bundle bundle) {
        // The theme is applied before super.onCreate so that it takes effect for the views
        // inflated below.
        AbstractPagerActivity.applyTheme(this);
        super.onCreate(bundle);
        setContentView(2131492983);
        int orientation = getResources().getConfiguration().orientation;
        View view = (ScrollView) findViewById(2131296747);
        setToolbar((Toolbar) findViewById(2131296861));
        int backgroundColor = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
        SettingsStore.getIntFrom(122, -1, SettingsStore.settingsDb);
        if (backgroundColor != -1) {
            // A stored -1 means no custom colour. Other values are RGB, and OR-ing in 0xff000000
            // makes them opaque.
            view.setBackgroundColor(backgroundColor | 0xff000000);
        }
        ActionBar appBar = getAppBar();
        if (appBar != null) {
            // Mask 7 covers use-logo, show-home and home-as-up; value 6 turns the last two on and
            // the logo off.
            appBar.setDisplayOptions(6, 7);
        }
        int barColor = SettingsStore.getIntFrom(124, -1, SettingsStore.settingsDb);
        if (barColor != -1 && appBar != null) {
            appBar.setBackgroundDrawable(new ColorDrawable(barColor | 0xff000000));
        }
        setTitle(getString(2131821170));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home item is the up arrow enabled above, so it just finishes the activity.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
