/*
 * Runs when a row's dismiss animation ends. It starts a second animator that shrinks the row from
 * its current height to 1 pixel, with LayoutHeightUpdater applying each frame. The row and its
 * list position are recorded in the owner's pendingViews, and DeleteAnimationEndListener receives
 * the original height so it can restore the view after the data is removed.
 */
package com.talnerel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class RowAnimationListener extends AnimatorListenerAdapter {

    public final int position;
    public final View view;
    public final SwipeDismissTouchListener owner;

	public RowAnimationListener(SwipeDismissTouchListener acontext, View aview,
			int position) {
		super();
		this.owner = acontext;
		this.view = aview;
		this.position = position;
	}

	// Collapses the dismissed row to a height of 1
	@Override
	public final void onAnimationEnd(Animator animation) {
		final SwipeDismissTouchListener owner = this.owner;
        final ViewGroup.LayoutParams lp = view.getLayoutParams();

        int origHeight = view.getHeight();

        ValueAnimator animator = ValueAnimator.ofInt(origHeight, 1).setDuration(owner.animDuration);
        animator.addListener(new DeleteAnimationEndListener(owner, origHeight));

        animator.addUpdateListener(new LayoutHeightUpdater(view, lp));

        // Remember the row so it can be restored once all pending rows are removed
    	ViewRank pair = new ViewRank();
        pair.rank = this.position;
        pair.view = view;
        // Recorded before the animator starts, so the entry is in place when the end listener
        // sorts and processes pendingViews.
        owner.pendingViews.add(pair);
        animator.start();
	}
}
