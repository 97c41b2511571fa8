/*
 * Holds the child views of one grid item for the adapter that owns it, with helpers that hide
 * icons by a bit mask and show one icon at a size set by the owner's fragment.
 */
package com.talnerel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class GridItemHolder {
    public ImageView badgeA;
    public ImageView badgeB;
    public ImageView badgeC;
    public ImageView badgeD;
    public ImageView badgeE;
    public android.widget.CheckBox checkBox;
    public ImageView cover;
    public TextView extraText;
    public ImageView flagLeft;
    public LinearLayout container;
    public ImageView iconA;
    public ImageView iconB;
    public ImageView iconC;
    public final ItemListAdapter2 owner;
    public int state;
    public ImageView thumbnail;
    public TextView title;
    public TextView subtitle;

    public GridItemHolder(ItemListAdapter2 owner) {
        super();
        this.owner = owner;
    }

    // Hides each icon whose bit is clear in the mask
    public final void hideUnusedViews(int mask) {
        // Bits 0 to 2 map to iconA to iconC, bit 3 to badgeE and bits 4 to 6 to badgeB to badgeD;
        // badgeA and the other views are untouched. Nothing is made visible here, e.g. mask 5
        // hides iconB and the four badges but leaves iconA and iconC as they were.
        if ((mask & 1) == 0) { iconA.setVisibility(View.GONE); }
        if ((mask & 2) == 0) { iconB.setVisibility(View.GONE); }
        if ((mask & 4) == 0) { iconC.setVisibility(View.GONE); }
        if ((mask & 8) == 0) { badgeE.setVisibility(View.GONE); }
        if ((mask & 16) == 0) { badgeB.setVisibility(View.GONE); }
        if ((mask & 32) == 0) { badgeC.setVisibility(View.GONE); }
        if ((mask & 64) == 0) { badgeD.setVisibility(View.GONE); }
    }

    public final void showIcon() {
        // -1 means no size is set, so the icon keeps its layout size.
        if (owner.fragment.innerPaddingPx != -1) {
            ViewGroup.LayoutParams layoutParams = iconC.getLayoutParams();
            int size = owner.fragment.innerPaddingPx;
            layoutParams.height = size;
            layoutParams.width = size;
            iconC.setLayoutParams(layoutParams);
        }
        iconC.setVisibility(View.VISIBLE);
    }
}
