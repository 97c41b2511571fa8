/*
 * One checked-change listener serves four switches of ReminderSettingsFragment: mode 0 toggles
 * repeat, modes 1 and 2 show or hide the first and second option spinners, and any other mode
 * shows or hides the third.
 */
package com.talnerel;

import android.view.View;
import android.widget.CompoundButton;

public final class DateTimeClickListener implements
	CompoundButton.OnCheckedChangeListener
{
	public final int mode;
	public final ReminderSettingsFragment frag;

	public DateTimeClickListener(ReminderSettingsFragment parent, int mode)
	{
		this.mode = mode;
		frag = parent;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
		boolean isChecked)
	{
		switch (mode)
		{
		case 0: frag.setRepeatEnabled(isChecked); break;
		case 1: frag.firstOptionSpinner.setVisibility(isChecked ? View.VISIBLE : View.GONE); break;
		case 2: frag.secondOptionSpinner.setVisibility(isChecked ? View.VISIBLE : View.GONE); break;
		default: frag.thirdOptionSpinner.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	}
}
