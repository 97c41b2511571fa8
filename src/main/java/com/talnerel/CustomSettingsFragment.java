package com.talnerel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

/**
 * The item settings page of a custom class (100 and above): three boxes for the item's flag bits
 * 0x1000000, 0x4000000 and 0x2000000, which ItemSettingsActivity.collectItem reads back.
 */
public class CustomSettingsFragment extends androidx.fragment.app.Fragment {
    public CheckBox firstCheck;
    public CheckBox secondCheck;
    public CheckBox thirdCheck;
    /** The activity's mode. */
    public int flags = 2;
    public ListItem item;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_settings, container, false);
        firstCheck = view.findViewById(R.id.firstCheck);
        secondCheck = view.findViewById(R.id.secondCheck);
        thirdCheck = view.findViewById(R.id.thirdCheck);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ItemSettingsActivity activity = (ItemSettingsActivity) getActivity();
        flags = activity.mode;
        item = activity.item;
        // After a restart the boxes keep the state they had.
        if (savedInstanceState == null) {
            firstCheck.setChecked((item.flags & 0x1000000L) != 0);
            secondCheck.setChecked((item.flags & 0x4000000L) != 0);
            thirdCheck.setChecked((item.flags & 0x2000000L) != 0);
        }
    }
}
