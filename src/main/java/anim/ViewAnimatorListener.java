package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends a row animation. Kind 2 (SwipeDismissTouchListener.hideView, the swipe hint) brings the
 * row back to its place and full opacity once it has slid aside.
 */
public final class ViewAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final View view;

    public ViewAnimatorListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 2) {
            view.animate().translationX(0F).alpha(1F).setDuration(400L).setListener(null);
        }
    }
}
