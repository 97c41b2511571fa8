/*
 * Reacts to a dialog button press, with the branch fixed by the mode passed at construction. Modes
 * 0 and 1 remove a dialog from the AbstractPagerActivity host (id 5 or id 14). If a database name
 * is set, they then close the current selection's streams, delete the database when the payload is
 * non-null, and clear the name. Any other mode stores the NumberPicker value with
 * SettingsStore.setInt under key 48 and resets the light activity's note fragment.
 */
package com.talnerel;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.braladex.MemDatabase;
import com.braladex.MemDbUtils;
import com.talnerel.light.ComplexNoteActivityLight;

public final class DialogClickListener2 implements DialogInterface.OnClickListener{
   private final ListenerHolder host;
   private final Object payload;
   private final int mode;
   /**
    * The id picks the onClick branch. Modes 0 and 1 only null-check the payload; any other mode
    * casts it to NumberPicker.
    */
   public DialogClickListener2(ListenerHolder activity, Object payload, int id){
      super();
      mode = id;
      host = activity;
      this.payload = payload;
   }
   @Override public void onClick(DialogInterface dialog, int which){
      switch(mode){
         case 0:
            AbstractPagerActivity active = ((AbstractPagerActivity)host);
            active.removeDialog(5);
            // The order matters: the shared static selection is closed and cleared before the
            // database file is deleted, and dbName is reset last.
            if(AbstractPagerActivity.dbName != null){
               if(AbstractPagerActivity.currentSelection !=null){
                  AbstractPagerActivity.currentSelection.closeStreams();
                  AbstractPagerActivity.currentSelection =null;
               }
               // The payload only acts as a flag here. A null payload keeps the database file but
               // still clears dbName.
               if((MemDbUtils)payload != null){
                  MemDatabase.deleteDatabase(SettingsStore.dbPath, AbstractPagerActivity.dbName);
               }
               AbstractPagerActivity.dbName = null;
            }
            return;
         case 1:
            ((AbstractPagerActivity)host).removeDialog(14);
            if(AbstractPagerActivity.dbName != null){
               if(AbstractPagerActivity.currentSelection !=null){
                  AbstractPagerActivity.currentSelection.closeStreams();
                  AbstractPagerActivity.currentSelection =null;
               }
               if((MemDbUtils)payload != null){
                  MemDatabase.deleteDatabase(SettingsStore.dbPath, AbstractPagerActivity.dbName);
               }
               AbstractPagerActivity.dbName = null;
            }
            return;
         default:
            // The host must be a ComplexNoteActivityLight, otherwise these casts throw
            // ClassCastException.
            SettingsStore.setInt(48, ((NumberPicker)payload).getValue());
            ComplexNoteFragment fragment = ((ComplexNoteActivityLight)host).noteFragment;
            if(fragment != null){
               // Runs only when the fragment exists; with no fragment, only the setting is stored.
               fragment.fontStyle = -1 ;
               fragment.setRange(-1, -1);
            }
      }
   }
}
