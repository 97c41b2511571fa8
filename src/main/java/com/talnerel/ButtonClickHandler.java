/*
 * Handles the note edit fragment's buttons by mode: mode 0 saves the edited item (in search mode 2
 * it also stores the previous text in the cache when the edit applies), any other mode empties the
 * edit box.
 */
package com.talnerel;

import android.view.View;

import com.braladex.AbstractDatabase;

public final class ButtonClickHandler implements View.OnClickListener {
   public final int mode;
   public final NoteEditFragment owner;

   public ButtonClickHandler(NoteEditFragment owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      // Both branches clear hasChanged, marking the edit box as matching what is stored.
      switch(this.mode) {
      case 0:
         NoteEditFragment owner = this.owner;
         ListItem item = owner.buildEditedItem();
         // A null item means no edit could be built, so nothing is saved and hasChanged stays set.
         if(item == null) {
            return;
         }

         if(SearchActivity.searchMode == 2) {
            if(((SearchActivity)owner.getActivity()).applyEntryEdit(item, owner.lastMatch)) {
               AbstractDatabase database = ((SearchActivity)owner.getActivity()).database;
               int itemId = item.id;
               ListItem previous = owner.note;
               AbstractPagerActivity.pushCacheRecord(database, itemId, previous.text, previous.date);
            }

            owner.note = item;
         }

         owner.editText2.hasChanged = false;
         return;
      default:
         MonitoringEditText editText = this.owner.editText2;
         editText.hasChanged = false;
         editText.setText("");
      }
   }
}
