/*
 * Handles clicks in a file browser page, with the branch chosen by the kind fixed at construction.
 * For kind 0 the clicked view is a checkbox. When checked, it gathers the names of entries in the
 * fragment's parentOid directory, or of the adapter's rows when that directory cannot be listed.
 * The entries are filtered by the file and directory bits of DirAndFileActivity.loadMode, joined
 * with "//" and sent with the directory to the page's database as command 52 with a leading 2.
 * When unchecked, it sends -2 with the directory alone. It then reselects the fragment. Any other
 * kind refreshes the activity's selection and page state, but only in view mode 3.
 */
package com.talnerel;

import android.view.View;
import android.widget.CheckBox;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;

import java.io.File;

public final class FileCheckListener implements View.OnClickListener
    {
        /**
         * 0 runs the checkbox branch of onClick; any other value runs the view-mode-3 refresh
         * branch.
         */
        public final int kind ;
        /**
         * Fragment whose directory, list view, position and flags are read on each click.
         */
        public final FileBrowserFragment fr ;

        public FileCheckListener(FileBrowserFragment fr, int kind)
        {
            this.kind =kind ;
            this.fr = fr;
        }

        /**
         * Doubles single quotes so a value can sit inside the '...' literals built in onClick,
         * e.g. it's becomes it''s; null is passed through as null.
         */
        private static String escapeQuotes( String s )
        {
            return( s==null ? null : s.replace( "'", "''" ) ) ;
        }

        @Override
        public final void onClick(View v)
        {
            switch (kind)
            {
                case 0:
                {
                    AbstractDatabase db ;
                    FileBrowserFragment tmpFr;
                    String stringList= "" ;

                    // The checkbox has already toggled when onClick runs, so this is the new
                    // state.
                    if( ((CheckBox)v).isChecked() )
                    {
                        // A null parentOid or a directory that cannot be read both give null,
                        // which sends the code to the adapter fallback below.
                        File[] files= fr.parentOid==null ? null : new File( fr.parentOid ).listFiles() ;

                        if( files!=null )
                        {
                            // Bit 1 of loadMode admits files and bit 2 admits directories;
                            // loadMode 3 takes both, 1 only files and 0 nothing.
                            boolean selectFile = (DirAndFileActivity.loadMode & 1)!=0, selectDir= (DirAndFileActivity.loadMode & 2)!=0 ;
                            boolean isFirst=true ;

                            for( int i=0 ;  i<files.length ;  i++ )
                            {
                                // Entries that are neither a plain file nor a directory are
                                // skipped.
                                if( (files[i].isFile() ? selectFile : (files[i].isDirectory() ? selectDir : false)) )
                                {
                                if( files[i].exists() )
                                {
                                    // The separator goes only between names, so three matches give
                                    // "a//b//c" with no leading or trailing "//".
                                    if( isFirst )
                                        isFirst=false ;
                                    else
                                        stringList= format.SqlFormatter.concat( stringList,  "//") ;

                                    // Both branches append the bare file name, so an empty
                                    // parentOid changes nothing here.
                                    if( fr.parentOid!=null && fr.parentOid.length()!=0 )
                                        stringList= format.SqlFormatter.startWith( stringList ).append( files[i].getName() ).toString() ;
                                    else
                                        stringList= format.SqlFormatter.startWith( stringList ).append( files[i].getName() ).toString() ;
                                }
                                }
                            }
                        }
                        else {
                            /* directory could not be listed: take the entries shown by the adapter */
                            boolean selectFile= (DirAndFileActivity.loadMode & 1)!=0, selectDir= (DirAndFileActivity.loadMode & 2)!=0 ;
                            FileListAdapter adapt ;

                            // Without an adapter stringList stays empty and no command is sent.
                            if( (adapt= (FileListAdapter)fr.listView.getAdapter()) != null )
                            {
                                boolean isFirst=true ;

                                for( int i =0 ;  i<adapt.getCount() ;  i++ )
                                {
                                    ItemRecord item= (ItemRecord)adapt.getItem( i ) ;

                                    // The directory flag is tested first, so an item whose kind
                                    // matches both flags is judged by selectDir alone.
                                    if( (fr.dirFlag & item.kind)!=0 ? selectDir : ((item.kind & fr.fileFlag)!=0 ? selectFile: false) )
                                    {
                                        if( isFirst )
                                            isFirst=false ;
                                        else
                                            stringList= format.SqlFormatter.concat( stringList,  "//") ;

                                        // With a non-empty parentOid the row's label is used,
                                        // otherwise its name.
                                        if( fr.parentOid!=null && fr.parentOid.length()!=0 )
                                            stringList= format.SqlFormatter.startWith( stringList ).append( item.label ).toString() ;
                                        else
                                            stringList= format.SqlFormatter.startWith( stringList ).append( item.name ).toString() ;
                                    }
                                }
                            }
                        }

                        // An empty directory or a loadMode that admits nothing leaves the list
                        // empty, and then nothing is sent.
                        if( stringList.length()>0 )
                        {
                            db = AbstractPagerActivity.selectDatabase( fr.position );
                            // Builds the parameters as 2,'<directory>','<name//name>', with quotes
                            // doubled in both values.
                            stringList = "2,'" + escapeQuotes( fr.parentOid ) + "','" + escapeQuotes( stringList ) + "'";
                            MemDatabase _db = (MemDatabase) db;
                            _db.exec(_db.buildExecCommand(52, stringList));
                        }
                    }
                    else
                    {
                        db = AbstractPagerActivity.selectDatabase(fr.position);
                        // Clearing the box sends -2 and the directory only, with no name list.
                        stringList = format.SqlFormatter.concat(new StringBuilder("-2,'"), escapeQuotes( fr.parentOid ), "'");
                        MemDatabase _db = (MemDatabase) db;
                        _db.exec(_db.buildExecCommand(52, stringList));
                    }

                    // Runs after either database command, so the page reflects the change.
                    fr.reselect(false, false);

                    /* refresh the current page's count and select-all state as well */
                    if (fr.columnCount == 2 && DirAndFileActivity.viewMode < 2 && fr.activeColumn == -1)
                    {
                        // Only in two-column layout, with viewMode below 2 and no active column,
                        // is the activity's current page refreshed too; it may be a different
                        // fragment from fr.
                        tmpFr = ((DirAndFileActivity) fr.getActivity() ).getCurrentPage();
                        // A page whose list view has not been created yet is skipped.
                        if (tmpFr.listView != null)
                        {
                            tmpFr.updateCount();
                            tmpFr.updateSelectAllVisibility();
                        }
                    }
                    return;
                }

                default:
                {
                    if( fr.parentOid!=null && DirAndFileActivity.viewMode==3 )
                    {
                        DirAndFileActivity activity= (DirAndFileActivity)fr.getActivity() ;

                        // forward is true only when this fragment sits at the activity's adjusted
                        // index.
                        if( fr.position== activity.getAdjustedIndex() )
                            DirAndFileActivity.forward=true ;
                        else
                            DirAndFileActivity.forward=false ;

                        // Selection is updated before the pages' state is recomputed for this
                        // position.
                        activity.updateSelection() ;
                        activity.updatePagesState( fr.position ) ;
                    }
                }
            }
        }
    }
