package com.talnerel;

import android.widget.EditText;

import filter.Group;

/**
 * Reminder list embedded in a note editor. It shows only reminders for the note key set by
 * applyTitle.
 */
public class DraftNoteFragment extends ReminderListFragment2 implements NoteEditorCallbacks {
	public String noteKey;
    public FolderItem noteItem;
    public boolean hasDraft = false;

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
    public final FolderItem getCurrentFolder() {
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
    public final void applyTitle(FolderItem noteItem, String key){
        noteKey = key;
        this.noteItem = noteItem;
        // Only the first note sets the page (currentPage starts at -1). A page already chosen is
        // kept.
        if (currentPage == -1)
        	currentPage = noteItem.position;
        if (reminderList != null)
            reloadAdapter();
    }

    // the list is always filtered by this note's key, whatever filter is passed in
    @Override
    public final ItemListAdapter loadReminders(Group[] groups){
    	return super.loadReminders(new Group[]{new Group(noteKey, "")});
    }

    @Override
    public final ListItem getNoteModel() {
        hasDraft = true;
        return createListItem();
    }

    public DraftNoteFragment() {
    	isEmbedded = true;
        currentPage = -1;
    }
}
