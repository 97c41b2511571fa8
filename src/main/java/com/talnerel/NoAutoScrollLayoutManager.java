package com.talnerel;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Both overrides return false without scrolling, so a child asking for its rectangle to be shown
 * does not move the list.
 */
public final class NoAutoScrollLayoutManager extends LinearLayoutManager {

    public NoAutoScrollLayoutManager(int orientation) {
        super(orientation);
    }

    @Override
    public final boolean k0(RecyclerView parent, View child, Rect rect, boolean immediate) {
        return false;
    }

    @Override
    public final boolean l0(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        return false;
    }
}
