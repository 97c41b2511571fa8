/*
 * GridView that, when its height is wrap_content, measures with a very large AT_MOST limit instead
 * of the given spec, so every row is measured and the view takes its full content height.
 */
package com.talnerel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
* Measures to the full content height when the height is wrap_content.
*/
public class WrapContGridView extends GridView {
    public WrapContGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	public final void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
		if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
	        // Integer.MAX_VALUE >> 2 is the largest size that fits the 30 size bits of a
	        // MeasureSpec, whose top two bits hold the mode.
	        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	    } 
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}	
	
}
