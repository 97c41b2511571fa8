package com.talnerel;

import android.os.Handler;
import android.widget.AbsListView;

import k.B0;
import k.D0_2;

/**
 * kind 0 expects a SwipeDismissTouchListener target; any other kind expects a D0_2. onScroll does
 * nothing for any kind.
 */
public final class ScrollHandler implements AbsListView.OnScrollListener
{
    public final int kind;
    public final Object target;
    
    public ScrollHandler(final int kind, final Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }
    
    private void onScrollTick(final AbsListView absListView, final int n, final int n2, final int n3) { }
    
    private void onScrollEnd(final AbsListView absListView, final int n, final int n2, final int n3) { }
    
    @Override
    public final void onScroll(final AbsListView absListView, final int n, final int n2, final int n3) {
        switch (this.kind) {
            default: {
                break;
            }
        }
    }
    
    @Override
    public final void onScrollStateChanged(final AbsListView absListView, final int n) {
        switch (this.kind) {
            case 0: {
                final SwipeDismissTouchListener listener = (SwipeDismissTouchListener)target;
                if (listener.enabled) {
                    // 1 is SCROLL_STATE_TOUCH_SCROLL: paused while a finger drags the list,
                    // unpaused on idle or fling. This only applies while the listener is enabled.
                    if (n == 1) {
                        listener.paused = true;
                    }
                    else {
                        listener.paused = false;
                    }
                }
                break;
            }
            default: {
                if (n == 1) {
                    final D0_2 popup = (D0_2)target;
                    // On touch scroll, the queued r is removed from v and run at once, so it runs
                    // now instead of later. This is skipped when z reports input method mode 2 or
                    // has no content view.
                    if (popup.z.getInputMethodMode() != 2 && popup.z.getContentView() != null) {
                        final Handler handler = popup.v;
                        final B0 resizeRunnable = popup.r;
                        handler.removeCallbacks(resizeRunnable);
                        resizeRunnable.run();
                    }
                    break;
                }
                break;
            }
        }
    }
}
