/*
 * Behaves exactly like a plain ScrollView; its onScrollChanged override adds nothing beyond the
 * superclass call.
 */
package com.talnerel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

class MonScrollView extends ScrollView
{
    public MonScrollView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public final void onScrollChanged(int X, int Y, int Xold, int Yold)
    {
        super.onScrollChanged(X, Y, Xold, Yold);
    }
}
