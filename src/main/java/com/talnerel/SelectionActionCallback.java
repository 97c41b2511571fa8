/*
 * Text-selection action-mode callback for ComplexNoteActivityLight that replaces the system menu
 * with a Done item, plus the copy and select-all items if the system offered them.
 * onPrepareActionMode builds that menu and records the Done item's id. onActionItemClicked reacts
 * only to that id: it resets the note fragment's range, finishes the activity's own action mode
 * and opens the grid fragment, with pendingRefresh set around those steps. In new-note mode the
 * menu is left empty, and below API 23 the mode is not started at all.
 */
package com.talnerel;

import com.talnerel.light.ComplexNoteActivityLight;

/**
 * Callback for text selection action mode
 */
public final class SelectionActionCallback implements android.view.ActionMode.Callback {

    public final ComplexNoteActivityLight activity;
    /**
     * Id of the Done item added in onPrepareActionMode. It stays -1 until that item is added.
     */
    public int menuItemId = -1;

    public SelectionActionCallback(ComplexNoteActivityLight act) {
        this.activity = act;
    }
    @Override
    public final boolean onActionItemClicked( android.view.ActionMode mode, android.view.MenuItem item)
    {
        // Returning false leaves copy, select-all and every other item to their default handling.
        if( item.getItemId() != this.menuItemId)
            return false;

        ComplexNoteActivityLight activity = this.activity;

        com.talnerel.ComplexNoteFragment nf = activity.noteFragment;
        if( nf != null)
        {
            // Sets the fragment's range to -1, -1 before the grid opens.
            nf.setRange(-1, -1);
        }

        // pendingRefresh is true only while the activity's action mode finishes and the grid
        // fragment opens, and is reset straight after.
        activity.pendingRefresh = true;
        androidx.appcompat.view.ActionMode amh = activity.actionMode;
        if( amh != null)
            amh.finish();

        activity.openGridFragment();
        activity.pendingRefresh = false;
        // Finishes this system selection mode last, after the activity's own androidx action mode.
        mode.finish();

        return true;
    }

    @Override
    public final boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu)
    {
        // Below API 23, the selection mode is refused outright in new-note mode. From API 23 on it
        // starts, and onPrepareActionMode returns false instead.
        if( android.os.Build.VERSION.SDK_INT < 23)
        {
            if( ComplexNoteActivityLight.isNewNoteMode())
                return false;
        }

        return true;
    }


    @Override
    public final void onDestroyActionMode( android.view.ActionMode mode)
    {
    }

    @Override
    public final boolean onPrepareActionMode( android.view.ActionMode mode, android.view.Menu menu)
    {
        // The copy and select-all items and their icons are captured before menu.clear(). Each is
        // then re-added with its original group, id, order and title, so clicks on it still reach
        // default handling.
        android.view.MenuItem selectAllItem = menu.findItem( android.R.id.selectAll);
        android.graphics.drawable.Drawable drawableSelectAll;
        if( selectAllItem != null)
            drawableSelectAll = selectAllItem.getIcon();
        else
            drawableSelectAll = null;

        android.view.MenuItem copyItem = menu.findItem( android.R.id.copy);
        android.graphics.drawable.Drawable drawable;
        if( copyItem != null)
            drawable = copyItem.getIcon();
        else
            drawable = null;

        menu.clear();

        if( !ComplexNoteActivityLight.isNewNoteMode())
        {
            android.view.MenuItem item = menu.add( R.string.done);
            this.menuItemId = item.getItemId();
            item.setIcon( 2131231019);

            if( copyItem != null)
            {
                android.view.MenuItem item2 = menu.add(copyItem.getGroupId(), copyItem.getItemId(), copyItem.getOrder(), copyItem.getTitle());
                if( drawable != null)
                    item2.setIcon( drawable);

                item2.setShowAsAction( 2);
            }

            if( selectAllItem != null)
            {
                android.view.MenuItem item2 = menu.add(selectAllItem.getGroupId(), selectAllItem.getItemId(), selectAllItem.getOrder(), selectAllItem.getTitle());
                if( drawableSelectAll != null)
                    item2.setIcon( drawableSelectAll);

                item2.setShowAsAction( 2);
            }

            // Full-screen mode is closed only when the custom menu is shown.
            this.activity.closeFullScreen();
            return true;
        }

        // In new-note mode the menu stays empty after clear() and false is returned.
        return false;
    }

}
