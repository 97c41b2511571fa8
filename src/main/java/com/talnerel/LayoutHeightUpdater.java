/*
 * Drives a view's height from an int ValueAnimator. On each frame it writes the animated value
 * into the shared layout params and reapplies them, so the view lays out again.
 */
package com.talnerel;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

// Applies the animated height to the view
public final class LayoutHeightUpdater implements ValueAnimator.AnimatorUpdateListener {

	public final View view;
	public final ViewGroup.LayoutParams params;

	public LayoutHeightUpdater(View view, ViewGroup.LayoutParams params) {
		this.params = params;
		this.view = view;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // This cast requires an animator built with ofInt, as RowAnimationListener builds it.
        params.height = (Integer) valueAnimator.getAnimatedValue();
        view.setLayoutParams(params);
	}
	
}
