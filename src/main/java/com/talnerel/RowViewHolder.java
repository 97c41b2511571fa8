package com.talnerel;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one search result row (ItemListAdapter): thumbnail, check mark, three text lines,
 * four flag icons and four badges.
 */
public final class RowViewHolder {
    public final ItemListAdapter owner;
    public ImageView thumbnail;
    public ImageView checkMark;
    public TextView titleView;
    public TextView subtitleView;
    public TextView extraView;
    public ImageView iconA;
    public ImageView iconB;
    public ImageView iconC;
    public ImageView iconD;
    public ImageView badgeA;
    public ImageView badgeB;
    public ImageView badgeC;
    public ImageView badgeD;

    public RowViewHolder(ItemListAdapter owner) {
        this.owner = owner;
    }
}
