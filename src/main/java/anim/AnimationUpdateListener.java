package anim;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Redraws a view on every frame of an animation. Kind 2: the DynamicListView whose dropped row
 * copy slides into place.
 */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final View view;

    public AnimationUpdateListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.invalidate();
    }
}
