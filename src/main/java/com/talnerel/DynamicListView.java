/*
 * List view that lets the user drag a row to reorder it. A floating bitmap of the row is drawn
 * over the children and moves with the finger. The long-click and scroll listeners are built
 * around this view in the constructor. During a drag, move events shift the hover bounds, swap the
 * dragged item with a neighbour once the hover passes it, and scroll when the hover reaches an
 * edge. Lifting the active pointer calls stopDrag, which writes the new position to the database
 * and animates the hover back into the list. The touch handler and these helpers share the drag
 * state in the public fields below.
 */
package com.talnerel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import anim.AnimationUpdateListener;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;

import app.viewutils.ViewUtils;
import transition.AnimatorEndListener;
import app.base.AppUtils;

import java.util.ArrayList;

public class DynamicListView extends ListView {

	/**
	 * A single shared evaluator, used in stopDrag to animate the hover drawable's bounds.
	 */
	public static final RectEvaluator evaluator = new RectEvaluator();
	/**
	 * Y of the most recent move of the active pointer; -1 until the first move.
	 */
	public int lastEventY = -1;

	/**
	 * Start point of the gesture. downY is moved to lastEventY after each swap, so deltaY then
	 * counts from the swap.
	 */
	public int downY = -1, downX = -1;

	/**
	 * Drawn over the rows in dispatchDraw; null means no hover is drawn.
	 */
	public BitmapDrawable hoverDrawable;

	/**
	 * hoverBounds is where the hover is drawn now. It is computed from originalBounds plus
	 * dragOffset plus the finger's travel.
	 */
	public Rect hoverBounds;
	public Rect originalBounds;

	public int dragOffset = 0;

	/**
	 * True while a drag is in progress. Move events are then consumed here instead of scrolling
	 * the list.
	 */
	public boolean dragging = false;
	public boolean scrolling = false;

	/**
	 * Pixels scrolled per autoScroll step.
	 */
	public int scrollThreshold = 0;

	/**
	 * Adapter ids of the rows above the dragged row, the dragged row itself and the row below it;
	 * -1 means none.
	 */
	public long aboveId = -1, dragItemId = -1, belowId = -1;
	/**
	 * Compared with the dragged row's position at drop time to decide which way it moved.
	 */
	public int lastPosition = -1;

	/**
	 * Only this pointer drives the drag; -1 means move events are ignored.
	 */
	public int activePointerId = -1;

	/**
	 * Set when a drop had to be deferred. It lets a later stopDrag finish the drop even though
	 * dragging is already false.
	 */
	public boolean pendingCancel = false;

	/**
	 * While nonzero, stopDrag defers the drop instead of committing it.
	 */
	public int lockDepth = 0;

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		ItemLongClickListener longListener = new ItemLongClickListener(this);

		ListScrollListener scrollListener = new ListScrollListener(this);

		setOnItemLongClickListener(longListener);
		setOnScrollListener(scrollListener);

		final DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		final float density = metrics.density;

		// The step is divided by density, so denser screens get a smaller step. For example,
		// density 2 gives 7 and density 0.75 gives 20.
		scrollThreshold = (int) (15 / density);
	}

	/**
	 * Returns the on-screen row whose adapter id matches. A child index is turned into an adapter
	 * position by adding the first visible position. Returns null when the row is scrolled out of
	 * view.
	 */
	public final View findViewForId(long id) {
		int first = getFirstVisiblePosition();
		ListAdapter adapter = getAdapter();

		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			int position = first + i;
			long itemId = adapter.getItemId(position);
			if (itemId == id)
				return v;
		}
		return null;
	}

	public final void swapWithTarget() {

		// Example: originalBounds.top 100, dragOffset 0, downY 200 and lastEventY 260 give
		// hoverViewTop 160. If the row below starts at 150, isBelow is true.
		final int deltaY = lastEventY - downY;
		final int hoverViewTop = originalBounds.top + dragOffset + deltaY;

		View belowView = findViewForId(belowId);
		View mobileView = findViewForId(dragItemId);
		View aboveView = findViewForId(aboveId);

		boolean isBelow = (belowView != null)
				&& (hoverViewTop > belowView.getTop());
		boolean isAbove = (aboveView != null)
				&& (hoverViewTop < aboveView.getTop());

		if (isBelow || isAbove) {

			final long switchItemId = isBelow ? belowId : aboveId;
			View switchView = isBelow ? belowView : aboveView;
			final int originalItem = getPositionForView(mobileView);

			if (switchView == null) {
				updateNeighbors(dragItemId);
				return;
			}

			// The adapter must be an ItemListAdapter2. The two entries are swapped directly in its
			// items array, at the positions the two views currently show.
			ItemListAdapter2 adapter = (ItemListAdapter2) getAdapter();
			final int switchItem = getPositionForView(switchView);
			ListItem item = adapter.items[originalItem];
			adapter.items[originalItem] = adapter.items[switchItem];
			adapter.items[switchItem] = item;
			adapter.notifyDataSetChanged();

			downY = lastEventY;
			final int switchViewStartTop = switchView.getTop();
			// The dragged row's real view stays hidden, so only the hover drawable represents it.
			mobileView.setVisibility(View.INVISIBLE);
			switchView.setVisibility(View.VISIBLE);
			updateNeighbors(dragItemId);
			final ViewTreeObserver observer = getViewTreeObserver();
			// The pre-draw listener receives the swapped row's id, deltaY and the row's top before
			// the swap, and runs after relayout.
			observer.addOnPreDrawListener(new PreDrawTranslateListener(this,
					observer, switchItemId, deltaY, switchViewStartTop));
		}
	}

	/**
	 * Reads the neighbours' ids from the adapter at one position either side of the dragged row.
	 * If that row is off screen, position is -1, so positions -2 and 0 are asked for.
	 */
	public final void updateNeighbors(long dragItemId) {
		View dragView = findViewForId(dragItemId);
		int position = dragView == null ? -1 : getPositionForView(dragView);
		Adapter adapter = getAdapter();
		aboveId = adapter.getItemId(position - 1);
		belowId = adapter.getItemId(position + 1);
	}

	public void setCheeseList(ArrayList<String> cheeseList) {
	}

	/**
	 * Scrolls one step up when the hover's top reaches 0 and the content is scrolled down. Scrolls
	 * one step down when its bottom reaches the view height and more content lies below. Otherwise
	 * it clears the scrolling flag.
	 */
	public final void autoScroll() {
		final Rect hoverViewBounds = hoverBounds;
		final int currentScrollDown = computeVerticalScrollOffset();
		final int viewHeight = getHeight();
		final int scrollHeight = computeVerticalScrollExtent();
		final int maxScrollDown = computeVerticalScrollRange();

		final boolean canScrollUp = currentScrollDown > 0;

		// Example: offset 0, extent 800 and range 1200 allow scrolling down but not up.
		final boolean canScrollDown = currentScrollDown + scrollHeight < maxScrollDown;

		if ((hoverViewBounds.top <= 0) && canScrollUp) {
			smoothScrollBy(-scrollThreshold, 0);
			scrolling = true;
		} else if ((hoverViewBounds.top + hoverViewBounds.height() >= viewHeight)
				&& canScrollDown) {
			smoothScrollBy(scrollThreshold, 0);
			scrolling = true;
		} else {
			scrolling = false;
		}
	}

	/**
	 * Restores the dragged row and drops the hover only when a drag was active. The pointer and
	 * the flags are cleared in every case.
	 */
	public final void resetDrag() {

		View dragView = findViewForId(dragItemId);
		if (dragging) {
			aboveId = -1;
			dragItemId = -1;
			belowId = -1;
			dragView.setVisibility(View.VISIBLE);
			hoverDrawable = null;
			invalidate();
		}
		dragging = false;
		scrolling = false;
		activePointerId = -1;
	}

	@Override
	public final void dispatchDraw(Canvas canvas) {
		// The hover is drawn after the children so it appears on top of them.
		super.dispatchDraw(canvas);
		if (hoverDrawable != null) {
			hoverDrawable.draw(canvas);
		}
	}

	public final void stopDrag() {
		// Looked up before the ids are cleared, because the return animation targets this row.
		final View thisView = findViewForId(dragItemId);
		if (dragging || pendingCancel) {
			dragging = false;
			pendingCancel = false;
			scrolling = false;
			activePointerId = -1;
			// while the list is locked the drop is kept pending
			if (lockDepth != 0) {
				pendingCancel = true;
				return;
			}

			final ListAdapter adapter = getAdapter();
			if (adapter != null) {
				ItemListAdapter2 listAdapter = (ItemListAdapter2) adapter;
				View dragView = findViewForId(dragItemId);
				final int currentPosition = dragView == null ? -1
						: getPositionForView(dragView);
				// Example with lastPosition 5: current position 2 means the row moved up and
				// belowId is the target; position 8 uses aboveId; position 5 gives -1, and nothing
				// is written.
				final int newPos = currentPosition < lastPosition ? (int) belowId
						: (currentPosition <= lastPosition ? -1
								: (int) aboveId);

				if (newPos != -1) {
					int pos = (int) dragItemId;
					ItemListFragment fragment = listAdapter.fragment;
					AbstractDatabase db = AbstractPagerActivity.selectDatabase(fragment.pagePosition);
					// Example: showMode false, parentId 7, newPos 12 and a dragged id of 3 build
					// "2,7,12,3".
					String command = new StringBuilder("").append(fragment.showMode ? "5," : "2,")
							.append(fragment.parentId).append(",").append(newPos)
							.append(",").append(pos).toString();
					MemDatabase database = (MemDatabase) db;
					int result = database.exec(database.buildExecCommand(19, command));
					// A result of -1 or 0 refreshes the fragment. Any other value shows a message
					// and records an event.
					if (result != -1 && result != 0) {
						AppUtils.showToastAndLog(fragment.getActivity(), fragment.getString(2131821334));
						ViewUtils.getInstance();
						ViewUtils.loadConfig().trackEvent(781);
					} else {
						fragment.refreshCheckedItem(false, false);
					}
				}

			}
			// Sends the hover back to the dropped row's current top, at its original left edge.
			hoverBounds.offsetTo(originalBounds.left, thisView.getTop());
			ObjectAnimator hoverViewAnimator = ObjectAnimator.ofObject(
					hoverDrawable, "bounds", evaluator, hoverBounds);
			hoverViewAnimator.addUpdateListener(new AnimationUpdateListener(2,
					this));
			hoverViewAnimator.addListener(new AnimatorEndListener(this,
					thisView, 1));
			hoverViewAnimator.start();
		} else {
			resetDrag();
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Handles only what the drag needs. Every case except a move during a drag also falls
		// through to the ListView's own handling.
		final int action = event.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			activePointerId = event.getPointerId(0);
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			// The index of the lifted pointer is packed into the action bits.
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = event.getPointerId(pointerIndex);

			if (pointerId == activePointerId)
				stopDrag();
			break;
		}
		case MotionEvent.ACTION_MOVE:
			// Moves before a down event, or after a reset, are ignored for dragging.
			if (activePointerId == -1) {
				break;
			}

			final int pointerIndex = event.findPointerIndex(activePointerId);

			lastEventY = (int) event.getY(pointerIndex);
			final int deltaY = lastEventY - downY;

			if (dragging) {
				hoverBounds.offsetTo(originalBounds.left, originalBounds.top
						+ deltaY + dragOffset);
				hoverDrawable.setBounds(hoverBounds);
				invalidate();
				swapWithTarget();
				// Cleared first; autoScroll sets it again if the hover is still at an edge.
				scrolling = false;
				autoScroll();
				// Returning without calling super keeps the list from scrolling or selecting under
				// the finger while dragging.
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			stopDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture discards the drag without writing to the database or animating.
			resetDrag();
			break;
		}
		return super.onTouchEvent(event);
	}

}
