/*
 * Handles three buttons of ItemFunctionsActivity, with the branch chosen by kind. Kind 0 saves the
 * input text through saveColor for the checked row's startOffset, reloads the list and checks its
 * last row. Kind 1 sends the input as command 16 with the checked row's endOffset and updates that
 * row's text in place. Any other kind treats the view as a select-all checkbox. Kinds 0 and 1 both
 * end with commitChanges, telling it whether the result was not -1.
 */
package com.talnerel;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import app.base.AppUtils;

public final class ItemFunctionsClickListener implements View.OnClickListener
    {
        public final int kind ;
        public final ItemFunctionsActivity activity ;

        public ItemFunctionsClickListener( ItemFunctionsActivity activity, int kind )
        {
            this.kind =kind ;
            this.activity= activity ;
        }

        @Override
        public final void onClick(View v)
        {
            switch( kind )
            {
                case 0:
                {
                    Candidate item ;
                    ArrayAdapter adapt ;
                    String value ;

                    // A checked row is required, since pos goes to getItem unchanged; ListView
                    // reports -1 when none is checked.
                    int flag, pos= activity.listView.getCheckedItemPosition( ), res ;
                    AbstractDatabase db ;

                    item = (Candidate)activity.listView.getAdapter( ).getItem( pos ) ;

                    flag= item.startOffset ;
                    value= activity.input.getText( ).toString( ) ;

                    // db is assigned inline so the same handle reaches createAdapter and
                    // commitChanges; a result of -1 means the save failed.
                    res = ItemFunctionsActivity.saveColor( flag, db=activity.getDatabase( ), value) ;

                    if( res!= -1 )
                    {
                        // After the reload the last row is scrolled to and checked.
                        adapt = activity.createAdapter(db) ;

                        if( adapt!=null )
                        {
                            activity.listView.setAdapter( adapt ) ;
                            pos= adapt.getCount( )-1 ;
                            activity.listView.setSelection( pos ) ;
                            activity.listView.setItemChecked( pos, true ) ;
                        }

                        AppUtils.showToastAndLog( activity, activity.getString(2131820977)) ;
                    }

                    // Called on failure too, with false, so the activity can finish or undo the
                    // transaction.
                    activity.commitChanges( db, res!= -1 ) ;
                    break ;
                }

                case 1:
                {
                    Candidate item ;

                    // res starts at -1 so a missing database counts as failure.
                    int pos= activity.listView.getCheckedItemPosition( ), res= -1 ;
                    int flag ;
                    String value ;

                    AbstractDatabase db ;

                    item = (Candidate)activity.listView.getAdapter( ).getItem( pos ) ;
                    flag= item.endOffset ;
                    value= activity.input.getText( ).toString( ) ;

                    if( (db= activity.getDatabase( )) != null )
                    {
                        MemDatabase _db = (MemDatabase)db ;
                        // The endOffset is formatted into the ",%s,NULL" pattern, and the input
                        // text is passed as a separate argument.
                        res = _db.exec( _db.formatCommand( 16, format.SqlFormatter.wrapInt( flag, "", ",%s,NULL" ), value) ) ;
                    }

                    if( res!= -1 )
                    {
                        ((Candidate)activity.listView.getAdapter( ).getItem( pos )).text = value.replaceAll( "\t", "     " ).replaceAll( "\r", "" ) ;
                        activity.listView.invalidateViews( ) ;
                        AppUtils.showToastAndLog( activity, activity.getString(2131820980)) ;
                    }

                    activity.commitChanges( db, res!= -1 ) ;
                    break ;
                }

                default:
                {
                    /* select-all box: 1 when checked, -1 when cleared */
                    int mask = ((CheckBox) v).isChecked() ? 1: -1;
                    // The list is invalidated afterwards so every row redraws its check state.
                    activity.applySelection( mask ) ;
                    activity.listView.invalidateViews( ) ;
                }
            }
        }
    }
