/*
 * Handles a dialog button for ComplexNoteActivityLight in one of three modes. In every mode it
 * first checks the activity: if there is no noteFragment but there is a textEditFragment, the note
 * editor is opened on that editor's current folder. Mode 0 and the default branch then call
 * discardAndExit and dismiss the dialog, and either restart to home or reload the current note
 * into noteFragment. Mode 1 calls saveAndExit and restarts to home only for dialog 10. Mode 0 and
 * the default branch differ only in which dialog id, 10 or 15, leads home.
 */
package com.talnerel;

import android.content.DialogInterface;

import com.talnerel.light.ComplexNoteActivityLight;

public final class DialogClickListener implements DialogInterface.OnClickListener {
   public final int mode;
   public final ComplexNoteActivityLight activity;
   public final int dialogId;

   public DialogClickListener(ComplexNoteActivityLight activity, int dialogId, int mode){
      this.mode = mode;
      this.activity = activity;
      this.dialogId = dialogId;
   }

   @Override
   public final void onClick(DialogInterface dialoginterface, int which){
      switch(mode){
         case 0:
            {
               ComplexNoteActivityLight activity = this.activity;
               int i = this.dialogId;
               // This step is skipped for the dialog that leads home. Otherwise the editor is
               // shown, with Integer.MAX_VALUE as its last argument, whenever only the text editor
               // fragment exists.
               if(i != 10 && activity.noteFragment == null){
                  NoteEditorCallbacks noteeditorcallbacks = activity.textEditFragment;
                  if(noteeditorcallbacks != null)
                     activity.showNoteEditor(noteeditorcallbacks.getCurrentFolder(), false, Integer.MAX_VALUE);
               }
               activity.discardAndExit();
               dialoginterface.dismiss();
               if(i == 10){
                  ReminderActivity.restartToHome(activity);
               } else{
                  // Reloads the note by noteFragment's pageId and, if it still exists, rebinds the
                  // fragment's adapter to it. A null result leaves the fragment unchanged.
                  NoteItem folderitem = activity.loadNoteById(activity.noteFragment.pageId);
                  if(folderitem != null){
                     ComplexNoteFragment complexnotefragment = activity.noteFragment;
                     complexnotefragment.pageId = folderitem.id;
                     complexnotefragment.setupAdapter(folderitem, true);
                  }
               }
               return;
            }
         case 1:
            {
               ComplexNoteActivityLight activity = this.activity;
               int i = this.dialogId;
               if(i != 10 && activity.noteFragment == null){
                  NoteEditorCallbacks noteeditorcallbacks = activity.textEditFragment;
                  if(noteeditorcallbacks != null)
                     activity.showNoteEditor(noteeditorcallbacks.getCurrentFolder(), false, Integer.MAX_VALUE);
               }
               // Unlike the discard branches, this one does not dismiss the dialog and does not
               // reload any note.
               activity.saveAndExit();
               if(i == 10)
                  ReminderActivity.restartToHome(activity);
               return;
            }
         default:
            {
               ComplexNoteActivityLight activity = this.activity;
               int i = this.dialogId;
               // Same steps as mode 0, except that dialog 15 rather than 10 is the one that leads
               // to restartToHome.
               if(i != 15 && activity.noteFragment == null){
                  NoteEditorCallbacks noteeditorcallbacks = activity.textEditFragment;
                  if(noteeditorcallbacks != null)
                     activity.showNoteEditor(noteeditorcallbacks.getCurrentFolder(), false, Integer.MAX_VALUE);
               }
               activity.discardAndExit();
               dialoginterface.dismiss();
               if(i == 15){
                  ReminderActivity.restartToHome(activity);
               } else{
                  NoteItem folderitem = activity.loadNoteById(activity.noteFragment.pageId);
                  if(folderitem != null){
                     ComplexNoteFragment complexnotefragment = activity.noteFragment;
                     complexnotefragment.pageId = folderitem.id;
                     complexnotefragment.setupAdapter(folderitem, true);
                  }
               }
               return;
            }
      }
   }
}
