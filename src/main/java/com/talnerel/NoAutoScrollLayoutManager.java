/*
 * LinearLayoutManager that lays items out unreversed in the given orientation and refuses every
 * request to scroll a child rectangle into view. Focusing or growing a child therefore leaves the
 * scroll position where it is.
 */
package com.talnerel;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class NoAutoScrollLayoutManager extends LinearLayoutManager {

    public NoAutoScrollLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
        // Both overloads return false without scrolling, whatever the rectangle or the immediate
        // flag.
        return false;
    }

    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        return false;
    }
}
