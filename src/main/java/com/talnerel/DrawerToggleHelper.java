package com.talnerel;

import android.util.Log;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Keeps the action bar drawer arrow and its accessibility text in step with the start drawer.
 */
public final class DrawerToggleHelper implements S.c_2 {
    public final AbstractPagerActivity activity;
    public final int closeResId;
    public final g.h_2 drawerArrow;
    public final DrawerLayout drawerLayout;
    public final e.o_2 actionBarHelper;
    public final int openResId;
    public boolean warningShown;

    public DrawerToggleHelper(AbstractPagerActivity activity, AbstractPagerActivity hostActivity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.warningShown = false;
        e.o_2 delegate = new e.o_2((e.B_2) hostActivity.u(), 2);
        this.actionBarHelper = delegate;
        this.drawerLayout = drawerLayout;
        this.openResId = R.string.drawer_open;
        this.closeResId = R.string.drawer_close;
        this.drawerArrow = new g.h_2(delegate.b.z());
        delegate.c();
    }

    /**
     * 1 and 0 are end points that toggle the arrow flag; each field is redrawn only when its value
     * changes.
     */
    public final void setProgress(float f) {
        g.h_2 arrow = this.drawerArrow;
        if (f == 1.0f) {
            if (!arrow.i) {
                arrow.i = true;
                arrow.invalidateSelf();
            }
        } else if (f == 0.0f && arrow.i) {
            arrow.i = false;
            arrow.invalidateSelf();
        }
        if (arrow.j != f) {
            arrow.j = f;
            arrow.invalidateSelf();
        }
    }

    public final void syncState() {
        DrawerLayout drawerLayout = this.drawerLayout;
        // 8388611 is Gravity.START
        View drawerView = drawerLayout.d(8388611);
        int i = 0;
        // An open drawer gives full progress and the close description; a closed or absent drawer
        // gives 0 and the open description.
        if (drawerView != null ? DrawerLayout.m(drawerView) : false) {
            setProgress(1.0f);
        } else {
            setProgress(0.0f);
        }
        View drawerView2 = drawerLayout.d(8388611);
        if (drawerView2 != null ? DrawerLayout.m(drawerView2) : false) {
            i = this.closeResId;
        } else {
            i = this.openResId;
        }
        // The warning is logged at most once per helper.
        if (!this.warningShown) {
            e.o_2 toggleDelegate = this.actionBarHelper;
            e.B_2 delegateImpl = toggleDelegate.b;
            delegateImpl.D();
            E0.f actionBar = delegateImpl.o;
            // Display option 4 is the home-as-up indicator
            if (actionBar == null || (actionBar.L() & 4) == 0) {
                Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                this.warningShown = true;
            }
        }
        e.o_2 toggleDelegate2 = this.actionBarHelper;
        g.h_2 arrow = this.drawerArrow;
        e.B_2 delegateImpl2 = toggleDelegate2.b;
        delegateImpl2.D();
        E0.f actionBar2 = delegateImpl2.o;
        // Without an action bar neither the arrow nor the description is applied.
        if (actionBar2 != null) {
            actionBar2.C0(arrow);
            actionBar2.B0(i);
        }
    }
}
