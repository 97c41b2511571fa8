/*
 * Forwards each text change, together with the layout, entry, position and selector stored in its
 * public fields, to NoteListAdapter.replaceText. The before and after callbacks do nothing.
 */
package com.talnerel;

import android.text.Editable;
import android.text.TextWatcher;

public final class SearchTextWatcher implements TextWatcher{
   /**
    * Stays -1 until a caller assigns the row position.
    */
   public int position = -1;
   public SpanLayout listener;
   public ListItem entry;
   public ValueSelector helper;
   @Override public void beforeTextChanged(CharSequence s, int start, int count, int after){
   }
   @Override public void onTextChanged(CharSequence s, int start, int before, int count){
      NoteListAdapter.replaceText(listener, entry, position, helper, s.toString());
   }
   @Override public void afterTextChanged(Editable s){
   }
}
