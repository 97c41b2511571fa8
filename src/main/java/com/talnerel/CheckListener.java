/*
 * Reacts to a compound button's check change according to the mode it was built with. Modes 0 to 3
 * refresh the backup options on the owning AbstractPagerActivity, and any other mode links this
 * button to a second CheckBox.
 */
package com.talnerel;

import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class CheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int m_mode;
    public final KeyEvent.Callback m_act;

    public CheckListener(KeyEvent.Callback act, int mode) {
        m_mode = mode;
        m_act = act;
    }

    @Override
    public final void onCheckedChanged(CompoundButton cb, boolean isChecked) {

        if (m_mode == 0)
            ((AbstractPagerActivity) m_act).updateBackupOptions();
        else if (m_mode == 1)
            ((AbstractPagerActivity) m_act).updateBackupOptions();
        else if (m_mode == 2)
            ((AbstractPagerActivity) m_act).updateBackupOptions();
        else if (m_mode == 3)
            ((AbstractPagerActivity) m_act).updateBackupOptions();
        else {
            // In these modes m_act must be a CheckBox. Checking this button unchecks and disables
            // the other box, and unchecking it enables the other box again, so the two are never
            // checked together.
            CheckBox cb2 = (CheckBox) m_act;

            if (isChecked)
                cb2.setChecked(false);

            cb2.setEnabled(!isChecked);
        }
    }
}
