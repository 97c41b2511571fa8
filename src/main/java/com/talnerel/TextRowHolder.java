/*
 * RecyclerView holder for a text row whose focus listener records, in the shared
 * ComplexNoteFragment, the adapter position of the row that has focus, so focusState must be set
 * before any focus events. selectionKind classifies the current selection in selectionTarget by
 * its length and by whether it spans a space or newline.
 */
package com.talnerel;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.AppCompatTextView;

/** View holder for a text row; tracks focus and selection. */
public final class TextRowHolder extends RecyclerView.ViewHolder
	implements View.OnFocusChangeListener
{
	public ComplexNoteFragment focusState;
	public SearchTextWatcher selectionHelper;
	public AppCompatTextView selectionTarget;
	public ValueSelector textSource;
	public EditText editText;
	public int anchor;

	public TextRowHolder(View v)
	{
		super(v);
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus)
	{
		int row = getBindingAdapterPosition();

		ComplexNoteFragment state = focusState;

		if (hasFocus)
		{
			state.focusPosition = row;
		}
		else
		{
			// The mark is cleared only if it still names this row, so a row that already gained
			// focus is not overwritten by the one losing it.
			if (state.focusPosition == row)
				state.focusPosition = -1;
		}
	}

	/**
	 * Classify the selection: -1 for none, 0 for a short selection or one
	 * without space or newline, otherwise the selected length.
	 */
	public final int selectionKind()
	{
		AppCompatTextView textView = selectionTarget;

		int discoveredKind = -1;
		int selectionStart = textView.getSelectionStart();
		int selectedCount = textView.getSelectionEnd() - textView.getSelectionStart();

		// For example, a one-character selection gives 0, "ab" gives 0, and "a b" gives 3.
		if (selectedCount == 0)
		{
			discoveredKind = -1;
		}
		else if (selectedCount < 2)
		{
			discoveredKind = 0;
		}
		else
		{
			// The selected text is cut from the view's text so it can be checked for a space or a
			// newline.
			String selectStr = textView.getText().toString().substring(
				selectionStart, selectionStart + selectedCount);

			discoveredKind = (selectStr.indexOf(' ') != -1 || selectStr.indexOf('\n') != -1) ?
				selectedCount : 0;
		}

		return discoveredKind;
	}
}
