/*
 * View holder caching one row's icons, check box, container and three text views, plus an int
 * state, so rebinding skips view lookups.
 */
package com.talnerel;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowHolder {
   public ImageView iconA;
   public ImageView iconB;
   public LinearLayout container;
   public android.widget.CheckBox checkBox;
   public TextView titleView;
   public TextView subtitleView;
   public TextView extraView;
   public int state;
}
