/*
 * Runnable that focuses the host's editor and toggles the soft keyboard; both kind branches do the
 * same thing.
 */
package com.talnerel;

import android.view.inputmethod.InputMethodManager;

public final class ShowKeyboardRunnable implements Runnable {

    public final int kind;
    public final AbstractPagerActivity host;

    public ShowKeyboardRunnable(AbstractPagerActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                host.editor.requestFocus();
                // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
                InputMethodManager mgr = (InputMethodManager) host.getSystemService("input_method");
                // 2 is InputMethodManager.SHOW_FORCED, so the keyboard opens without an explicit
                // user request; as a toggle, it hides the keyboard if it is already showing.
                mgr.toggleSoftInput(2, 0);
                return;
            }
            default: {
                host.editor.requestFocus();
                InputMethodManager mgr = (InputMethodManager) host.getSystemService("input_method");
                mgr.toggleSoftInput(2, 0);
            }
        }
    }
}
