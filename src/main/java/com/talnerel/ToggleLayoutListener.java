package com.talnerel;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/** Dialog 15: the limit box shows the limit input only while it is checked. */
public final class ToggleLayoutListener implements CompoundButton.OnCheckedChangeListener {
    public final AbstractPagerActivity activity;
    public final LinearLayout layout;

    public ToggleLayoutListener(AbstractPagerActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        layout.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
}
