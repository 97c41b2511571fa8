package com.talnerel;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.talnerel.light.ComplexNoteActivityLight;

/**
 * The note editor's selection action mode (ComplexNoteActivityLight.setupList). selectMode is the
 * selection mode (0 one row, 1 all, 2 grid, 5 editing), row the row the selection sits on.
 * The selected attachment oids are the queue's session ids; the first one comes with the mode.
 * In editing mode the bar offers the segment commands of the row (applyMenuAction).
 */
public final class NoteSelectionModeCallback implements ActionMode.Callback {

    public int selectMode;
    public int row;
    public final ComplexNoteActivityLight activity;

    public NoteSelectionModeCallback(ComplexNoteActivityLight activity, int mode, int start, int position) {
        this.activity = activity;
        selectMode = mode;
        row = position;
        BitmapTaskQueue queue = DataUtils.defaults;
        queue.sessionLast = position;
        if (start != -1) {
            queue.addSessionId(start);
        }
    }

    /** Drops oid id from the selection; gives the count left and shows it as the title. */
    public final int deselect(int id) {
        BitmapTaskQueue queue = DataUtils.defaults;
        int index = queue.indexOfSessionId(id);
        if (index >= 0) {
            queue.sessionIds.remove(index);
        }
        int count = queue.getSessionIdCount();
        if (count > 0) {
            activity.updateActionTitle(Integer.toString(count), false);
        }
        return count;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_note_selection, menu);
        int count = DataUtils.defaults.getSessionIdCount();
        if (count > 0) {
            mode.setTitle(Integer.toString(count));
        }
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The segment commands act on the row, in editing mode only.
        menu.setGroupVisible(R.id.segment_commands, selectMode == 5 && row != -1);
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getGroupId() == R.id.segment_commands) {
            activity.applyMenuAction(item.getItemId());
            return true;
        }
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        activity.actionMode = null;
        activity.modeConfig = null;
        BitmapTaskQueue queue = DataUtils.defaults;
        queue.endSession();
        ComplexNoteFragment fragment = activity.noteFragment;
        if (fragment != null) {
            fragment.refreshSelection();
        }
        activity.noteList.setAdapter(new ImageTextAdapter(activity, activity.buildMenuItems()));
        activity.updateTitle(ComplexNoteActivityLight.editMode == 0 ? activity.getCurrentText() : null);
    }
}
