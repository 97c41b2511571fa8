package input;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talnerel.light.ComplexNoteActivityLight;

/**
 * Posted by the note editor's rows after a bind: focuses the edit field and puts the cursor at
 * the given position (clipped to the text). With an activity it also shows the keyboard.
 */
public final class CursorFocusTask implements Runnable {

    public final EditText editText;
    public final int position;
    public final ComplexNoteActivityLight activity;

    public CursorFocusTask(EditText editText, int position, ComplexNoteActivityLight activity) {
        this.editText = editText;
        this.position = position;
        this.activity = activity;
    }

    @Override
    public final void run() {
        editText.requestFocus();
        int length = editText.getText().length();
        editText.setSelection(position < 0 || position > length ? length : position);
        if (activity != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService("input_method");
            if (manager != null) {
                manager.showSoftInput(editText, 0);
            }
        }
    }
}
