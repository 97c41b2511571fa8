package com.talnerel;

import android.widget.EditText;


/**
 * Reminder list embedded in a note editor. It shows only reminders for the note key set by
 * applyTitle.
 */
public class DraftNoteFragment extends CalendarFragment implements NoteEditorCallbacks {
	public String noteKey;
    public NoteItem noteItem;
    public boolean hasDraft = false;
    // Oid of the draft stored for an alarm (ComplexNoteActivityLight); -1 until then.
    public int cachedId = -1;
    // Oid of the note whose reminders are shown; -1 until the first note.
    public int currentPage;

    @Override
    public final void onResume() {
        // hasDraft is set whenever the editor reads the folder or the note model. The list
        // refreshes once for that, then the flag clears.
        if (hasDraft) {
            refreshList(false);
            hasDraft = false;
        }
        super.onResume();
    }

    @Override
    public final NoteItem getCurrentFolder() {
        hasDraft = true;
        return noteItem;
    }

    @Override
    public final void setCurrentPage(int i) {
    	// -1 leaves the current page unchanged.
    	if (i != -1)
            currentPage = i;
    }

    @Override
    public final EditText getEditText() {
        return null;
    }

    @Override
    public final void applyTitle(NoteItem noteItem, String key){
        noteKey = key;
        this.noteItem = noteItem;
        // Only the first note sets the page (currentPage starts at -1). A page already chosen is
        // kept.
        if (currentPage == -1)
        	currentPage = noteItem.id;
        if (reminderList != null)
            reloadAdapter();
    }

    // the list is always filtered by this note's key, whatever filter is passed in
    @Override
    public final FilterableAdapter loadReminders(Group[] groups){
    	return super.loadReminders(new Group[]{new Group(noteKey, "")});
    }

    @Override
    public final ListItem getNoteModel() {
        hasDraft = true;
        return getCheckedItem();
    }

    public DraftNoteFragment() {
    	isEmbedded = true;
        currentPage = -1;
    }
}
