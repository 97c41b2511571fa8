/*
 * Lets the user swipe ListView rows sideways to dismiss them. A down event finds the touched row
 * and starts a VelocityTracker. A move past the touch slop that is mostly horizontal starts a
 * swipe, cancels the list's own gesture, then drags and fades the row. On up, distance or fling
 * speed decides whether the row animates off screen (with a RowAnimationListener given its
 * position) or back into place. Cancel restores the row, and both up and cancel reset the
 * per-gesture fields.
 */
package com.talnerel;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import anim.ViewAnimatorListener;
import Prefs.SelectionState;
import appset.TaskRunnable;

import java.util.ArrayList;

public final class SwipeDismissTouchListener implements View.OnTouchListener {
   public final ArrayList pendingViews;
   public float downX;
   public final ListView listView;
   public boolean paused;
   public float downY;
   public View downView;
   public final long animDuration;
   public boolean swiping;
   public final int touchSlop;
   public int downPosition;
   public final SelectionState callbacks;
   public VelocityTracker velocityTracker;
   public final int minFlingVelocity;
   public int pendingCount;
   public int viewWidth;
   public boolean touching;
   public boolean enabled;
   public final int maxFlingVelocity;
   public int dragOffset;
   public Handler handler;
   public final TaskRunnable dismissRunnable;

   public SwipeDismissTouchListener(ListView listView, SelectionState callbacks) {
      this.touching = false;
      // 1 marks the width as unknown; onTouch reads the list width while it is under 2, since it
      // can be 0 before layout.
      this.viewWidth = 1;
      this.pendingViews = new ArrayList<>();
      this.pendingCount = 0;
      this.paused = false;
      this.enabled = true;
      this.dismissRunnable = new TaskRunnable(17, this);
      ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
      this.touchSlop = configuration.getScaledTouchSlop();
      // The fling threshold is 16 times the system minimum, so only fast flings count.
      this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
      this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
      this.animDuration = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
      this.listView = listView;
      this.callbacks = callbacks;
   }

   public final void hideView(Object item) {
      View view = (View)item;
      // Example: a width of 600 slides the view to -100 and fades it to 0.25 over 400 ms.
      view.animate().translationX(-this.viewWidth / 6).alpha(0.25F).setDuration(400L).setListener(new ViewAnimatorListener(2, view));
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      ListView listView = this.listView;
      if(this.viewWidth < 2) {
         this.viewWidth = listView.getWidth();
      }

      long duration = this.animDuration;
      switch(event.getActionMasked()) {
      case 0:
         this.touching = true;
         // While paused, no tracker is started, so the rest of this gesture is ignored.
         if(this.paused) {
            return false;
         }

         // find the row under the finger
         Rect hitRect = new Rect();
         int childCount = listView.getChildCount();
         int[] location = new int[2];
         listView.getLocationOnScreen(location);
         // Subtracting the list's screen position turns raw coordinates into list coordinates,
         // which match the children's hit rects.
         int x = (int)event.getRawX() - location[0];
         int y = (int)event.getRawY() - location[1];
         for(int i = 0; i < childCount; ++i) {
            View child = listView.getChildAt(i);
            child.getHitRect(hitRect);
            if(hitRect.contains(x, y)) {
               this.downView = child;
               break;
            }
         }

         // A touch outside every row starts no tracker, so later events of the gesture are
         // ignored.
         if(this.downView != null) {
            this.downX = event.getRawX();
            this.downY = event.getRawY();
            this.downPosition = listView.getPositionForView(this.downView);
            (this.velocityTracker = VelocityTracker.obtain()).addMovement(event);
         }

         // Returning false lets the list still handle the down event for clicks and scrolling.
         return false;
      case 1:
         if(this.velocityTracker != null) {
            // A tap or scroll that never became a swipe only resets the gesture state.
            if(!this.swiping) {
               this.velocityTracker.recycle();
               this.velocityTracker = null;
               this.downView = null;
               this.downX = 0.0F;
               this.downY = 0.0F;
               this.downPosition = -1;
            } else {
               float deltaX = event.getRawX() - this.downX;
               this.velocityTracker.addMovement(event);
               this.velocityTracker.computeCurrentVelocity(1000);
               float velocityX = this.velocityTracker.getXVelocity();
               float absVelocityX = Math.abs(velocityX);
               float absVelocityY = Math.abs(this.velocityTracker.getYVelocity());
               boolean dismissRight;
               boolean dismiss;
               // Dragging past half the row width dismisses towards the drag; example: width 600
               // and a drag of -320 dismisses to the left.
               if(Math.abs(deltaX) > this.viewWidth / 2 && this.swiping) {
                  dismissRight = deltaX > 0.0F;
                  dismiss = true;
               } else if(this.minFlingVelocity <= absVelocityX && absVelocityX <= this.maxFlingVelocity && absVelocityY < absVelocityX && this.swiping) {
                  // a fling dismisses only in the direction of the drag
                  dismiss = (velocityX < 0.0F) == (deltaX < 0.0F);
                  dismissRight = this.velocityTracker.getXVelocity() > 0.0F;
               } else {
                  dismiss = false;
                  dismissRight = false;
               }

               int position;
               // pendingCount counts exit animations in flight; the listener receives the position
               // captured on down.
               if(dismiss && (position = this.downPosition) != -1) {
                  View dismissed = this.downView;
                  ++this.pendingCount;
                  dismissed.animate().translationX(dismissRight ? this.viewWidth : -this.viewWidth).alpha(0.0F).setDuration(duration).setListener(new RowAnimationListener(this, dismissed, position));
               } else {
                  this.downView.animate().translationX(0.0F).alpha(1.0F).setDuration(duration).setListener(null);
               }

               this.velocityTracker.recycle();
               this.velocityTracker = null;
               this.downX = 0.0F;
               this.downY = 0.0F;
               this.downView = null;
               this.downPosition = -1;
               this.swiping = false;
            }
         }
         break;
      case 2:
         VelocityTracker tracker = this.velocityTracker;
         if(tracker != null && !this.paused) {
            tracker.addMovement(event);
            float deltaX = event.getRawX() - this.downX;
            float deltaY = event.getRawY() - this.downY;
            int touchSlop = this.touchSlop;
            // A swipe starts when horizontal travel exceeds the slop and vertical travel is under
            // half of it; example: slop 16, dx 30 and dy 10 start one, dy 20 does not.
            if(Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2.0F) {
               this.swiping = true;
               // Subtracting the slop makes the row start moving from 0 instead of jumping by the
               // slop.
               this.dragOffset = deltaX > 0.0F ? touchSlop : -touchSlop;
               listView.requestDisallowInterceptTouchEvent(true);
               // cancel the list's own handling of this gesture
               MotionEvent cancelEvent = MotionEvent.obtain(event);
               // 3 is ACTION_CANCEL, combined with the pointer index in the action's index bits.
               cancelEvent.setAction(event.getActionIndex() << 8 | 3);
               listView.onTouchEvent(cancelEvent);
               cancelEvent.recycle();
            }

            if(this.swiping) {
               this.downView.setTranslationX(deltaX - this.dragOffset);
               // Alpha falls linearly to 0 at half the width; example: width 600 and dx 150 give
               // 0.5.
               this.downView.setAlpha(Math.max(0.0F, Math.min(1.0F, 1.0F - Math.abs(deltaX) * 2.0F / this.viewWidth)));
               // Consuming the move keeps the list from scrolling during a swipe.
               return true;
            }
         }
         break;
      case 3:
         if(this.velocityTracker != null) {
            View downView = this.downView;
            if(downView != null && this.swiping) {
               downView.animate().translationX(0.0F).alpha(1.0F).setDuration(duration).setListener(null);
            }

            this.velocityTracker.recycle();
            this.velocityTracker = null;
            this.downX = 0.0F;
            this.downY = 0.0F;
            this.downView = null;
            this.downPosition = -1;
            this.swiping = false;
         }
         break;
      }

      // Apart from moves during a swipe, no event is consumed.
      return false;
   }
}
