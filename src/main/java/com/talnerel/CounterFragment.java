/*
 * Adds a footer, a label and an action button to the ItemListFragment list. It keeps their
 * visibility, gravity and colours in step with the fragment's depth (homeDistance) and display
 * mode. Two ButtonClickListener instances route the clicks: the footer pops one level, and the
 * action button opens a dialog. refreshSelection and updateCheckedState reapply the same footer
 * rules after the base class has run.
 */
package com.talnerel;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.base.AppUtils;

public class CounterFragment extends ItemListFragment{
    public TextView labelView;
    public final ButtonClickListener dialogListener = new ButtonClickListener(this, 1);
    public Button actionButton;
    public final ButtonClickListener decrementListener = new ButtonClickListener(this, 0);

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = super.onCreateView(layoutinflater, viewgroup, bundle);
        actionButton = (Button)view.findViewById(2131296390);
        footerLayout.setOnClickListener(decrementListener);
        labelView = (TextView)view.findViewById(2131296369);
        loadColors();
        return view;
    }

    @Override
    public final void applyStyle(int i, int j, int k, int l, int i1, int j1, boolean flag) {
        // When a background colour j1 is given but no text colour l, l is derived from j1's
        // contrast tint. The alpha is 0xb3 for tints with luminance above 0.5 and 0x8a for darker
        // ones.
        if(j1 != -1 && l == -1) {
            int tint = AppUtils.getContrastTint(j1);
            l = tint | (AppUtils.luminance(tint) > 0.5 ? 0xb3000000 : 0x8a000000);
        }
        super.applyStyle(i, j, k, l, i1, j1, flag);
        // The label forces full alpha, so it stays opaque even when the colour passed to super is
        // translucent.
        if(l != -1)
            labelView.setTextColor(0xff000000 | l);
    }

    @Override
    public final void onViewStateRestored(Bundle bundle){
        super.onViewStateRestored(bundle);
        // Uses the same condition as the action-button setup in refreshSelection, so the listener
        // is attached only when that button is configured.
        if(AbstractPagerActivity.viewMode2 == 3 && pagePosition > 0)
            actionButton.setOnClickListener(dialogListener);
    }

    @Override
    public final void refreshSelection(int pos, boolean flag, boolean flag1){
        super.refreshSelection(pos, flag, flag1);
        // The footer is GONE at depth 0 unless displayMode is positive and extraCount is exactly
        // 1. The label shows only above depth 0.
        footerLayout.setVisibility(homeDistance <= 0 && (displayMode <= 0 || extraCount != 1) ? 8 : 0);
        labelView.setVisibility(homeDistance > 0 ? 0 : 8);
        // Gravity is RIGHT (5) in that same single-extra display mode and LEFT (3) otherwise,
        // always combined with CENTER_VERTICAL (0x10).
        labelView.setGravity((displayMode > 0 && extraCount == 1 ? 5 : 3) | 0x10);
        if(AbstractPagerActivity.viewMode2 == 3 && pagePosition > 0) {
            // Setting 24 (default 1) turns the database button on. It takes its tint and text
            // colour from buttonColors[0] and [1].
            if(SettingsStore.getIntFrom(24, 1, SettingsStore.settingsDb) == 1) {
                int[] as = ((AbstractPagerActivity) getActivity()).buttonColors;
                actionButton.setBackgroundTintList(ColorStateList.valueOf(as[0]));
                actionButton.setTextColor(as[1]);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(AbstractPagerActivity.selectDatabase(pagePosition).getFileName());
            } else{
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void updateCheckedState(int i){
        super.updateCheckedState(i);
        // Runs only once listView is set, so calls made before the list exists leave the footer
        // and label alone.
        if(listView != null) {
            footerLayout.setVisibility(homeDistance <= 0 && (displayMode <= 0 || extraCount != 1) ? 8 : 0);
            labelView.setGravity((displayMode > 0 && extraCount == 1 ? 5 : 3) | 0x10);
        }
    }

    public CounterFragment(){
        layoutRes = 2131492944;
        // Item clicks go through ItemClickRouter in mode 7 with this fragment.
        itemClickListener = new ItemClickRouter(7, this);
    }
}
