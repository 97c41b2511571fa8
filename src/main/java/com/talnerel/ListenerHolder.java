package com.talnerel;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's activities. Tasks keep the activity that registered with them as their
 * listener under this type and call it through IdentifiedListener. The screens reach the support
 * fragment manager and action bar under the names below.
 */
public abstract class ListenerHolder extends AppCompatActivity {
    public final FragmentManager s() {
        return getSupportFragmentManager();
    }

    public final FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    public final ActionBar v() {
        return getSupportActionBar();
    }

    public final ActionBar getTopBar() {
        return getSupportActionBar();
    }

    public final ActionBar getActionBarHelper() {
        return getSupportActionBar();
    }

    public final ActionBar getAppBar() {
        return getSupportActionBar();
    }

    public final ActionBar getSupportActionBarCompat() {
        return getSupportActionBar();
    }

    public final void x(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public final void attachToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public final void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public final void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
