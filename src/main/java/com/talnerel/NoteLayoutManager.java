package com.talnerel;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NoteLayoutManager extends LinearLayoutManager {
	
    /**
     * Neither argument is kept. The layout is always built with the fixed arguments 1 and false.
     */
    public NoteLayoutManager(ComplexNoteFragment agg, Context context) {
        super(context, 1, false);
    }

	@Override
	public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
	    // never scrolls to bring a child into view
	    return false;
	}

	@Override
	public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
			boolean focusedChildVisible) {
	    // never scrolls to bring a child into view
    	return false;
	}	
}
