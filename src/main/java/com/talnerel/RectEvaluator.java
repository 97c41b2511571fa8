/*
 * Animator evaluator that moves every edge of a Rect linearly from its start value to its end
 * value, returning a new Rect for each frame.
 */
package com.talnerel;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

public final class RectEvaluator implements TypeEvaluator {
    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        Rect start = (Rect) startValue;
        Rect end = (Rect) endValue;
        // Each edge is start plus fraction times the distance, truncated to an int; for example,
        // left 0→100 at fraction 0.25 gives 25.
        int left = (int) (start.left + fraction * (end.left - start.left));
        int top = (int) (start.top + fraction * (end.top - start.top));
        int right = (int) (start.right + fraction * (end.right - start.right));
        int bottom = (int) (start.bottom + fraction * (end.bottom - start.bottom));
        return new Rect(left, top, right, bottom);
    }
}
