/*
 * Screen that shows one note from a named database and lets the user edit and save it. onCreate
 * reads subobject_id and dbname from the intent. onResume loads the note's text and type through
 * MemDatabase, binds them into NoteFragment, and starts edit mode when there is no text. The
 * static editing flag decides which menu items show, and whether back and home first compare the
 * edited text with the stored one before raising the unsaved-changes dialog. Saving writes through
 * deleteNote and returns the new text as the activity result.
 */
package com.talnerel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import geo.DisplayTextResult;
import app.base.AppUtils;

public class NoteActivity extends ListenerHolder implements BooleanResultCallback {
	public NoteFragment edfrag;
	public boolean creating = false;

	// from intent
	public int subobject_id = -1;
	public String dbname;

	/**
	 * Static, so the value survives the activity being recreated on rotation; onCreate resets it
	 * only on a fresh start.
	 */
	public static boolean editing = false;

	// used by dialog listeners to leave without the unsaved-changes check
	public static void callSuperBackPressed( NoteActivity activity ) {
		activity.superBackPressed();
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		AbstractPagerActivity.applyTheme( this );
		super.onCreate( savedInstanceState );
		setContentView( 2131493055 );

		Intent i = getIntent();
		if( i!=null ) {
			i.getIntExtra( "mode", -1 );
			subobject_id = i.getIntExtra( "subobject_id", -1 );
			dbname = i.getStringExtra("dbname");
		}
		if( savedInstanceState==null ) {
			// called directly, as opposed to a restore after orientation changed
			editing = false;
		}

		Toolbar toolbar = (Toolbar) findViewById( R.id.note_toolbar );
		x( toolbar );

		final ActionBar bar = v();
		if( bar!=null ) {
			bar.setDisplayOptions( 6, 7 );
		}

		// A stored colour other than -1 tints the action bar, with full opacity forced, e.g.
		// 0x3366cc becomes 0xff3366cc.
		int color = SettingsStore.getIntFrom( 124, -1, SettingsStore.settingsDb );
		if( color!=-1 ) {
			if( bar!=null ) {
				Drawable drawable = new ColorDrawable( color|0xff000000 );
				bar.setBackgroundDrawable( drawable );
			}
		}
		setTitle( getString( 2131821097 ) );
	}

	@Override
	public void onResult(boolean result) {
	}

	public String geo_text_prefixed;

	@Override
	public void onResume() {
		super.onResume();

		// The fragment is looked up on every resume, before the note is bound to it.
		edfrag = (NoteFragment) s().findFragmentById( R.id.note_fragment );
		NoteItem note = null;
		{
			String dbname = this.dbname;
			int subobject_id = this.subobject_id;
			AbstractDatabase adb = SettingsStore.openDatabase( dbname );
			if( adb!=null ) {
				String condition = format.SqlFormatter.wrapInt( subobject_id, "17,", ",NULL" );
				MemDatabase db = (MemDatabase) adb;
				RSetCursor cur = db.queryCursor( db.buildExecCommand( 22, condition ) );
				if( cur!=null ) {
					if( cur.rset.fieldCount>0 ) {
						cur.moveToFirst();
						// Column 0 gives the text and column 1 the type; the other fields are
						// fixed defaults.
						note = new NoteItem( subobject_id, cur.getInt( 1 ), 0L, 0, Long.MIN_VALUE, Long.MIN_VALUE, cur.getString( 0 ) );
					}
					cur.close();
				}
				// The handle is closed whether or not a row was found.
				db.closeHandle( true );
			}
		}

		if( note!=null ) {
			int noteType = note.type;
			// For types 32, 31 and 28, the text goes through parseGeoUri, with false passed only
			// for 28. If points are found, the label is shown for editing and the name is kept so
			// it can be put back in front on save.
			if( noteType==32 || noteType==31 || noteType==28 ) {
				boolean b = noteType!=28;
				DisplayTextResult t = LocationTracker.parseGeoUri(note.text, b);
				if( t.points!=null ) {
					note.text = (String) t.label;
					geo_text_prefixed = (String) t.name;
				}
			}
		}

		// note may be null here; missing or empty text starts the screen in edit mode as a new
		// note.
		edfrag.bindNote( note, false );
		if( note==null||note.text.length()==0 ) {
			creating = true;
			edfrag.setEditMode( creating );
			// we are ok to edit now
			editing = true;
			invalidateOptionsMenu();
		}
	}

	@Override
	public Dialog onCreateDialog( int i ) {

		// Both ids build the same dialog; only DialogClickRouter receives the id, so its button
		// can tell a back press (1) from home (2).
		if( i == 1 || i==2 ) {
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			Dialog dialog = builder.setTitle( 2131820755 )
					.setMessage( 2131820749 )
					.setPositiveButton( 2131821763, new DialogConfirmListener( this, 1 ) )
					.setNegativeButton( 2131821309, new DialogClickRouter( this, i, 2 ) )
					.setNeutralButton( android.R.string.cancel, new DismissClickListener( 1 ) )
					.create();
			return dialog;
		} 
		
		return null;
	}

	@Override
	public void onBackPressed() {
		// While editing, back either raises the unsaved-changes dialog or just leaves edit mode
		// and stays on the screen; only back outside editing closes it.
		if( editing ) {
			String text = edfrag.editText.getText().toString();
			if( !edfrag.note.text.equals( text ) ) {
				showDialog( 1 );
				return;
			}
			edfrag.setEditMode( false );
			editing = false;
			invalidateOptionsMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( 2131623969, menu );
		return super.onCreateOptionsMenu( menu );
	}
	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		MenuItem editItem = menu.findItem( R.id.action_edit );
		MenuItem saveItem = menu.findItem( R.id.action_save );
		if( editItem!=null && saveItem!=null ) {
			editItem.setVisible( !editing );
			saveItem.setVisible( editing );
		}
		return super.onPrepareOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Handle item selection
		if( item.getItemId()==R.id.action_edit ) {
			edfrag.setEditMode( true );
			editing = true;
			invalidateOptionsMenu();
		} else if( item.getItemId()==R.id.action_save ) {
			String text = edfrag.editText.getText().toString();
			String text_fin = text;
			// The stored text gets the kept geo name back with a space before it, while
			// returnResult receives the text without it; finish runs whether or not the write
			// succeeded.
			if( geo_text_prefixed!=null ) {
				text_fin = geo_text_prefixed +" "+text;
			}
			if( deleteNote(subobject_id, text_fin, dbname) ) {
				returnResult(text);
			}
			finish();
		} else if( item.getItemId()==android.R.id.home ) {
			if( editing ) {
				String text = edfrag.editText.getText().toString();
				if( !edfrag.note.text.equals( text ) ) {
					showDialog(2);
					return true;
				}
			}
			super.onBackPressed();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Runs command 22 with the note id and the text. Returns true only when at least one row
	 * changed, in which case processFlags(5) is called first. Returns false when the database
	 * cannot be opened.
	 */
	public static boolean deleteNote( int subobjectId, String text, String dbName1 ) {
		boolean res;
		AbstractDatabase adb = SettingsStore.openDatabase( dbName1 );
		if( adb!=null ) {
			String chunk = format.SqlFormatter.wrapInt( subobjectId, "20,", ",%s" );
			MemDatabase db = (MemDatabase) adb;
			String sql = db.formatCommand( 22, chunk, text );
			if( db.exec( sql )>0 ) {
				adb.processFlags( 5 );
				res = true;
			} else {
				 res = false;
			}
			db.closeHandle( true );
		} else {
			res = false;
		}
		return res;
	}
	/**
	 * Hands the new text back under "newnotetext" with RESULT_OK, and shows one of two messages
	 * depending on whether the note was being created.
	 */
	public void returnResult(String totalText) {
		Intent intent = new Intent();
		intent.putExtra("newnotetext", totalText);
		setResult(RESULT_OK, intent);
		AppUtils.showToastAndLog( this, getString( creating ? 2131821098 : 2131821099 ) );
	}

	/**
	 * Calls the parent onBackPressed directly, skipping the unsaved-changes check in this class's
	 * override.
	 */
	private void superBackPressed() {
		super.onBackPressed();
	}
}
