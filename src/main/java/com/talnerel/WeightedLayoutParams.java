/*
 * Layout parameters that add a weight and an expanded flag to the base width and height. Both
 * constructors only pass their arguments to the superclass.
 */
package com.talnerel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class WeightedLayoutParams extends ViewGroup.LayoutParams {
    public boolean expanded;
    public float weight;

    public WeightedLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeightedLayoutParams(int width, int height) {
        super(width, height);
    }
}
