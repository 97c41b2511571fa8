/*
 * Handles editor actions (IME actions and hardware key events) for several text fields, with mode
 * choosing how target is cast and treated. Modes 0 to 3 follow one pattern. A Tab key event is
 * consumed outright, and non-down key events are passed on. On a key-down the target's editor is
 * marked as user-edited, and Done, IME_NULL or Enter is then swallowed unless AppUtils.enabled is
 * set. Only mode 2 acts on the text, adding it as a new item to the current page. Any other mode
 * treats target as a TagListFragment and turns its search text into a new tag.
 */
package com.talnerel;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.base.AppUtils;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    /**
     * Picks the branch in onEditorAction and thereby the class that target is cast to. A mismatch
     * throws ClassCastException on the first action.
     */
    public final int mode;
    /**
     * Cast per mode: NoteEditFragment for 0, ReminderEditFragment2 for 1, AbstractPagerActivity
     * for 2, ReminderEditFragment for 3, and TagListFragment for anything else.
     */
    public final Object target;

    public EditorActionHandler(int i, Object obj) {
        mode = i;
        this.target = obj;
    }


    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (this.mode) {
            case 0:
                // A null event means the IME sent an action rather than a key. Only a real Tab key
                // event skips this block, and it is consumed by the return true at the end of the
                // case.
                if( event == null || event.getKeyCode() != KeyEvent.KEYCODE_TAB)
                {
                    // Up or multiple key actions skip to return false, so each key press is
                    // handled once, on its down event, and the view gets the rest.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        NoteEditFragment srcNote = (NoteEditFragment)this.target;

                        // Only real key events count as user edits. A bare IME action with a null
                        // event does not mark the field.
                        if( event != null)
                            srcNote.editText2.markUserEdit();

                        // Done, IME_NULL or Enter is consumed unless AppUtils.enabled is
                        // set; otherwise false lets the view handle it.
                        if( actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                            if (!AppUtils.enabled){
                                return true;
                            }
                        }


                    }
                    // Reached for non-down events, for action ids other than Done or IME_NULL, and
                    // for Done or Enter while AppUtils.enabled is set.
                    return false;
                }
                // Tab is consumed here, so the view does not process it.
                return true;
            // Same flow as mode 0, with ReminderEditFragment2's noteEditText as the field that
            // gets marked.
            case 1: /* Handle pressing "Enter" key here */

                if( event == null || event.getKeyCode() != KeyEvent.KEYCODE_TAB)
                {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    {

                        ReminderEditFragment2 srcNote = (ReminderEditFragment2)this.target;

                        if( event != null)
                            srcNote.noteEditText.markUserEdit();

                        if( actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        ) {

                            if (!AppUtils.enabled ){
                                return true;    //important: returns true to indicate that event is consumed
                            }
                        }

                    }
                    return false;
                }
                return true;
            case 2:
                if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_TAB) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        AbstractPagerActivity parent = (AbstractPagerActivity) this.target;

                        if (event != null)
                            parent.editor.markUserEdit();

                        if (actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_NULL
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        ) {
                            if (!AppUtils.enabled) {
                                // Unlike the other modes, Done or Enter here passes the editor's
                                // whole text to insertNewItem on the page currently shown. The
                                // editor's text is not changed by this code.
                                parent.getCurrentPage().insertNewItem(parent.editor.getText().toString());
                                return true;
                            }
                        }
                    }
                    return false;
                }
                return true;

            // Same flow as mode 1, with ReminderEditFragment's noteText2 as the field that gets
            // marked.
            case 3: /* Handle pressing "Enter" key here */

                if( event == null || event.getKeyCode() != KeyEvent.KEYCODE_TAB)
                {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    {

                        ReminderEditFragment srcNote = (ReminderEditFragment)this.target;

                        if( event != null)
                            srcNote.noteText2.markUserEdit();

                        if( actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        ) {

                            if (!AppUtils.enabled){
                                return true;    //important: returns true to indicate that event is consumed
                            }
                        }

                    }
                    return false;
                }
                return true;

            default:
                // Tag entry. With no key event, only Done or Next add a tag. With a key event,
                // only IME_NULL on key-down adds one. IME_NULL with any other key action is
                // consumed without adding, and any other action id returns false.
                if( event == null)
                {
                    if( actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT
                    )
                    {
                        return false;
                    }
                }
                else
                {
                    if( actionId != EditorInfo.IME_NULL )
                    {
                        return false;
                    }

                    // The empty branch lets key-down fall through to add the tag. The matching
                    // key-up returns true, so the same press is not also handled by the view.
                    if( event.getAction() == KeyEvent.ACTION_DOWN )
                    {
                    }else
                    {
                        return true;
                    }

                }


                // Reads the field before clearing it, adds the text as a tag in the database at
                // dbPath, and then reloads the tag list. An empty field is passed to addTag as an
                // empty string.
                TagListFragment fragment = (TagListFragment)this.target;
                String toString = fragment.searchField.getText().toString();
                String dbPath = fragment.dbPath;
                TagListFragment.addTag( dbPath, toString);
                fragment.refreshTags();
                fragment.searchField.setText("");
                return true;
        }
    }

}
