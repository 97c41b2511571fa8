/*
 * Long-pressing cycles the shared static AbstractPagerActivity.displayMode through 0, 1 and 2, but
 * only when viewMode is 0 or 3, and then refreshes the activity's title lines and options menu.
 */
package com.talnerel;

import android.view.View;

/** Long-click handler that cycles the display mode. */
public final class ModeToggleLongClickListener implements
	View.OnLongClickListener
{
	public final AbstractPagerActivity pPagerActivity;

	public ModeToggleLongClickListener(AbstractPagerActivity pager)
	{
		pPagerActivity = pager;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean onLongClick(View v)
	{
		int mode = AbstractPagerActivity.viewMode;

		if (mode == 0 || mode == 3)
		{
			// The value wraps after 2: 2 increments to 3, which exceeds 2, so it becomes 0.
			AbstractPagerActivity.displayMode =
				(++AbstractPagerActivity.displayMode > 2) ? 0 : AbstractPagerActivity.displayMode;

			pPagerActivity.updateTitleLines();
			pPagerActivity.invalidateOptionsMenu();
		}

		// The long click is consumed even when the mode does not allow cycling.
		return true;
	}
}
