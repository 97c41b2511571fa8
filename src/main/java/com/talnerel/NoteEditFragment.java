/*
 * Shows an editor for one note's text with cancel and save buttons tinted from the hosting
 * SearchActivity's theme colours. bindNote loads the note's markup from the activity's database.
 * If SpanLayout.findFirstText finds a text run there, only that leading part of the note text is
 * edited. A pending string held by noteLoader replaces the loaded text once. buildEditedItem later
 * compares the edited text with what was loaded and returns a copy of the note carrying the new
 * text, or null. Whether the user has edited survives recreation through the "EditMode" bundle
 * entry.
 */
package com.talnerel;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.PrecomputedText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import state.StateHolder;
import com.talnerel.light.ComplexNoteActivityLight;

public class NoteEditFragment extends NoteFragment {
  public boolean wasPaused;
  
  public MonitoringEditText editText2;
  public LinearLayout editContainer;
  
  public Button firstButton;
  public Button secondButton;

  /**
   * -1 means the whole note text is edited; otherwise it is the number of leading characters
   * shown. It is set by bindNote and read by buildEditedItem.
   */
  public int prefixLength = -1;
  /**
   * Result of SpanLayout.replaceText from the last buildEditedItem call that reached it.
   */
  public String[] lastMatch = null;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Reset on each view creation and set again once onResume has run.
    wasPaused = false;

    ViewGroup p = (ViewGroup) inflater.inflate(R.layout.content_fragment, container, false);
    this.editText2 = (MonitoringEditText) p.findViewById(R.id.mainEdit);


    this.editContainer = (LinearLayout) p.findViewById(R.id.editContainer);


    applyTextStyle(this.editText2, true);


    this.firstButton = (Button) p.findViewById(R.id.cancelButton);
    SearchActivity searchActivity = (SearchActivity) getActivity();
    int[] carg = searchActivity.themeColors;
    ColorStateList stateList = ColorStateList.valueOf(carg[0]);

    this.firstButton.setBackgroundTintList(stateList);
    this.firstButton.setTextColor(carg[1]);

    // Only in search mode 1 does the first button show the clear label.
    if (SearchActivity.searchMode == 1) {
      this.firstButton.setText(this.getString(R.string.search_clear));
    }
    this.firstButton.setOnClickListener(new ButtonClickHandler(this, 1));

    this.secondButton = (Button) p.findViewById(R.id.saveButton);

    stateList = ColorStateList.valueOf(carg[0]);

    this.secondButton.setBackgroundTintList(stateList);
    this.secondButton.setTextColor(carg[1]);

    this.secondButton.setOnClickListener(new ButtonClickHandler(this, 0));
    this.editText2.setOnEditorActionListener(new EditorActionHandler(0, this));

    this.editText2.addTextChangedListener(new MultiTextWatcher( 0, this));

    // true when restoring from saved state; passed to bindNote as its change flag.
    boolean stateFlag = true;
    if (savedInstanceState == null) {
      stateFlag = false;
    }
    this.bindNote(this.note, stateFlag);
    return p;
  }

  @Override
  public final void onResume() {
    super.onResume();

    this.wasPaused = true;
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {

    super.onSaveInstanceState(outState);
    // Stored so onViewStateRestored can mark the restored text as a user edit again.
    outState.putBoolean("EditMode", this.editText2.hasChanged);
  }


  @Override
  public final void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);

    if (savedInstanceState != null) {
      boolean editMode = savedInstanceState.getBoolean("EditMode");
      if (editMode) {
        this.editText2.markUserEdit();
      } else {
        editText2.hasChanged = false;
      }
    }
  }

  @Override
  public final PrecomputedText.Params getTextParams() {
    // Text is shown through editText2 instead of precomputed text, so there are no params and
    // setNoteText does nothing.
    return null;
  }

  @Override
  public final void setNoteText(ListItem note, PrecomputedText PrecomputedText) {
  }



  @Override
  public final void bindNote(ListItem note, boolean change) {

    super.bindNote(note, change);

    // editContainer is null until onCreateView has run, so binding before that only reaches the
    // superclass.
    if (this.editContainer != null) {
      if (note != null) {

        this.editContainer.setVisibility(View.VISIBLE);

        SearchActivity searchActivity = (SearchActivity) this.getActivity();
        String noteText = ComplexNoteActivityLight.loadNoteMarkup(searchActivity.database, note.id);
        int[] result = SpanLayout.findFirstText(noteText);
        String replacementText;
        // Example: result[1] = 5 makes the editor show note.text.substring(0, 5).
        if (result != null) {
          this.prefixLength = result[1];
          replacementText = note.text.substring(0, this.prefixLength);
        } else {
          this.prefixLength = -1;
          replacementText = note.text;
        }
        this.editText2.setText(replacementText);

        StateHolder noteLoader = this.noteLoader;
        // A pending first value replaces the loaded text, is marked as a user edit and then
        // cleared so it applies only once.
        if (noteLoader != null && ((String[]) noteLoader.values).length > 0) {

          this.editText2.setText(((String[]) noteLoader.values)[0]);
          this.editText2.markUserEdit();
          ((String[]) this.noteLoader.values)[0] = null;
        }
      } else if (SearchActivity.searchMode == 2) {
        this.editContainer.setVisibility(View.GONE);
      }
    }

  }

  /**
   * Returns null when the editor is hidden, when the text is unchanged in search mode 2 or empty
   * in other modes, when there is no note, or when replaceText gives null; otherwise it copies the
   * note's fields with the new text.
   */
  public final ListItem buildEditedItem() {

    if (this.editContainer.getVisibility() != View.VISIBLE) {
      return null;
    }
    String newContent = this.editText2.getText().toString();
    if (SearchActivity.searchMode == 2) {
      if (this.note != null) {
        if (this.prefixLength >= 0) {
          if (newContent.equals(this.note.text.substring(0, this.prefixLength))) {
            return null;
          }
        } else if (newContent.equals(this.note.text)) {
          return null;
        }
      }
    } else if (newContent.length() == 0) {
      return null;
    }
    ListItem note = null;
    if (this.note != null) {
      this.lastMatch = SpanLayout.replaceText(ComplexNoteActivityLight.loadNoteMarkup(((SearchActivity) this.getActivity()).database, this.note.id), this.note.text, newContent, null);
      if (this.lastMatch == null) {
        return null;
      } 
      note = new ListItem(this.note.id, this.note.type, this.note.flags, this.note.color, this.note.date, this.note.date2, newContent);
    }
    return note;
  }

}
