/*
 * Hosts the settings fragment under a theme chosen from stored setting 125, or the app theme when
 * that is unset, and tints the action bar from setting 124. Leaving by back notifies the active
 * pager session with message 7 when a theme restart is pending and 6 otherwise, then clears the
 * flag and refreshes all widgets.
 */
package com.talnerel;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import app.viewutils.ViewUtils;

public class SettingsActivity
	extends FragmentActivity
{

	/**
	 * Set by restartForTheme before the activity relaunches itself; being static, it carries over
	 * into the new instance and is read and cleared in onBackPressed.
	 */
	public static boolean restartPending;

	@Override
	public final void onBackPressed() {
		// send signal to the active session
		Handler alive = AbstractPagerActivity.activeSession;
		if (alive != null) {
			Message msg = alive.obtainMessage( 
				restartPending ? 7 : 6);
			alive.sendMessage(msg);
		}
		restartPending = false;
		ViewUtils.updateAllWidgets(-1);
		super.onBackPressed();	
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		AbstractPagerActivity.initSampleName(this);
		String mode = SettingsStore.getStringFrom(125, SettingsStore.settingsDb, "-1");
		int newThemeId = -1;

		// apply new theme		
		if (!mode.equals("-1")) {
			// Values 0 to 6 map to a platform theme; any other stored string leaves newThemeId at
			// -1 and falls back to the app theme.
			if (mode.equals("0")) 
				newThemeId = android.R.style.Theme_Holo;
			else if (mode.equals("1"))
				newThemeId = android.R.style.Theme_Holo_Light;
			else if (mode.equals("2"))
				newThemeId = android.R.style.Theme_DeviceDefault;
			else if (mode.equals("3"))
				newThemeId = android.R.style.Theme_DeviceDefault_Light;
			else if (mode.equals("4"))
				newThemeId = android.R.style.Theme_Black;
			else if (mode.equals("5"))
				newThemeId = android.R.style.Theme_Light;
			else if (mode.equals("6"))
				newThemeId = android.R.style.Theme_DeviceDefault_Light_DarkActionBar;
		}

		// The theme is applied before super.onCreate so the window is built with it.
		if (newThemeId != -1)
			setTheme(newThemeId);
		else
			AbstractPagerActivity.applyTheme(this);	
		super.onCreate(savedInstanceState);

		ActionBar bar = getActionBar();
		if (bar != null) {
			// set action bar color
			int headingColor = SettingsStore.getIntFrom(124, -1, SettingsStore.settingsDb);
			String lab = getString(R.string.settings);
			if (headingColor != -1) {
				// The stored color's alpha is forced to opaque, so 0x336699 becomes 0xFF336699.
				bar.setBackgroundDrawable( new ColorDrawable( headingColor | 0xFF000000 ));
			}
			setTitle(lab);
		}

		// Only a fresh start adds the fragment; after recreation the fragment manager restores it,
		// so a second copy is not stacked on top.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsPrefsFragment(0))
				.commit();
		}
	}

	public SettingsActivity() {
		super();
	}

	public final void restartForTheme() {
		restartPending = true;
		Intent myIntent = new Intent(SettingsActivity.this, SettingsActivity.class);
		startActivity(myIntent);
		finish();
	}

	/**
	 * Unlike restartForTheme, this leaves restartPending unchanged, so a later back press sends 6
	 * unless a restart was already pending.
	 */
	public final void applyThemeAndRestart(int mode) {
		ViewUtils.updateAllWidgets(mode);
		Intent myIntent = new Intent(SettingsActivity.this, SettingsActivity.class);
		startActivity(myIntent);
		finish();
	}
}
