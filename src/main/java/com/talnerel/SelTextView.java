package com.talnerel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;

import com.talnerel.light.ComplexNoteActivityLight;
import androidx.appcompat.widget.AppCompatTextView;

public class SelTextView extends AppCompatTextView {

	public SelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// toggle the enabled state once the view is attached
	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Failures of the enable toggle are only logged, so attaching never fails.
		try {
			super.setEnabled(false);
			super.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// a floating action mode is only started where the note activity allows it
	@Override
	public final ActionMode startActionMode(ActionMode.Callback callback, int type) {
		// Type 0 is the primary type, so a refused floating request still opens a primary action
		// mode instead of none.
		if (type == ActionMode.TYPE_FLOATING && !ComplexNoteActivityLight.isNewNoteMode())
			type = 0;
		return super.startActionMode(callback, type);
	}

}
