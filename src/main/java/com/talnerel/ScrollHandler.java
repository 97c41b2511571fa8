package com.talnerel;

import android.os.Handler;
import android.widget.AbsListView;

import androidx.appcompat.widget.ListPopupWindow;

/**
 * kind 0 expects a SwipeDismissTouchListener target; any other kind expects a ListPopupWindow. onScroll does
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
                    final ListPopupWindow popup = (ListPopupWindow)target;
                    // ListPopupWindow's own scroll listener: on touch scroll its pending resize runs
                    // at once, through the public API: the popup gives up input method room and is
                    // shown again. This is skipped when it needs no input method or has no list.
                    if (popup.getInputMethodMode() != ListPopupWindow.INPUT_METHOD_NOT_NEEDED && popup.getListView() != null) {
                        popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
                        popup.show();
                    }
                    break;
                }
                break;
            }
        }
    }
}
