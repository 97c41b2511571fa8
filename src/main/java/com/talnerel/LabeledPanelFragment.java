/*
 * Panel fragment that adds a text label beside the inherited click area and keeps its visibility,
 * alignment and color in step with the base panel's label length, button count and button side.
 * onCreateView wires the click listener and binds the label before refreshing; setLabel and
 * applyState run the superclass logic first, then adjust the views.
 */
package com.talnerel;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.base.AppUtils;

public class LabeledPanelFragment extends PanelFragment {
    public TextView labelView;
    public final MergedButtonListener clickListener = new MergedButtonListener(3, this);

    public LabeledPanelFragment() {
        layoutId = 2131492944;
        callback = new PanelCallback(2, this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = super.onCreateView(inflater, group, bundle);
        // clickArea comes from the superclass, so it is usable only after super.onCreateView.
        clickArea.setOnClickListener(clickListener);
        labelView = (TextView) view.findViewById(2131296369);
        refresh();
        return view;
    }

    @Override
    public final void setLabel(String label, boolean show, boolean instant) {
        super.setLabel(label, show, instant);
        // Example: an empty label with 2 buttons on side 1 keeps clickArea visible, hides the
        // label and right-aligns it.
        clickArea.setVisibility(labelLength <= 0 && (buttonCount <= 0 || buttonSide != 1) ? View.GONE : View.VISIBLE);
        labelView.setVisibility(labelLength <= 0 ? View.GONE : View.VISIBLE);
        labelView.setGravity((buttonCount > 0 && buttonSide == 1 ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
    }

    @Override
    public final void applyState(int state) {
        super.applyState(state);
        clickArea.setVisibility(labelLength <= 0 && (buttonCount <= 0 || buttonSide != 1) ? View.GONE : View.VISIBLE);
        labelView.setGravity((buttonCount > 0 && buttonSide == 1 ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
    }

    @Override
    public final void setColors(int color, int textColor, int secondaryColor, int baseColor) {
        if (baseColor != -1 && textColor == -1) {
            // translucent text color contrasting with the base color
            int contrast = AppUtils.getContrastTint(baseColor);
            // The tint gets alpha 0xB3 ORed in when its luminance is over 0.5, and 0x8A otherwise.
            textColor = contrast | (AppUtils.luminance(contrast) > 0.5 ? -1291845632 : -1979711488);
        }
        super.setColors(color, textColor, secondaryColor, baseColor);
        if (textColor != -1) {
            // The label gets the color fully opaque: 0x8A202020 becomes 0xFF202020.
            labelView.setTextColor(textColor | 0xff000000);
        }
    }
}
