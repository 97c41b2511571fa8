/*
 * Edits one segment of a note's text in an EditText. refreshText rebuilds a SpanLayout from
 * note.text and note.title, shows the segment at note.slot and posts a delayed cursor placement.
 * getCurrentFolder writes changed text back into that segment and serializes the layout into
 * note.title. onCreateView applies stored text size and colour, and applyTitle swaps the note and
 * reloads.
 */
package com.talnerel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import input.CursorFocusTask;
import com.talnerel.light.ComplexNoteActivityLight;

public class TextEditFragment extends Fragment implements NoteEditorCallbacks {
    public EditText editor;
    public NoteItem note;
    /**
     * Rebuilt by refreshText on every load; getCurrentFolder reads the segment bounds from it.
     */
    public SpanLayout cursor;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.onCreate(bundle);
        View view = (ViewGroup) layoutInflater.inflate(2131493092, viewGroup, false);
        ScrollView scrollView = (ScrollView) ((Object) view);
        this.editor = (EditText) view.findViewById(2131296533);
        // Each stored setting reads as -1 when unset.
        int n3 = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
        int n4 = SettingsStore.getIntFrom(102, -1, SettingsStore.settingsDb);
        int n5 = SettingsStore.getIntFrom(146, -1, SettingsStore.settingsDb);
        int n6 = ComplexNoteFragment.resolveColor(n4, n3);
        if (n5 != -1) {
            // Unit 1 is density-independent pixels.
            this.editor.setTextSize(1, (float) n5);
        }
        if (n3 != -1 || n4 != -1) {
            if (n4 == -1) {
                n4 = n6;
            }
            // Alpha is forced opaque; with only setting 101 stored, the colour resolved from both
            // settings is used.
            this.editor.setTextColor(0xFF000000 | n4);
        }
        this.refreshText();
        scrollView.setSmoothScrollingEnabled(true);
        return view;
    }

    @Override
    public final void setCurrentPage(int n) {
    }

    @Override
    public final NoteItem getCurrentFolder() {
        if (this.editor != null && this.note != null) {
            String string = this.editor.getText().toString();
            ValueSelector row = this.cursor.getItem(this.note.slot);
            String string2 = this.note.text;
            int n = row.selected;
            // The segment spans selected to selected + maxValue, so selected 10 and maxValue 5
            // cover characters 10 to 14; it is written back only if the text differs.
            if (!string.equals(string2.substring(n, row.maxValue + n))) {
                NoteListAdapter.replaceText(this.cursor, this.note, this.note.slot, row, string);
                // title becomes null when the layout has no segments.
                this.note.title = this.cursor.segments == null ? null : SpanLayout.toJson(this.cursor.segments);
            }
        }
        return this.note;
    }

    @Override
    public final EditText getEditText() {
        return this.editor;
    }

    @Override
    public final void applyTitle(NoteItem note, String search) {
        this.note = note;
        this.refreshText();
    }

    @Override
    public final ListItem getNoteModel() {
        return null;
    }

    public final void refreshText() {
        if (this.note == null || this.editor == null) {
            return;
        }
        if (this.note.title != null) {
            this.cursor = new SpanLayout(this.note.text.length(), 0, 1, this.note.title);
        } else {
            this.cursor = new SpanLayout(this.note.text.length(), 0, 1, null);
        }
        this.cursor.hasLeadingSegment = false;
        // A negative slot is treated as the first segment.
        if (this.note.slot < 0) {
            this.note.slot = 0;
        }
        ValueSelector row = this.cursor.getItem(this.note.slot);
        String string = this.note.text;
        int n = row.selected;
        String string2 = string.substring(n, row.maxValue + n);
        this.editor.setText(string2);
        if (row.maxValue >= 0) {
            ComplexNoteActivityLight complexNoteActivityLight = (ComplexNoteActivityLight) this.getActivity();
            // the activity is only handed on while its search is visible
            ComplexNoteActivityLight searchActivity = complexNoteActivityLight.newNoteFlag ? complexNoteActivityLight : null;
            EditText editText = this.editor;
            int n2 = complexNoteActivityLight.getCursorPosition(row.maxValue);
            // The cursor task runs 300 ms after the text is set.
            editText.postDelayed(new CursorFocusTask(editText, n2, searchActivity), 300L);
        }
    }
}
