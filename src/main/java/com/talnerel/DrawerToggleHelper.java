/*
 * Keeps a DrawerArrowDrawable on the action bar in step with a DrawerLayout: drawer events move
 * the arrow and swap the up button's accessibility description. The delegate taken from the host
 * activity supplies the themed context for the drawable and receives both the icon and the
 * descriptions. Only syncState installs the arrow as the up indicator, so it must be called once
 * the drawer's open state is known. The listener callbacks only update progress and descriptions.
 */
package com.talnerel;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerToggleHelper implements DrawerLayout.DrawerListener {
    public final AbstractPagerActivity activity;
    public final int closeResId;
    public final DrawerArrowDrawable drawerArrow;
    public final DrawerLayout drawerLayout;
    public final ActionBarDrawerToggle.Delegate actionBarHelper;
    public final int openResId;
    /**
     * Makes sure the missing-navigation warning is logged at most once per instance.
     */
    public boolean warningShown;

    public DrawerToggleHelper(AbstractPagerActivity activity, AbstractPagerActivity hostActivity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.warningShown = false;
        ActionBarDrawerToggle.Delegate delegate = hostActivity.getDrawerToggleDelegate();
        this.actionBarHelper = delegate;
        this.drawerLayout = drawerLayout;
        this.openResId = R.string.drawer_open;
        this.closeResId = R.string.drawer_close;
        this.drawerArrow = new DrawerArrowDrawable(delegate.getActionBarThemedContext());
        delegate.getThemeUpIndicator();
    }

    /**
     * Mirroring flips only at the ends: at 1 the arrow is mirrored, at 0 it is not. Values in
     * between keep the last setting, so the arrow turns back the way it came.
     */
    public final void setProgress(float f) {
        DrawerArrowDrawable arrow = this.drawerArrow;
        if (f == 1.0f) {
            arrow.setVerticalMirror(true);
        } else if (f == 0.0f) {
            arrow.setVerticalMirror(false);
        }
        arrow.setProgress(f);
    }

    public final void syncState() {
        DrawerLayout drawerLayout = this.drawerLayout;
        // 8388611 is Gravity.START
        int i = 0;
        if (drawerLayout.isDrawerOpen(8388611)) {
            setProgress(1.0f);
        } else {
            setProgress(0.0f);
        }
        // The description names the action the button will perform: closeResId while the drawer is
        // open, openResId while it is closed.
        if (drawerLayout.isDrawerOpen(8388611)) {
            i = this.closeResId;
        } else {
            i = this.openResId;
        }
        if (!this.warningShown) {
            ActionBarDrawerToggle.Delegate toggleDelegate = this.actionBarHelper;
            // The navigation is visible when the action bar shows display option 4, the
            // home-as-up indicator
            if (!toggleDelegate.isNavigationVisible()) {
                Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                this.warningShown = true;
            }
        }
        ActionBarDrawerToggle.Delegate toggleDelegate2 = this.actionBarHelper;
        DrawerArrowDrawable arrow = this.drawerArrow;
        // Installing the drawable here is what puts the arrow on screen. Later progress changes
        // act on this same drawable.
        toggleDelegate2.setActionBarUpIndicator(arrow, i);
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
        // Offsets are clamped to 0..1, so 1.2 becomes 1.0 and -0.1 becomes 0.0, which lets the
        // mirroring ends in setProgress be reached.
        setProgress(Math.min(1.0f, Math.max(0.0f, slideOffset)));
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        // Fully open, the up button now describes closing. onDrawerClosed mirrors this.
        setProgress(1.0f);
        this.actionBarHelper.setActionBarDescription(this.closeResId);
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        setProgress(0.0f);
        this.actionBarHelper.setActionBarDescription(this.openResId);
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
    }
}
