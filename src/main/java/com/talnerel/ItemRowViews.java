package com.talnerel;

import android.widget.ImageView;
import android.widget.TextView;

// the views of one list row
public final class ItemRowViews {
    /**
     * Plain holder whose fields stay null until assigned.
     */
    public ImageView leftIcon;
    public TextView title;
    public ImageView rightIcon;
}
