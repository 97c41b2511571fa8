package com.talnerel;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout manager taking only a span count; adds nothing else.
 */
public class NestedGridLayoutManager extends GridLayoutManager {
	public NestedGridLayoutManager( int spanCount ) {
		super( spanCount );
	}
}
