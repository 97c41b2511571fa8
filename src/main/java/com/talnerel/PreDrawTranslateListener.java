/*
 * One-shot pre-draw listener for a dragged cell. After a layout has moved the dragged item, it
 * unregisters itself and adds deltaY to the list's dragOffset. It then animates the item's view
 * from its old top back into its new place over 150 ms.
 */
package com.talnerel;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

// Animation to show animated dragged cell
public final class PreDrawTranslateListener implements ViewTreeObserver.OnPreDrawListener {
	public final DynamicListView listView;
	public final ViewTreeObserver vto;
	public final int startTop;
	public final int deltaY;
	public final long itemId;

	public PreDrawTranslateListener(final DynamicListView list, final ViewTreeObserver observer,
			long itemToAnim, final int dy, final int top) {
		listView = list;
		vto = observer;
		itemId = itemToAnim;
		deltaY = dy;
		startTop = top;
	}

	@Override
	public final boolean onPreDraw() {
		final DynamicListView list = listView;
		
	    // Removed first so the animation starts only once, on the first draw after the layout.
	    vto.removeOnPreDrawListener(this);
	    
        View child = list.findViewForId(itemId);
        list.dragOffset += deltaY;
    		
	    // Start from the old position and slide into place
        int newTop = child.getTop();
        // For example, startTop 200 and newTop 260 give a translation of -60, so the view first
        // appears at its old spot and then slides to 0.
        child.setTranslationY(startTop - newTop);
        ObjectAnimator animator = ObjectAnimator.ofFloat(child, View.TRANSLATION_Y, 0);
        animator.setDuration(150L);
        animator.start();
        return true;
    }
}
