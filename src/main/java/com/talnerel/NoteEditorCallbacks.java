/*
 * Host of a note editor: gives access to its editor, note model, folder and page.
 */
package com.talnerel;

import android.widget.EditText;

public interface NoteEditorCallbacks {
	public EditText getEditText();
	public void applyTitle(NoteItem parent, String title);
	public ListItem getNoteModel();
	public NoteItem getCurrentFolder();
	public void setCurrentPage(int index);
}
