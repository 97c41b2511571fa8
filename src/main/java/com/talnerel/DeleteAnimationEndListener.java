/*
 * Completes a swipe-to-dismiss on a list. Each collapse animator started by RowAnimationListener
 * ends here and counts down the owner's pendingCount. Only the call that brings the count to zero
 * does the work: it removes every pending row from the target's data, keeps the selection valid,
 * restores the row views and cancels the list's touch gesture. The owner's pendingViews list is
 * filled by RowAnimationListener and emptied at the end of this method.
 */
package com.talnerel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import Prefs.SelectionState;

import java.util.ArrayList;
import java.util.Collections;

public final class DeleteAnimationEndListener extends AnimatorListenerAdapter {
    public final int height;
    public final SwipeDismissTouchListener owner;

    public DeleteAnimationEndListener(SwipeDismissTouchListener acontext, int height) {
        super();
		this.owner = acontext;
		this.height = height;
	}

	// Once the last pending row has collapsed, remove the rows and restore the views
	@Override
	public final void onAnimationEnd(final Animator animation) {
        final SwipeDismissTouchListener owner = this.owner;
		
        // Rows dismissed in one gesture are handled together, once the last of their animators has
        // ended.
        owner.pendingCount--;
        if (owner.pendingCount == 0) {
	        // Sort by descending position
	        Collections.sort(owner.pendingViews);
	        int[] ja;
	        // With positions in descending order, removing a row never shifts a smaller position
	        // that is still waiting to be removed.
	        ja = new int[owner.pendingViews.size()];
	        for (int j = owner.pendingViews.size() - 1; j >= 0; j--) {
	        	ja[j] = ((ViewRank) owner.pendingViews.get(j)).rank;
	        }

	        final SelectionState c = owner.callbacks;
	        // A negative drag offset selects action code 1 for handleItemClick; any other offset
	        // selects 3.
	        boolean flingUp = owner.dragOffset < 0;

	        // Kind 25 means the target is a DatesListPreference; any other kind treats the target
	        // as a CalendarFragment.
	        switch (c.kind) {
            default:
            	for (int i : ja) {
           			int add = 1;
           			if (!flingUp) {
           				add = 3;
           			}
           			boolean deleted = CalendarFragment.handleItemClick((CalendarFragment)c.target, Long.MIN_VALUE, i, add, -1);
           			CalendarFragment fragment = (CalendarFragment)c.target;

           			// When handleItemClick reports a deletion, the whole list is refreshed;
           			// otherwise the row is dropped from the adapter's local data.
           			if (deleted) {
           				fragment.refreshList(false);
           			}
           			else {
           				if (fragment.adapter.filterMode == 0) {
                          if (i >= 0 && i < fragment.adapter.items.size()) {
             				  fragment.adapter.items.remove(i);
                          }
           				}
           				else { // filtered view
           			        if (i >= 0 && i < fragment.adapter.filteredIndices.length) {
           			        	int j;
           			        	int removed = 0;
           			        	int[] dst;

           			        	// The copy is one shorter and skips index i. For example, {4,7,9}
           			        	// with i=1: at j=0 it takes 4; at j=1 removed becomes 1, so it
           			        	// takes index 2, which is 9. The result is {4,9}.
           			        	dst = new int[fragment.adapter.filteredIndices.length - 1];
           			        	for (j = 0; j < dst.length; j++) {
           			        		if (j == i) removed = 1;
           			        		dst[j] = fragment.adapter.filteredIndices[j + removed];
           			        	}
           			        	fragment.adapter.filteredIndices = dst;
           		    		}
           		    	}
        		        // Keep the selection on a valid row
           				if (CalendarFragment.lastSelectedPosition == i) {
           					// The selection stays at the same position, or moves to the previous
           					// row if the removed row was last. For example, removing i=3 leaves
           					// count 3, so row 2 is selected.
           					final int count = fragment.reminderList.getAdapter().getCount();
        		        	if (count > 0) {
        		              	if (i >= count) {
        		              		i--;
        		              	}
	            	      		if (i < 0) i = 0;
	            	      		fragment.reminderList.setItemChecked(i, true);
	            	      		fragment.reminderList.setSelection(i);
	            	      		CalendarFragment.lastSelectedPosition = i;

           		            	LabeledReminder item = (LabeledReminder) fragment.reminderList.getAdapter().getItem(i);

        		            	((ReminderActivity)fragment.getActivity()).loadNotes(item.label, item.id, false);
        		    		}
        			    }
   			      	    else if (CalendarFragment.lastSelectedPosition > i) {
        		    	      // A selection below the removed row moves up by one to stay on the
        		    	      // same item.
        		    	      CalendarFragment.lastSelectedPosition--;
       		           	      fragment.reminderList.setItemChecked(CalendarFragment.lastSelectedPosition, true);
      	    	      		  fragment.reminderList.setSelection(CalendarFragment.lastSelectedPosition);
           			    }
           			    fragment.adapter.notifyDataSetChanged();
                    }
            	}
            	break;

            case 25:
            	for (int i : ja) {
            	    DatesListPreference fragment = (DatesListPreference)c.target;
            	    if (i >= 0 && i < fragment.adapter.items.size()) {
            	        // When a sort is active, order[i] maps the displayed position to the item
            	        // index. The order is rebuilt after each removal so that the next position
            	        // maps correctly.
            	        if (fragment.adapter.sortMode != 0) {
            	            fragment.adapter.items.remove(fragment.adapter.order[i]);
            	        } else {
            	            fragment.adapter.items.remove(i);
            	        }
            	        int mode = fragment.adapter.sortMode;
            	        if (mode != 0) {
            	            fragment.adapter.buildOrder(mode);
            	            fragment.adapter.computeDisplayValues();
            	        }
            	    }
                }
            	DatesListPreference fragment = (DatesListPreference)c.target;
				// The adapter is notified only once, after all removals are done.
				fragment.adapter.notifyDataSetChanged();
            	break;
	        }
	        for (ViewRank pair : (ArrayList<ViewRank>) owner.pendingViews) {
	            // restore the row for reuse
	        	pair.view.setAlpha(1f);
	            pair.view.setTranslationX(0);
	            ViewGroup.LayoutParams lp = pair.view.getLayoutParams();
	            // The list reuses its row views, so each one gets back the full height it had
	            // before collapsing to 1.
	            lp.height = height;
	            pair.view.setLayoutParams(lp);
	        }
		
	        // Clearing the down position and sending ACTION_CANCEL drops any touch state left over
	        // from the swipe.
	        owner.downPosition = ListView.INVALID_POSITION;
	        // Send a cancel event
	        long time = SystemClock.uptimeMillis();
	        MotionEvent cancelEvent = MotionEvent.obtain(time, time,
	                MotionEvent.ACTION_CANCEL, 0, 0, 0);
	        owner.listView.dispatchTouchEvent(cancelEvent);
            // Emptied so the next gesture starts with no pending rows.
            owner.pendingViews.clear();
        }
    }
}
