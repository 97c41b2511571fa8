/*
 * Groups one widget's context, id, enabled state, update count, list item and title; it has no
 * behaviour of its own.
 */
package com.talnerel;

import android.content.Context;

public final class WidgetSettings
{
    public Context context;
    public int appWidgetId;
    public boolean enabled;
    public int updateCount;
    public ListItem task;
    public String title;
}
