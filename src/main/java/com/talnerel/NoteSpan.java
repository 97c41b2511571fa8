/*
 * Clickable link that reloads a note's full text from the current page's database and clears flag
 * bit 0x800000. It then shows 8192 more characters, adding another link while text remains.
 */
package com.talnerel;

import android.text.style.ClickableSpan;
import android.view.View;

import com.talnerel.light.ComplexNoteActivityLight;

public final class NoteSpan extends ClickableSpan {
	public AbstractPagerActivity noteFragment;
	
	public ListItem note;

	@Override
	public final void onClick(View textView) {
		final AbstractPagerActivity fragment = noteFragment;
		// Reload the full text of the note
		note.text = ComplexNoteActivityLight.loadNote(AbstractPagerActivity.selectDatabase(fragment.getCurrentPage().pagePosition), note.id).text;
		note.flags &= ~0x800000;
		// Show up to 8192 more characters
		int extended = fragment.emptyText.length() + 8192;
		// For example, with 8192 characters shown and a 20000-character note, 16384 characters are
		// shown followed by a new link.
		if (extended < note.text.length()) {
			fragment.emptyText.setText(note.text.substring(0, extended));
			fragment.appendLink(note);
		}
		else {
			fragment.emptyText.setText(note.text);
		}
	} 
}
