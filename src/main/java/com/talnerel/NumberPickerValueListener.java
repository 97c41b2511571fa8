/*
 * Value-change listener for a number picker that ignores every change it receives.
 */
package com.talnerel;

import android.widget.NumberPicker;

public final class NumberPickerValueListener implements NumberPicker.OnValueChangeListener
{
	@Override
	public final void onValueChange(final NumberPicker numberPicker, final int n, final int n2) {
	}
}
