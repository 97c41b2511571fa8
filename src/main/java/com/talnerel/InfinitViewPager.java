package com.talnerel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The screens' pager view (activity_main, activity_slide, activity_search, activity_dirandfile).
 * The selected page goes to the screen as an OnIndexSelectedListener. Pages left of leftBound are
 * kept out of reach: a move onto one of them goes back to the bound.
 */
public class InfinitViewPager extends ViewPager {
    public OnIndexSelectedListener indexListener;
    public int leftBound = 0;

    public InfinitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position < leftBound) {
                    setCurrentItem(leftBound);
                } else if (indexListener != null) {
                    indexListener.onIndexSelected(position);
                }
            }
        });
    }

    /** null stops the reports. */
    public final void setOnPageChangeListener(OnIndexSelectedListener listener) {
        indexListener = listener;
    }

    /** The current page stays where it is; only later moves are held at index. */
    public final void setLeftBound(int index) {
        leftBound = index;
    }

    /** The bound set at index is lifted, so the pages before it can be reached again. */
    public final void unlockLeftBound(int index) {
        if (leftBound == index) {
            leftBound = 0;
        }
    }

    public final void scrollToPage(int index) {
        setCurrentItem(index, true);
    }
}
