/*
 * Click listener that calls NoteFragment.checkEditorState for its fragment. Both switch branches
 * call the same method, so the stored action value does not change the result.
 */
package com.talnerel;

import android.view.View;

public final class NoteFragmentClickListener implements View.OnClickListener {

	public final NoteFragment fragment;
	public final int action;

	public NoteFragmentClickListener(NoteFragment ownerFragment, int action) {
		this.action = action;
	    this.fragment = ownerFragment;
	}

	// One listener for all affected views
	@Override
	public final void onClick (View v) {
        switch (action) {
        case 0:
        	NoteFragment.checkEditorState(fragment);
        	break;
        default:
        	NoteFragment.checkEditorState(fragment);
        }
    }
}
