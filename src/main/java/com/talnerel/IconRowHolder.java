/*
 * Adds three image views, found by resource id, to a list row holder and sends their click and
 * long-click events to this holder. getImageView maps positions 1 to 3 to these icons, passes
 * position 0 to the parent holder and returns null for any other position.
 */
package com.talnerel;

import android.view.View;
import android.widget.ImageView;

public final class IconRowHolder extends ItemRowHolder
{
	public final ImageView firstIcon;
	public final ImageView secondIcon;
	public final ImageView thirdIcon;

	public IconRowHolder(View view, ComplexNoteFragment the_fragment,
						 int view_type)
	{
		super(view, the_fragment, view_type);
		// The inflated layout must contain all three ids; a null lookup would make the listener
		// calls below throw.
		firstIcon = (ImageView)view.findViewById(2131296675);
		secondIcon = (ImageView)view.findViewById(2131296676);
		thirdIcon = (ImageView)view.findViewById(2131296677);
		// Passing this as the listener requires the holder hierarchy to implement both click and
		// long-click listener interfaces.
		firstIcon.setOnClickListener(this);
		// Register controls to get events (long-click)
		firstIcon.setOnLongClickListener(this);
		secondIcon.setOnClickListener(this);
		secondIcon.setOnLongClickListener(this);
		// Register controls to get events (click)
		thirdIcon.setOnClickListener(this);
		// Register controls to get events (long-click)
		thirdIcon.setOnLongClickListener(this);
	}

	@Override
	public final ImageView getImageView(int the_position)
	{
		if (the_position == 0)
		{
			return (super.getImageView(the_position));
		}

		if (the_position == 1)
		{
			return (firstIcon);
		}

		if (the_position == 2)
		{
			return (secondIcon);
		}

		if (the_position == 3)
		{
			return (thirdIcon);
		}

		return (null);
	}
}
