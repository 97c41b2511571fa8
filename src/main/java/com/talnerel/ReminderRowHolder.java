package com.talnerel;

import android.view.View;
import android.widget.TextView;

/**
 * Views of one reminder list row (ReminderTimelineAdapter, ReminderListAdapter), kept as the row's
 * tag. collapsedHeight is the row height less the bottom divider; expandedHeight the full height.
 */
public final class ReminderRowHolder {
    public View rowContainer;
    public View colorBar;
    public View checkIcon;
    public View repeatIcon;
    public View alertIcon;
    public View actionIcon;
    public View completeIcon;
    public TextView titleView;
    public TextView timeView;
    public TextView detailView;
    public TextView valueView;
    public View dividerTop;
    public View dividerBottom;
    public int collapsedHeight;
    public int expandedHeight;
}
