/*
 * Edits one item's settings, with bits of mode from the launching intent choosing one of three
 * screens. Mode bits 0x10000000 or 0x8000000 select the dates screen; otherwise an item type of
 * 100 or more selects the custom-note flags screen and any other type the reminder screen.
 * collectItem reads the active fragment into a new ListItem, or null when no date was given or the
 * settings are unchanged. finishWithResult returns that item through the activity result when mode
 * bit 0x20000000 is set. Otherwise saveItem writes it to the database named dbName and messages
 * the active session handler. Back and Home ask through dialog 1 when there is something to store,
 * while the save menu item stores the item and then finishes. loadNote fetches the type's note
 * text once and caches it.
 */
package com.talnerel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.braladex.AbstractDatabase;
import com.braladex.RSetCursor;
import com.braladex.MemDatabase;

import java.util.Objects;
import app.base.AppUtils;

/**
     * Activity for editing item settings (flags, dates, reminders)
     */
    public class ItemSettingsActivity extends ListenerHolder
    {
        public static final int NONE = 0 ;
        /**
         * Name from the DBNM extra; saveItem and loadNote each open and close their own handle on
         * it.
         */
        public String dbName ;
        public ListItem item = null ;
        /**
         * Bit field: low byte 1 saves as a reminder, 0x8000000 or 0x10000000 picks the dates
         * screen, 0x20000000 returns the item as a result, 0x40000000 runs processFlags(5) after
         * saving, and 0x80000000 selects session message 17.
         */
        public int mode= 2 ;
        /**
         * An empty string means not loaded yet; loadNote fills it on first use.
         */
        public String note="";
        public int[] txtColors_ ;
        /**
         * Class passed in the oldcls extra and forwarded as arg2 of the session message.
         */
        public int oldClass=-1 ;
        /**
         * Set in onCreate from the item's type; it picks both the layout and the branch taken in
         * collectItem and saveItem.
         */
        public boolean isCustomNote = false ;

        /**
         * Builds the item to store from the fragment shown for the current mode, or returns null
         * when nothing should be stored.
         */
        public final ListItem collectItem( )
        {
            ListItem  nullRet=null,  retVal=null ;
            FragmentManager fragmentManager= getSupportFragmentManager() ;

            // Neither date bit set means the custom-note or reminder screen is showing; otherwise
            // the dates fragment is read.
            if( (mode & 0x10000000)==0 && (mode & 0x8000000)==0 )
            {
                if( isCustomNote )
                {
                    Fragment tmp= fragmentManager.findFragmentById( R.id.customSettings ) ;
                    Objects.requireNonNull( tmp ) ;
                    CustomSettingsFragment fr= (CustomSettingsFragment)tmp ;
                    // Only when the low byte of fr.flags is 2 are the item's flags kept, with bits
                    // 24 to 26 cleared for the checkboxes, e.g. 0x3000005 keeps 0x5; otherwise the
                    // flags start from 0.
                    long flg= (fr.flags & 0xff)==2 && fr.item!=null ? (fr.item.flags & ~0x7000000L): 0 ;
                    long n_flg= 0, o_flg = fr.flags ;
                    int cls= fr.item!=null ? fr.item.type : 1 ;

                    // The first box sets bit 24, the second bit 26 and the third bit 25.
                    if( fr.firstCheck.isChecked() ) n_flg|= 0x1000000L ;
                    if( fr.secondCheck.isChecked() ) n_flg|= 0x4000000L ;
                    if( fr.thirdCheck.isChecked() ) n_flg|= 0x2000000L ;

                    n_flg |=flg ;

                    // A new note gets id -1, no dates and the text "''".
                    retVal= new ListItem( fr.item!=null ? fr.item.id : -1,  cls,  n_flg,  0, fr.item!=null ? fr.item.date : Long.MIN_VALUE, fr.item!=null ? fr.item.date2 : Long.MIN_VALUE, fr.item!=null ? fr.item.text : "''" ) ;

                    // An unchanged edit (low byte 2, bit 31 clear, flags equal) yields null, so
                    // callers treat it as nothing to save.
                    if( (o_flg & 0xff)==2 && (fr.flags & 0x80000000)==0 && fr.item!=null && n_flg==fr.item.flags )
                        retVal=null ;

                    return( retVal ) ;
                }

                Fragment tmp= fragmentManager.findFragmentById( R.id.reminderSettings ) ;
                Objects.requireNonNull( tmp ) ;
                ReminderSettingsFragment fr= (ReminderSettingsFragment)tmp ;
                // Mask 0xf8f0f07 clears exactly the fields set below: bits 0-2, 8-11, 16-19, 23
                // and 24-27, keeping every other stored flag.
                long flg= (fr.sourceId & 0xff)==2 && fr.reminder!=null ? (fr.reminder.flags & ~0xf8f0f07L): 0 ;
                long n_flg= 0, o_flg = fr.sourceId ;
                int cls =fr.reminder!=null ? fr.reminder.type : 1 ;

                if( fr.reminderSwitch.isChecked() ) n_flg |= 0x800000L ;
                // Spinner positions are stored plus one so that 0 means off; position 2 gives 3 in
                // the low bits.
                if( fr.repeatCheck.isChecked() )
                    n_flg |= (long)(1+ fr.repeatSpinner.getSelectedItemPosition()) ;
                // Shifted by 8, 16 and 24 for the three options, so position 0 of the first option
                // gives 0x100.
                if( fr.firstOptionCheck.isChecked() )
                    n_flg |= (long)((1+ fr.firstOptionSpinner.getSelectedItemPosition())<<8) ;
                if( fr.secondOptionCheck.isChecked() )
                    n_flg |= (long)((1+ fr.secondOptionSpinner.getSelectedItemPosition())<<16) ;
                if( fr.thirdOptionCheck.isChecked() )
                    n_flg |= (long)((1+ fr.thirdOptionSpinner.getSelectedItemPosition())<<24) ;

                n_flg |=flg ;

                // A missing date leaves retVal null; the stored date is the millisecond value
                // divided by 1000, in seconds.
                long date= fr.readTimestamp( true ) ;
                if( date!=Long.MIN_VALUE )
                    retVal= new ListItem( fr.reminder!=null ? fr.reminder.id : -1,  cls,  n_flg,  0, date/1000, Long.MIN_VALUE, fr.reminder!=null ? fr.reminder.text : "''" ) ;

                // Same unchanged test as for notes, comparing both date and flags.
                if( retVal!=null && (o_flg & 0xff)==2 && (fr.sourceId & 0x80000000)==0 &&
                    fr.reminder!=null && retVal.date==fr.reminder.date && retVal.flags==fr.reminder.flags )
                    retVal=null ;

                return( retVal ) ;
            }

            Fragment tmpDates= fragmentManager.findFragmentById( R.id.datesSettings ) ;
            Objects.requireNonNull( tmpDates ) ;
            DatesSettingsFragment frDates= (DatesSettingsFragment)tmpDates ;

            // A new item from this screen gets class 0, while an existing one keeps its type and
            // chkFlags.
            int cls=0, cls2=frDates.item!=null ? frDates.item.type : 0, chkflg=frDates.item!=null ? frDates.item.chkFlags : 0 ;
            long date= frDates.getMillis( true ), date2=frDates.item==null ? Long.MIN_VALUE: frDates.item.date2 ;

            if( date==Long.MIN_VALUE )
                /* no item without a date */
                return( nullRet ) ;

            // Converts milliseconds to seconds, e.g. 90500 becomes 90.
            date/= 1000 ;

            // Only with flag 0x8000000 do the radio buttons decide date2 and the bits 0x2000000
            // and 0x1000000 of chkflg.
            if( (frDates.flags & 0x8000000)!=0 )
            {
            // Absolute: date2 takes the entered date, bit 0x2000000 is set and 0x1000000 cleared.
            if( frDates.absoluteRadio.isChecked() )
            {
                date2= date ;
                chkflg|= 0x2000000 ;
                chkflg&= ~0x1000000 ;
            }
            else {
            // Custom: date2 takes the date, with the two bits the other way round.
            if( frDates.customRadio.isChecked() )
            {
                date2= date ;
                chkflg= (chkflg & ~0x2000000) | 0x1000000 ;
            }
            else
            if( frDates.noneRadio.isChecked() )
            {
                // None: date2 is cleared, with the same bits as custom.
                date2= Long.MIN_VALUE ;
                chkflg= (chkflg & ~0x2000000) | 0x1000000 ;
            }
            else
                date2= date ;
            }
            }

            if( frDates.item==null )
            {
                // With the flag set a new item has no date, so the entered value lives only in
                // date2.
                date= (frDates.flags & 0x8000000) !=0 ? Long.MIN_VALUE : date ;

                retVal= new ListItem( -1,  cls,  0, 0, date, date2, "''" ) ;
                retVal.chkFlags= chkflg ;
            }
            else
            {
                // With the flag set an existing item keeps its stored date, and the edit goes to
                // date2.
                long newDate= (frDates.flags & 0x8000000)!=0 ? frDates.item.date : date ;

                retVal= new ListItem( frDates.item.id,  cls2,  frDates.item.flags,  0, newDate, date2, frDates.item.text ) ;

                /* keep the seconds of the stored dates when only the minutes were edited */
                if( retVal.date!=Long.MIN_VALUE && frDates.item.date!=Long.MIN_VALUE && retVal.date % 60 == 0 &&
                    frDates.item.date/60 == retVal.date/60 )
                    retVal.date+= frDates.item.date % 60 ;

                // Example: a stored 125 (2 min 5 s) and an edited 120 share minute 2, so the
                // result is 125 again.
                if( retVal.date2!=Long.MIN_VALUE && frDates.item.date2!=Long.MIN_VALUE && retVal.date2 % 60 == 0 &&
                    frDates.item.date2/60 == retVal.date2/60 )
                    retVal.date2+= frDates.item.date2 % 60 ;

                retVal.chkFlags= chkflg ;
            }

            // The result is null when nothing changed: low byte 2, bit 31 clear and both dates and
            // chkFlags equal.
            if( retVal!=null && (frDates.flags & 0xff)==2 && (frDates.flags & 0x80000000)==0 &&
                frDates.item!=null && retVal.date==frDates.item.date && retVal.date2==frDates.item.date2 &&
                retVal.chkFlags==frDates.item.chkFlags )
                    retVal= null ;

            return( retVal ) ;
        }

        /**
         * With bit 0x20000000 it sets RESULT_OK carrying nextOp, and the item fields only when
         * retVal is not null, then returns true. Otherwise it returns false, so the caller saves
         * or asks instead.
         */
        public final boolean finishWithResult( ListItem retVal, int nextOp )
        {
            if( (mode & 0x20000000)!=0 )
            {
                Intent data= new Intent() ;

                if( retVal!=null )
                {
                    data.putExtra( "flg", retVal.flags ) ;
                    data.putExtra( "date", retVal.date ) ;
                    data.putExtra( "date2", retVal.date2 ) ;
                    data.putExtra( "chkflags", retVal.chkFlags ) ;
                }

                data.putExtra( "nextOp", nextOp ) ;
                setResult( RESULT_OK, data ) ;
                return( true ) ;
            }

            return( false ) ;
        }

        @Override
        public final void onBackPressed()
        {
            ListItem retVal ;

            // Nothing to store, or a result already set, lets Back close normally; otherwise
            // dialog 1 asks first.
            if( (retVal= collectItem( )) != null && !finishWithResult( retVal, 0 ) )
                showDialog( 1 ) ;
            else
                super.onBackPressed() ;
        }

        @Override
        public final Dialog onCreateDialog( int id )
        {
            Dialog dlg ;
            switch( id )
            {
            // Three buttons: the positive and negative buttons use ItemSettingsDialogListener with
            // 1 and 0, and the neutral one cancels.
            case 1:
                dlg=  new AlertDialog.Builder(this).setTitle(2131820755)
                    .setMessage(2131820750)
                    .setPositiveButton(2131821763, new ItemSettingsDialogListener( this, 1 ) )
                    .setNegativeButton(2131821309, new ItemSettingsDialogListener( this, 0 ) )
                    .setNeutralButton(android.R.string.cancel, new DismissClickListener2( 13 ) ).create() ;
                break ;

            default:
                return( null ) ;
            }

            return dlg ;
        }

        /** Stores the collected item in the database and notifies the active session on success. */
        public final void saveItem( ListItem reminder )
        {
            // The null from collectItem for no change or no date is ignored here.
            if( reminder==null )
                return ;

            boolean isReminder, success=false ;
            AbstractDatabase _db ;
            String[] failedUrls= new String[2] ;

            // Reminder handling depends only on the low byte of mode being 1.
            isReminder = (mode & 0xff)==1 ;

            if( (_db= SettingsStore.openDatabase( dbName )) != null )
            {
                // A custom note in reminder mode writes nothing, and success stays false.
                if( isCustomNote )
                {
                if( !isReminder )
                {
                    MemDatabase db= (MemDatabase)_db ;
                    // Comma-joined parameters, e.g. id 7, type 101, flags 16777216 give
                    // "7,101,16777216".
                    String params= Integer.toString( reminder.id ) +"," + Integer.toString( reminder.type ) + "," +
                            Long.toString( reminder.flags ) ;

                    // Any exec result of 0 or more counts as success.
                    success= db.exec( db.buildExecCommand( 55, params ) )>=0 ;

                    if( success )
                        AppUtils.showToastAndLog( this, getString(2131820973) ) ;
                    else
                        AppUtils.showErrorToast( this, null, -1 ) ;
                }
                }
                else {
                    if( isReminder )
                        success= ReminderActivity.saveReminder( this, _db, reminder, -1 ) ;
                    else {
                        // The text is cleared before scheduleAndSave for non-reminder items.
                        reminder.text= null ;
                        success= ReminderActivity.scheduleAndSave( this, _db, reminder, failedUrls ) ;
                    }
                }

                if( success )
                {
                    Handler handler= AbstractPagerActivity.activeSession ;

                    if( handler!=null )
                    {
                        // Message 15 for reminders; otherwise 17 when mode bit 31 is set, else 16.
                        Message msg= handler.obtainMessage( isReminder ? 15 :
                            ((mode & 0x80000000)!=0 ? 17 : 16) ) ;
                        msg.arg1 = reminder.id ;
                        msg.arg2 = oldClass ;
                        handler.sendMessage( msg ) ;
                    }
                }

                // Runs after any save attempt, successful or not, while the handle is still open.
                if( (mode & 0x40000000) != 0 )
                    _db.processFlags( 5 ) ;

                ((MemDatabase)_db).closeHandle( false ) ;
            }
        }

        @Override
        public final void onCreate(Bundle savedInstanceState)
        {
            String title ;
            Intent intent ;
            int ctrl=-1 ;
            LinearLayout target ;
            ActionBar bar ;

            // Applied before super.onCreate and setContentView so the views are built with that
            // theme.
            AbstractPagerActivity.applyTheme( this ) ;

            super.onCreate(savedInstanceState);

            if( (intent = getIntent())!=null )
            {
                dbName= intent.getStringExtra( "DBNM" ) ;
                mode= intent.getIntExtra( "mode", 2 ) ;
                // Missing extras give id -1, class -1, flags 0 and no dates.
                item= new ListItem( intent.getIntExtra( "oid", -1 ),   intent.getIntExtra( "cls", -1 ),  intent.getLongExtra( "flg", 0 ),  0,
                                    intent.getLongExtra( "date", Long.MIN_VALUE ),  intent.getLongExtra( "date2", Long.MIN_VALUE ), intent.getStringExtra( "txt" ) ) ;
                oldClass= intent.getIntExtra( "oldcls", -1 ) ;
                item.chkFlags= intent.getIntExtra( "chkflags", 0 ) ;
            }

            /* custom note classes start at 100 */
            isCustomNote= item.type >= 100 ;

            // The same bit test as collectItem decides the layout, so the fragment it looks up is
            // in the inflated view.
            if( (mode & 0x10000000)==0 && (mode & 0x8000000)==0 )
                ctrl= isCustomNote ? 2131492917 : 2131492955 ;
            else
                ctrl=2131492920 ;

            setContentView(ctrl);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            if( (bar=getSupportActionBar(  )) != null )
                bar.setDisplayHomeAsUpEnabled( true ) ;

            // ctrl is reused for colour settings; -1 means unset, and the alpha is forced opaque.
            ctrl=SettingsStore.getIntFrom( 101, -1, SettingsStore.settingsDb ) ;
            SettingsStore.getIntFrom( 102, -1, SettingsStore.settingsDb ) ;
            target= findViewById(R.id.local_toolbar_container);

            if( ctrl!=-1 )
                target.setBackgroundColor( ctrl | 0xff000000 ) ;

            // Setting 124 colours the action bar, only when a bar exists.
            ctrl= SettingsStore.getIntFrom( 124, -1, SettingsStore.settingsDb ) ;
            title= dbName + " - " + getString( 2131821136 ) ;

            if( ctrl!=-1 && bar!=null )
                bar.setBackgroundDrawable( new ColorDrawable( 0xff000000 | ctrl ) ) ;

            txtColors_= AppUtils.getAccentAndTextColors( toolbar.getContext(), AbstractPagerActivity.isEvenSetting() ) ;

            setTitle( title ) ;
        }

        /* Loads the note text from database. First time after creating this class, the note
        is loaded from database and its field is set. With subsequent calls, the
        note will be simply returned without querying the database again. */
        public final String loadNote()
        {
            /* fetch the note only while it is still empty */
            if( note.length()==0 )
            {
                // If the database cannot be opened, note stays empty and the next call tries
                // again.
                AbstractDatabase _db=  SettingsStore.openDatabase( dbName ) ;

                if( _db!=null )
                {
                    // Parameters are "12,<type>,NULL", e.g. "12,101,NULL" for type 101, sent as
                    // command 22.
                    String params= format.SqlFormatter.concat( new StringBuilder( "12," ), item.type, ",NULL" ) ;
                    MemDatabase db= (MemDatabase)_db ;
                    RSetCursor cursor= db.queryCursor( db.buildExecCommand( 22, params ) );

                    if( cursor!=null )
                    {
                        // Only a result with at least one field is read, taking column 0 of the
                        // first row.
                        if( cursor.rset.fieldCount>0 )
                        {
                            cursor.moveToFirst() ;
                            note= cursor.getString( 0 ) ;
                        }
                        cursor.close() ;
                    }

                    // The handle is closed after the cursor.
                    db.closeHandle( false ) ;
                }
            }

            return( note ) ;
        }

        @Override
        public final boolean onOptionsItemSelected( MenuItem item)
        {
            boolean ret=false ;
            ListItem retVal ;

            // Save collects the item, returns or stores it, and finishes the activity in every
            // case, even when nothing was collected.
            if( item.getItemId( ) == R.id.save_it )
            {
                if( (retVal= collectItem( )) != null )
                {
                    if( !finishWithResult( retVal, 0 ) )
                            saveItem( retVal ) ;
                }

                finish() ;
                ret=true ;
            }
            else {
            switch (item.getItemId())
            {
                // Home acts like Back but calls finish() directly.
                case android.R.id.home:
                    if( (retVal= collectItem( )) != null )
                    {
                        if( !finishWithResult( retVal, 0 ) )
                            showDialog( 1 ) ;
                        else
                            finish( ) ;
                    }
                    else
                        finish( ) ;

                    ret=true ;
                    break;
            }
            }

            // Menu items not handled here go to the superclass.
            if( !ret )
                ret= super.onOptionsItemSelected( item ) ;

            return( ret ) ;
        }

        @Override
        public final boolean onCreateOptionsMenu(Menu menu)
        {
            getMenuInflater().inflate(2131623962, menu);
            return (super.onCreateOptionsMenu(menu));
        }
    }
