/*
 * Switches its window between the base layout flags and immersive full screen. Every scroll hides
 * the system bars. When the window's visibility changes in full screen mode, the bars are shown
 * and hidden again 200 ms later through hideNavRunnable. The static flags are shared by all
 * instances and are cleared when the user brings the bars back.
 */
package com.talnerel;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

import com.talnerel.AbstractPagerActivity;
import appset.TaskRunnable;

/**
 * Hides the system bars on scroll and leaves full screen when the user reveals them. Bar state is
 * reported to uiListener.
 */
public class DrawerLayoutFullScreen
		extends DrawerLayout
		implements android.view.View.OnSystemUiVisibilityChangeListener {
	public StateCallback uiListener;
	/**
	 * Last flags reported to onSystemUiVisibilityChange; the XOR with new flags shows which bits
	 * changed.
	 */
	public int dlfsLastUiVisibility = 0;
	/**
	 * Flags applied when the bars are shown, replaceable through setBaseSystemUiVisibility.
	 */
	public int dlfsBaseUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
	public static boolean defaultFullScreen = true;
	public static boolean fullScreen;

	public DrawerLayoutFullScreen(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnSystemUiVisibilityChangeListener(this);
	}

	public static void setFullScreen(boolean fs) {
		fullScreen = fs;


	}
	public static void setFullScreenDefault(boolean fs) {
		defaultFullScreen = fs;
		fullScreen = fs;
	}


	@Override
	public final void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		setNavVisibility(false);
	}

	@Override
	public final void onSystemUiVisibilityChange(int visibility) {
		int diff = dlfsLastUiVisibility ^ visibility;
		dlfsLastUiVisibility = visibility;
		// the user brought the system bars back: leave full screen mode
		if ((diff & SYSTEM_UI_FLAG_FULLSCREEN) != 0
				&& (visibility & SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			defaultFullScreen = false;
			fullScreen = false;
			setNavVisibility(true);

		}
		if ((visibility & SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			if (uiListener != null)
				uiListener.onChanged(true);
		} else {
			if (uiListener != null)
				uiListener.onChanged(false);
		}
	}

	@Override
	public final void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (fullScreen) {
			setNavVisibility(true);
			getHandler().postDelayed(hideNavRunnable, 200L);
		}

	}

	public void setBaseSystemUiVisibility(int visibility) {
		dlfsBaseUiVisibility = visibility;
	}

	public void setNavVisibility(boolean visible) {

		int newVis = visible ? dlfsBaseUiVisibility
				: SYSTEM_UI_FLAG_IMMERSIVE | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// A pending delayed hide is cancelled on every show, and also when the hide flags are
		// already set, so it cannot undo an explicit show.
		if (newVis == getSystemUiVisibility() || visible) {
			Handler h = getHandler();
			if (h != null) h.removeCallbacks(hideNavRunnable);
		}
		setSystemUiVisibility(newVis);

	}

	public final TaskRunnable hideNavRunnable = new TaskRunnable(13, this);
}
