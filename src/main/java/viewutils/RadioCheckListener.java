package viewutils;

import android.widget.RadioGroup;

import com.talnerel.light.MainActivityLight;

/**
 * The choice of MainActivityLight's dialog 3 (drawer item 2, new database): a choice made by the
 * user (suppressRadioEvents true; onPrepareDialog clears the group with it false) closes the
 * dialog and opens the new-database dialog 4.
 */
public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final MainActivityLight activity;

    public RadioCheckListener(MainActivityLight activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (activity.suppressRadioEvents && checkedId != -1) {
            activity.radioDialog.dismiss();
            activity.showDialog(4);
        }
    }
}
