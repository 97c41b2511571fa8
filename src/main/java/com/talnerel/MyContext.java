/*
 * Static holder for an application Context; getContext returns null until appContext is assigned.
 */
package com.talnerel;

import android.content.Context;

public class MyContext
{
    public static Context appContext;

    public static Context getContext()
    {
        return appContext;
    }
}
