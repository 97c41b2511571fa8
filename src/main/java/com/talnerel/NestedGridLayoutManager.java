/*
 * A GridLayoutManager with the given span count that adds no behaviour of its own.
 */
package com.talnerel;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class NestedGridLayoutManager extends GridLayoutManager {
	public NestedGridLayoutManager( Context context, int spanCount ) {
		super( context, spanCount );
	}
}
