package viewutils;

import android.widget.CompoundButton;

import com.talnerel.SettingsStore;
import com.talnerel.light.MainActivityLight;

/**
 * The check boxes of MainActivityLight's options dialog (2): kind 0 stores setting 4 and kind 1
 * setting 6 of the open database, 1 when checked, the values the dialog shows. Nothing in the code
 * reads the choices of kinds 2 and 3 (clip, free), so they are not stored.
 */
public final class CheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivityLight activity;
    public final int kind;

    public CheckBoxChangeListener(MainActivityLight activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (kind == 0 || kind == 1) {
            SettingsStore.putInt(kind == 0 ? 4 : 6, checked ? 1 : 0, activity.currentDb);
        }
    }
}
