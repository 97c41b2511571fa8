/*
 * Text watcher shared by several edit screens, with mode selecting what target is. For modes 0 to
 * 3, afterTextChanged marks the target's editor as user-edited when that screen's flag allows it.
 * For any other mode, including 4 from the no-argument constructor, onTextChanged filters the
 * adapter of a ListView target by the typed text, with a leading #. beforeTextChanged does nothing
 * in any mode.
 */
package com.talnerel;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public final class MultiTextWatcher implements TextWatcher {

    public final int mode;
    /**
     * Sets mode 4, which takes the list-filter branch. Target stays null until assigned, and it
     * must be a ListView before any text changes, or onTextChanged throws.
     */
    public MultiTextWatcher()
    {
        this.mode = 4;
    }

    public MultiTextWatcher(int i, Object obj)
    {
        this.mode = i;
        target = obj;
    }
    /**
     * Public, so a watcher built with the no-argument constructor can be given its ListView
     * afterwards.
     */
    public Object target;

    private final void ignoreAfterTagChange(Editable s) {}

    private final void ignoreBeforeNoteChange(int start, int count, int after, CharSequence s) {}

    private final void ignoreNoteChange(int start, int count, int after, CharSequence s) {}

    private final void ignoreBeforeReminder2Change(int start, int count, int after, CharSequence s) {}

    private final void ignoreReminder2Change(int start, int count, int after, CharSequence s) {}

    private final void ignoreBeforeTitleChange(int start, int count, int after, CharSequence s) {}

    private final void ignoreTitleChange(int start, int count, int after, CharSequence s) {}

    private final void ignoreBeforeReminderChange(int start, int count, int after, CharSequence s) {}

    private final void ignoreReminderChange(int start, int count, int after, CharSequence s) {}

    private final void ignoreBeforeTagChange(int start, int count, int after, CharSequence s) {}

    @Override
    public final void afterTextChanged( Editable s)
    {
        switch (this.mode)
        {
            case 0:
            {
                NoteEditFragment fragment = (NoteEditFragment)this.target;
                // Marks an edit only once the fragment has resumed (wasPaused set).
                if( fragment.wasPaused)
                    fragment.editText2.markUserEdit();
                return;
            }
            case 1:
            {
                ReminderEditFragment2 fragment = (ReminderEditFragment2)this.target;
                // Changes made while editMode is false are not marked as user edits.
                if( fragment.editMode)
                    fragment.noteEditText.markUserEdit();
                return;
            }
            case 2:
                // Mode 2 marks an edit only while the main screen's editor is open (viewMode 1).
                if( AbstractPagerActivity.viewMode == 1)
                    ((AbstractPagerActivity)this.target).editor.markUserEdit();
                return;
            case 3:
            {
                ReminderEditFragment fragment = (ReminderEditFragment)this.target;
                if( fragment.editMode)
                    fragment.noteText2.markUserEdit();
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void beforeTextChanged( final CharSequence s, final int start, final int count, final int after)
    {
        int mode = this.mode;
    }

    @Override
    public final void onTextChanged( CharSequence s, int start, int before, int count)
    {
        switch (this.mode)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            default:
                // Modes other than 0 to 3 need target to be a ListView whose adapter is an
                // ItemChoiceAdapter. Any other adapter type throws ClassCastException.
                ListView lv = (ListView)target;

                ArrayAdapter adp = (ItemChoiceAdapter) lv.getAdapter();

                // While the list has no adapter, typing is ignored.
                if( adp != null)
                {
                    String sToInt = s.toString();

                    String s2;

                    // The filter text always starts with exactly one added #. Typing abc filters
                    // by #abc, while #abc is used as it is.
                    if( sToInt.startsWith("#"))
                        s2 = sToInt;
                    else
                        s2 = "#".concat( sToInt);

                    adp.getFilter().filter( s2);
                }
                break;
        }
    }
}
