/*
 * Watches a DynamicListView's scrolling during a drag. Each onScroll compares the new top and
 * bottom edges of the visible range with the ones saved on the previous call. While an item with
 * an id is being dragged, it asks the list to refresh its neighbours and swap with the target.
 * onScrollStateChanged passes the state to the list and, once scrolling goes idle, continues
 * auto-scrolling or finishes a pending cancel.
 */
package com.talnerel;

import android.widget.AbsListView;

public final class ListScrollListener implements AbsListView.OnScrollListener {
   public final DynamicListView list;
   public int firstVisible;
   public int lastFirstVisible;
   public int visibleCount;
   public int lastVisibleCount;

   public ListScrollListener(DynamicListView list) {
      this.list = list;
      // -1 means no scroll has been seen yet; the first onScroll replaces it with the current
      // values, so neither edge counts as moved.
      this.lastFirstVisible = -1;
      this.lastVisibleCount = -1;
   }

   @Override
   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      this.firstVisible = firstVisibleItem;
      this.visibleCount = visibleItemCount;
      int previousFirst = this.lastFirstVisible;
      if(previousFirst == -1) {
         previousFirst = firstVisibleItem;
      }

      this.lastFirstVisible = previousFirst;
      int previousCount = this.lastVisibleCount;
      this.lastVisibleCount = previousCount != -1 ? previousCount : visibleItemCount;
      DynamicListView list = this.list;
      // the top edge of the visible range moved while dragging
      if(firstVisibleItem != previousFirst && list.dragging) {
         long itemId = list.dragItemId;
         if(itemId != -1L) {
            list.updateNeighbors(itemId);
            list.swapWithTarget();
         }
      }

      // the bottom edge of the visible range moved while dragging
      if(this.firstVisible + this.visibleCount != this.lastFirstVisible + this.lastVisibleCount && list.dragging) {
         long itemId = list.dragItemId;
         if(itemId != -1L) {
            list.updateNeighbors(itemId);
            list.swapWithTarget();
         }
      }

      // Saved so the next call compares against this one.
      this.lastFirstVisible = this.firstVisible;
      this.lastVisibleCount = this.visibleCount;
   }

   @Override
   public final void onScrollStateChanged(AbsListView view, int scrollState) {
      DynamicListView list = this.list;
      list.lockDepth = scrollState;
      // State 0 is SCROLL_STATE_IDLE; visibleCount stays 0 until onScroll has reported visible
      // rows.
      if(this.visibleCount > 0 && scrollState == 0) {
         if(list.dragging && list.scrolling) {
            list.autoScroll();
         } else if(list.pendingCancel) {
            list.stopDrag();
         }
      }
   }
}
