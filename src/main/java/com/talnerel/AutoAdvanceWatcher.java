/*
 * Moves input focus to another view once the watched text is exactly four characters long. The
 * mode given at construction picks a switch branch in each TextWatcher callback, but all branches
 * act alike: afterTextChanged requests focus on the target at length four, and the before and
 * on-change callbacks do nothing.
 */
package com.talnerel;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class AutoAdvanceWatcher implements TextWatcher
{
	/**
	 * Values other than 0 and 1 fall to the default branch of each switch.
	 */
	public final int mode;
	public final TextView targetView;

	public AutoAdvanceWatcher(TextView textField, int watcherType)
	{
		mode = watcherType;
		targetView = textField;
	}

	private final void beforeChangeFirst(int start, int count, int after,
										 CharSequence editable)
	{
	}

	private final void beforeChangeSecond(int start, int count, int after,
										  CharSequence editable)
	{
	}

	private final void beforeChangeThird(int start, int count, int after,
										 CharSequence editable)
	{
	}

	private final void onChangeFirst(int start, int before, int count,
									 CharSequence editable)
	{
	}

	private final void onChangeSecond(int start, int before, int count,
									  CharSequence editable)
	{
	}

	private final void onChangeThird(int start, int before, int count,
									 CharSequence editable)
	{
	}

	@Override
	public final void afterTextChanged(Editable editable)
	{
		switch (mode)
		{
			case 0:
			{
				// The test is for equality, so pasting from three to five characters skips the
				// jump, while deleting from five back down to four triggers it.
				if ((editable.length()) == 4)
				{
					targetView.requestFocus();
				}

				break;
			}

			case 1:
			{
				if ((editable.length()) == 4)
				{
					targetView.requestFocus();
				}

				break;
			}

			default:
			{
				if ((editable.length()) == 4)
				{
					targetView.requestFocus();
				}

				break;
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence editable, int start,
										int count, int after)
	{
		switch (mode)
		{
			case 0:
			{
				break;
			}

			case 1:
			{
				break;
			}

			default:
			{
				break;
			}
		}
	}

	@Override
	public final void onTextChanged(CharSequence editable, int start,
									int before, int count)
	{
		switch (mode)
		{
			case 0:
			{
				break;
			}

			case 1:
			{
				break;
			}

			default:
			{
				break;
			}
		}
	}
}
