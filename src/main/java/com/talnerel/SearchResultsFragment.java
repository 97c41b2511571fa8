package com.talnerel;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import state.StateHolder;
import appset.TaskRunnable;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import sorting.SortComparator;
import sorting.CollatedNameComparator;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;

public class SearchResultsFragment extends Fragment implements PositionProvider
{
	public BooleanResultCallback callback;
	public	TextView				statusText;
	public	ListView				resultsList;
	public	String					searchText;
	public static int				selectedPosition = -1;
	public static ArrayList		cachedResults = null;
	public static ArrayList 		cachedSections = null;
	public	int				highlightColor = -1;
	public	int						savedPosition = -1;
		
	public Collator collator = null;
	
	public SearchResultsFragment()
	{
		super();
		
		searchText = "";
		
		gutterDp = -1;
		itemHeightPx = -1;
		itemPaddingPx = -1;
		filterFlag = 0;

	}
	
	
	public int	gutterDp;
	public int itemHeightPx;
	public int itemPaddingPx;
	public int filterFlag;
	
	// -----------------------------------------------------------------------
	// splitProgressWeights
	//
	// Distributes a 2000-unit progress range across stepsPerItem * itemCount
	// sub-steps.  With more than one step per item, the first half of the
	// sub-steps gets 1.5 times the average share and the second half gets
	// half of it; otherwise every sub-step gets the average share.
	//
	// stepsPerItem — how many sub-steps each item contributes
	//                (2 = load + filter/sort, 1 = filter/sort only)
	// itemCount    — number of selected databases
	// -----------------------------------------------------------------------
	public static int[] splitProgressWeights( int stepsPerItem, int itemCount )
	{
		int total = stepsPerItem * itemCount;
		int[] weights = new int[total];
		
		if( stepsPerItem > 1 )
		{
			// Two-phase work: the loading phase gets the larger share.
			int avg = 2000 / total;             // average weight per sub-step
			int   ptr = total / 2;         // splitting element
			int low  = avg / 2;
			int high = avg + low;       // 150 % of the average
			int idx = 0;
			
			// Loading phase: first half of the sub-steps.
			while( idx < ptr )
				weights[idx++] = high;
			
			// Filter/sort phase: second half of the sub-steps.
			while( idx < total )
				weights[idx++] = low;
		}
		else
		{
			// Single-phase work: uniform distribution.
			int avg = 2000 / total;
			for( int i = 0; i < total; ++i )
				weights[i] = avg;
		}
		
		return weights;
	}
	
	// -----------------------------------------------------------------------
	// sortIndices
	//
	// Sorts a list of integer indices into `items` according to `sortMode`.
	//
	// Sort modes:
	//   0 = insertion order (no-op)
	//   1 = alphabetical (label)
	//   2 = alphabetical with the first two label tokens swapped
	//   3 = numeric (first label token parsed as a number)
	//   4 = by timestamp
	//   5 = by entry kind
	//   6 = by priority
	// -----------------------------------------------------------------------
	public static void sortIndices( ArrayList items, int sortMode, ArrayList idx, Collator collator )
	{
		CollatedName[] collatedNames = null;
		TimestampKey[] timestampArray = null;
		
		if( sortMode == 0 )
		{
			return;
		}
		
		if( sortMode == 1 || sortMode == 2 || sortMode == 3 )
		{
			collatedNames = new CollatedName[ idx.size() ];
			timestampArray = null;
		}
		else
		{
			collatedNames = null;
			timestampArray = new TimestampKey[ idx.size() ];
		}
		
		for( int i = 0; i < idx.size(); ++i )
		{
			int rawIdx = ((Integer)idx.get(i)).intValue();
			String label;
			
			if( sortMode == 1 )
			{
				label = ((ListItem)items.get(rawIdx)).text;
				collatedNames[i] = new CollatedName( label, rawIdx, collator );
			}
			else if( sortMode == 2 )
			{
				// Sort key: the second space-delimited token, then the first
				// token, then the rest of the label (joined without spaces).
				// Labels without a space get an empty key.
				label = ((ListItem)items.get(rawIdx)).text;
				String sortKey = "";
				int sp1 = label.indexOf(' ');
				
				if( sp1 != -1 )
				{
					sortKey = label.substring( sp1 + 1 );
					int sp2 = sortKey.indexOf(' ');
					
					if( sp2 != -1 )
					{
						String first  = sortKey.substring( 0, sp2 );
						String second = label.substring( 0, sp1 );
						sortKey = first + second + sortKey.substring( sp2 + 1 );
					}
				}
				collatedNames[i] = new CollatedName( sortKey, rawIdx, collator );
			}
			else if( sortMode == 3 )
			{
				// Parse the first label token as a numeric value.
				// Handles optional negative sign and decimal point.
				// Numeric labels are zero-padded so that the collated
				// comparison follows numeric order.
				label = ((ListItem)items.get(rawIdx)).text;
				String numToken = label;
				int sp1 = numToken.indexOf(' ');
				if( sp1 != -1 )
					numToken = numToken.substring( 0, sp1 );
				
				int[] dp = new int[1];
				int len = numToken.length();
				boolean isNum = true, hasDot = false;
				int sign = 1, start = 0, end = len;
				
				if( len > 0 && numToken.charAt(0) == '-' )
				{
					sign = 2;
					start = 1;
				}
				
				for( int k = start; k < end; ++k )
				{
					if( numToken.charAt(k) > '9' || numToken.charAt(k) < '0' )
					{
						if( hasDot || ( numToken.charAt(k) != '.' && numToken.charAt(k) != ',' ) )
						{
							isNum = false;
							break;
						}
						dp[0] = ( sign == 2 ) ? k - 1 : k;
						hasDot = true;
					}
				}
				
				if( ( sign > 0 ) && !hasDot )
				{
					if( sign == 2 )
					{
						--end;
						dp[0] = end;
					}
					else
					{
						dp[0] = end;
					}
				}
				
				if( isNum )
				{
					int digits = dp[0];
					if( sign == 1 )
					{
						// Pad integer part to 16 digits so 9 < 10 in string sort.
						while( digits++ < 16 )
							label = "0" + label;
					}
					else if( sign == 2 )
					{
						// Negatives: drop the sign, pad the integer part to
						// 15 digits and prefix with "1".
						String neg = label.substring( 1 );
						while( digits++ < 15 )
							neg = "0" + neg;
						label = "1" + neg;
					}
				}
				collatedNames[i] = new CollatedName( label, rawIdx, collator );
			}
			else if( sortMode == 4 )
			{
				timestampArray[i] = new TimestampKey( rawIdx, ((ListItem)items.get(rawIdx)).date );
			}
			else if( sortMode == 5 )
			{
				timestampArray[i] = new TimestampKey( rawIdx, ((ListItem)items.get(rawIdx)).type );
			}
			else if( sortMode == 6 )
			{
				timestampArray[i] = new TimestampKey( rawIdx, ((ListItem)items.get(rawIdx)).date2 );
			}
		}
		
		if( collatedNames != null )
		{
			CollatedNameComparator cmp = new CollatedNameComparator();
			cmp.collator = collator;
			Arrays.sort( collatedNames, cmp );
		}
		else if( sortMode == 4 ||sortMode == 6 )
		{
			Arrays.sort( timestampArray, new SortComparator( 16 ) );
		}
		else
		{
			Arrays.sort( timestampArray, new SortComparator( 15 ) );
		}
		
		for( int i = 0; i < idx.size(); ++i )
		{
			if( collatedNames != null )
				idx.set( i, Integer.valueOf( collatedNames[i].index ) );
			else
				idx.set( i, Integer.valueOf( timestampArray[i].priority ) );
		}
	}
	
	// -----------------------------------------------------------------------
	// clearCache
	//
	// Discards the static result cache.
	// -----------------------------------------------------------------------
	public static void clearCache()
	{
		cachedResults = null;
		cachedSections = null;
		selectedPosition = -1;
	}
	
	// -----------------------------------------------------------------------
	// insertSectionHeaders
	//
	// For sort modes up to 7, inserts a type-1 (letter) section header into
	// `idx` wherever the first character of the label changes.  For sort
	// modes below 7 it also inserts type-0 (file) headers wherever the file
	// changes, using `links` to determine file boundaries.  Returns the
	// number of inserted headers.
	// -----------------------------------------------------------------------
	public static int insertSectionHeaders( int sortMode, ArrayList idx, int loadMode, Collator collator, ArrayList links, ArrayList items)
	{
		String prv = "12";
		String prvSection = "";
		int count = 0;
		
		if( sortMode > 7 )
			return 0;
		
		count = 0;
		for( int i = 0; i < idx.size(); ++i )
		{
			ListItem entry = (ListItem) items.get( ((Integer)idx.get(i)).intValue() );
			
			if( sortMode < 7 )
			{
				FileRecord link = findSectionAt( i, idx, links );
				String curSection = ( link != null ) ? link.path : null;
								
				if( ( curSection != null ) && !prvSection.equals( curSection ) )
				{
					int header = findHeaderRow( 0, curSection, links, items );
					if( header != -1 )
					{
						idx.add( i, Integer.valueOf( header ) );
						++count;
						++i;
						prvSection = curSection;
					}
					else
					{
						prvSection = curSection;
					}
				}
				
				if( loadMode == 1 && sortMode > 1 )
					break;
			}
			
			if( entry.text.length() > 0 )
			{
				String cur = entry.text.substring( 0, 1 ).toUpperCase();
				if( !collator.equals( cur, prv ) )
				{
					prv = cur;
					int header = findHeaderRow( 1, cur, links, items );
					if( header != -1 )
					{
						idx.add( i, Integer.valueOf( header ) );
						++count;
						++i;
					}
				}
			}
		}
		
		return count;
	}
	
	// -----------------------------------------------------------------------
	// filterByQuery
	//
	// Appends indices in range [startIdx, endIdx] whose label contains
	// `query` (case-insensitive) to `result`.  Also counts kind==-2
	// items in search.matchCount.  Optionally reports progress into the
	// NoteParseTask.
	// -----------------------------------------------------------------------
	public static ArrayList filterByQuery( ArrayList result,
							 	   String query,
							 	   int startIdx,
							 	   int endIdx,
							 	   SortState search,
							 	   NoteParseTask task,
							 	   long baseProgress, int progressRate )
	{
		if( result == null )
			result = new ArrayList();
		
		if( query.length() == 0 )
		{
			// Empty query — include all items in range unconditionally.
			for( int i = startIdx; i <= endIdx; ++i )
			{
				if( search.matches != null && ((ListItem)search.matches.get(i)).type == -2 )
					search.matchCount++;
				result.add( Integer.valueOf( i ) );
			}
		}
		else
		{
			int totalItems = endIdx - startIdx;
			int progresStep = totalItems / 100;
			int progressCounter = 0;
			if( progresStep == 0 )	progresStep = 1;
			
			// Include only items whose label contains the query.
			String needle = query.toUpperCase();
			for( int i = startIdx; i <= endIdx; ++i )
			{
				if( ((ListItem)search.matches.get(i)).text.toUpperCase().indexOf( needle ) != -1 )
				{
					result.add( Integer.valueOf( i ) );
					if( ((ListItem)search.matches.get(i)).type == -2 )
						search.matchCount++;
				}
				
				if( task != null && totalItems > 1 )
				{
					if( progressCounter % progresStep == 0 )
						task.onProgress( (long) progressCounter * progressRate / totalItems + baseProgress );

					++progressCounter;
				}
			}
		}
		
		return result;
	}
	
	// -----------------------------------------------------------------------
	// findSectionAt
	//
	// Returns the file record whose item range contains the row at
	// `itemIndex` of `idx`, or null.
	// -----------------------------------------------------------------------
	public static FileRecord findSectionAt( int itemIndex, ArrayList idx, ArrayList links )
	{
		if( links == null || idx == null )
			return null;
		
		if( itemIndex >= idx.size() )
			return null;
		
		int found = ((Integer)idx.get( itemIndex )).intValue();
		for( int i = links.size() - 1; i >= 0; --i )
		{
			if( found >= ((FileRecord)links.get(i)).startOffset )
				return (FileRecord)links.get(i);
		}
		return null;
	}
	
	// -----------------------------------------------------------------------
	// findHeaderRow
	//
	// Searches the header rows stored behind each file's items for a row
	// of the given kind and label.  Returns its index or -1.
	// -----------------------------------------------------------------------
	public static int findHeaderRow( int kind, String label, ArrayList links, ArrayList items )
	{
		for( int i = 0; i < links.size(); ++i )
		{
			int start = ((FileRecord)links.get(i)).endOffset + 1;
			int end = start + ((FileRecord)links.get(i)).pageIndex;
			for( int x = start; x < end; ++x )
			{
				if( ((ListItem)items.get(x)).type == kind && 
					label.equals( ((ListItem)items.get(x)).text ) )
					return x;
			}
		}
		return -1;
	}
	
	// -----------------------------------------------------------------------
	// loadSearchResults
	// =======================================================================
	// Loads results for one or more selected databases.
	//
	// Cache invalidation:
	//    The loaded items (matches) and file records (sections) are dropped
	//    when they do not fit the current selection of databases.
	//
	// Load phase (only when the cache is empty):
	//    Opens each selected database, queries its index (command 33 or 34
	//    depending on the format), builds a sorted ListItem list, appends a
	//    file header item and the type-1 letter header items.
	//
	// Filter / sort phase:
	//    Applies the current query and sort mode to the loaded items and
	//    returns the list of matching indices.
	// =======================================================================
	public static ArrayList loadSearchResults( SortState search, NoteParseTask task )
	{
		int[] progressWeights = null;
		
		// Nothing selected — return early.
		if( search.documents == null )
		{
			return null;
		}
		
		// --- Step 1: validate the cache ---
		// Check whether the cached list matches the current selection.
		if( search.matches != null && search.sections != null )
		{
			if( search.documents.length == 1 && search.sections.size() == 1 )
			{
				// Single database — check that the cached file matches.
				if( !((FileRecord)search.sections.get(0)).path.equals( search.documents[0].name ) )
				{
					search.matches = null;
					search.sections = null;
				}
			}
			else if( search.documents.length > 1 && search.sections.size() == 1 )
				search.matches = search.sections = null;
		}
		
		// --- Step 2: load phase ---
		int  progressIndex;
		long baseProgress;
		
		if( search.matches == null || search.sections == null )
		{
			ArrayList dbRecords = null;
			ArrayList fileRecords = null;
			
			// No active query — nothing to load yet.
			if( search.query == null)
			{
				return null;
			}
			
			if( task != null )
				progressWeights = splitProgressWeights( 2, search.documents.length );
			
			baseProgress = 0;
			progressIndex = 0;
			
			// Load results from each selected database in turn.
			for( int i = 0; i < search.documents.length; ++i )
			{
				ArrayList result = null;
				int dbId;
				
				AbstractDatabase db = SettingsStore.openDatabase( search.documents[i].name );
				if( db != null )
				{
					MemDatabase memDb = (MemDatabase) db;
					int format = memDb.getFlags(false);
					String cmd;
					// Build the execution command based on database format.
					if( format < 2 )
						cmd = "'" + search.query.replace( "'", "''" ) + "',0";
					else
						cmd = "'" + search.query.replace( "'", "''" ) + "',";
					
					if( format >= 2 )
					{
						int alnum;
				
						if( SearchActivity.regexMode )
     						alnum = 268435456;
     					else
     					{
							if( SearchActivity.matchWholeWord )
								alnum = 134217728;
							else if( SearchActivity.matchCase )
								alnum = 67108864;
							else
								alnum = 0;
				
							if( SearchActivity.highlightMatches )
								alnum |= 0x80000000;
					
							if( SearchActivity.showSnippets )
								alnum |= 0x40000000;
						}
						
						if( SearchActivity.compactMode )
							alnum |= 536870912;
						else
						alnum |= SearchActivity.sortOrder;
						
						cmd = cmd + alnum;
					}
					
					// --- Load all index numbers ---
					RSetCursor rset = memDb.queryCursor( memDb.buildExecCommand(
							( format >= 2 && format <= 5 ) ? 34 : 33, cmd ) );
						
					if( rset != null )
					{
						int rowCount = rset.rset.fieldCount;
						if( rowCount > 0 )
						{
							int part = rowCount / 100;
							if( part < 1 )
								part = 1;
							int rowNum = 0;
							ListItem item;
 							result = new ArrayList( rowCount );
							RSetCursor rh = memDb.advanceCursor(rset);
							
							while( rh != null )
							{
								int kind = rset.getInt(4);
							
								if( format < 6 )
								{
									if( kind == -2 )
									{
										int	itemId = rset.getInt(1);
										long timestamp = ( format < 2 ) ? 0 : rh.getUnsignedInt(5);
										int	page = rh.getInt(3);
										long dateKey = rh.readLong(2);
										String noteLabel = rh.getString(0);
										TimedNote timedNote = new TimedNote(timestamp, itemId, kind, dateKey, noteLabel, page);
										item = (ListItem) timedNote;
									}
									else
									{
										int itemId = rh.getInt(1);
										long timestamp = ( format < 2 ) ? 0 : rh.getUnsignedInt(5);
										int p = rh.getInt(3);
										long rank = rh.readLong(2);
										String itemLabel = rh.getString(0);
										ListItem listItem = new ListItem(itemId, kind, timestamp, p, rank, Long.MIN_VALUE, itemLabel);
										item = listItem;
									}
								}
								else
								{
									if( kind == -2 )
									{
										int itemId = rset.getInt(1);
										long timestamp = rh.readLong(5);
										int p = rh.getInt(3);
										long rank = rh.readLong(2);
										String timedLabel = rh.getString(0);
										TimedNote timedNote = new TimedNote(timestamp, itemId, kind, rank, timedLabel, p);
										item = (ListItem) timedNote;
									}
									else
									{
										int itemId = rh.getInt(1);
										long timestamp = rh.readLong(5);
										int p = rh.getInt(3);
										long rank = rh.readLong(2);
										long Likely = rh.readLong(6);
										String noteLabel = rh.getString(0);
										ListItem listItem = new ListItem(itemId, kind, timestamp, p, rank, Likely, noteLabel);
										item = listItem;
									}
								}
							
								result.add( item );
								rh = memDb.advanceCursor(rset);
							
					 			if( task != null )
					 			{
									if( (rowNum % part) == 0 )
										task.onProgress( (long) rowNum * progressWeights[progressIndex] / rowCount + baseProgress );
					 				++rowNum;
								}
							}
						}
						rset.close();
					}
					
					dbId = ItemFunctionsActivity.queryFirstValue( db );
					
					memDb.closeHandle(false);
					
					if( task != null )
					{
						baseProgress += progressWeights[progressIndex];
						task.onProgress( baseProgress );
						++progressIndex;
					}
				}
				else
					dbId = -1;
				
				if( result != null )
				{
					ArrayList matchIdx = filterByQuery( null , "",0,result.size()-1, search, null,0,0 );
					
					if( dbRecords == null ){
						
						//--- Add all items of this database into one ArrayList
						dbRecords = new ArrayList( result.size() );
					}
					else
					{
						dbRecords.ensureCapacity( dbRecords.size() + result.size() );
					}
				
					// --- Build the file record for this file ---
					if( fileRecords == null )
					{
						// length of selection
						fileRecords = new ArrayList( search.documents.length );
					}
					
					String path = search.documents[i].name;
					int start = dbRecords.size();
					
					FileRecord f = new FileRecord();
					f.path = path;
					
					f.startOffset = start;
					f.endOffset = 0;
					
					f.recordFlags = dbId;
				
					fileRecords.add( f );
					
					for( int x = 0; x < result.size(); ++x )
						dbRecords.add( (ListItem)result.get( ((Integer)matchIdx.get(x)).intValue() ) );
					
					((FileRecord)fileRecords.get( fileRecords.size() -1 ) ).endOffset = dbRecords.size() - 1;
					
					int itemIds = dbRecords.size();
					
					// Add the inline file header.
					String dispFilename = search.documents[i].name;
					dbRecords.add( new ListItem(-1, 0, 0, 0, 0, 0, dispFilename) );
					
					// --- Insert type-1 letter-section entries ---
					String prv = "12";		// a string that is different from ""
					int	  cnt = 1;
					for( int j = 0; j < itemIds; ++j )
					{
						String str = ((ListItem)dbRecords.get(j)).text;
						if( str.length() > 0 )
						{
							String cur = str.substring( 0, 1 ).toUpperCase();
							if( !search.collator.equals( cur, prv ) )
							{
								prv = cur;
								dbRecords.add( new ListItem(-1, 1, 0, 0, 0, 0, cur) );
								cnt++;
							}
						}
					}
			
					((FileRecord)fileRecords.get( fileRecords.size() -1 ) ).pageIndex = cnt;
				}
			}
			
			if( dbRecords != null ){
				search.matches = dbRecords;
				search.sections = fileRecords;
			}
		}
		else
		{
			if( task != null )
				progressWeights = splitProgressWeights( 1, search.documents.length );
			progressIndex = 0;
			baseProgress = 0;
		}
			
		// --- Step 3: filter / sort phase ---
		if( search.matches != null )
		{
			// Apply the current query and/or sort mode to the loaded results.
			search.scope = 0;
			if( search.documents.length > 1 )
			{
				ArrayList matchIds = null;
				for( int m = 0; m < search.sections.size(); ++m)
				{
					FileRecord section = (FileRecord) search.sections.get(m);
					ArrayList matchIdx;
					
					if( search.sortMode < 7 )
					{
						int sortMode = search.sortMode >= 7 ? search.sortMode - 6 : search.sortMode;
						int flag = 1;
						
						matchIdx = filterByQuery( null , search.query, section.startOffset, section.endOffset, search, task, baseProgress, (task != null ? progressWeights[progressIndex] : 0 ) );
						sortIndices( search.matches, sortMode, matchIdx, search.collator);
					
						search.scope += insertSectionHeaders( search.sortMode, matchIdx, flag, search.collator, search.sections, search.matches );
					
						if( matchIds != null )
						{
							// Append this file's results.
							for( int j = 0; j < matchIdx.size(); ++j )
								matchIds.add( (Integer)matchIdx.get(j) );
						}
						else
							matchIds = matchIdx;
					}
					else
					{
						// Sort modes from 7 on: just filter without re-sorting.
						matchIdx = filterByQuery( matchIds , search.query, section.startOffset, section.endOffset, search, task, baseProgress, (task != null ? progressWeights[progressIndex] : 0 ) );
						matchIds = matchIdx;
					}
					
					if( task != null )
					{
						baseProgress += progressWeights[progressIndex];
						task.onProgress(baseProgress);
						++progressIndex;
					}
				}
				
				return matchIds;
			}
			
			if( search.documents.length == 1 )
			{
				int found = -1;
				for( int i = 0; i < search.sections.size(); ++i )
				{
					if( ((FileRecord)search.sections.get(i)).path.equals( search.documents[0].name ) )
					{
						found = i;
						break;
					}
				}
				
				if( found >= 0 )
				{
					FileRecord section = (FileRecord) search.sections.get(found);
					return filterByQuery( null, search.query, section.startOffset, section.endOffset, search, task, baseProgress, (task != null ? progressWeights[progressIndex] : 0 ) );
				}
				
				if( task != null )
				{
					for( ; progressIndex < progressWeights.length; ++progressIndex )
						baseProgress += progressWeights[progressIndex];
					task.onProgress(baseProgress);
				}
				
				return null;
			}
		}
	
		return null;
	}
	
	@Override
	public final void onAttach( Activity activity )
	{
		super.onAttach(activity);
		
		try {
			callback = (BooleanResultCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInitializedListener");
		}
	}

	// -----------------------------------------------------------------------
	// onContextItemSelected (the items of item_context)
	// -----------------------------------------------------------------------
	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.note_likely_menu:
			{
				LabeledReminder selected = getSelectedItem();
				AbstractPagerActivity.updateLastSync2( selected.id, -1, selected.label );
			}
			return true;
			
		case R.id.show_all_search_results:
			filterFlag ^= 1;
			search( searchText, ((SearchActivity) getActivity()).computePageNumber(), 1, null );
			return true;
		default:
			break;
		}

		return false;
	}

	// -----------------------------------------------------------------------
	// onCreateView — inflate the search results ListView.
	// -----------------------------------------------------------------------
	@Override
	public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = (ViewGroup) inflater.inflate( R.layout.fragment_search_result, container, false );
		
		statusText = (TextView)rootView.findViewById( R.id.test_results_status );
		
		resultsList = (ListView) rootView.findViewById( R.id.results_list );
		resultsList.setOnItemClickListener( itemClickListener );
		
		resultsList.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
		
		collator = Collator.getInstance();
		collator.setStrength( Collator.PRIMARY );
		
		resultsList.setOnCreateContextMenuListener( this );
		
		{
			// --- Apply user color preferences ---
			int dividerHeight;
			int backgroundColor;
						
			dividerHeight = SettingsStore.getIntFrom( 103, -1, SettingsStore.settingsDb );
			backgroundColor = SettingsStore.getIntFrom( 101, -1, SettingsStore.settingsDb );
			highlightColor = SettingsStore.getIntFrom( 122, -1, SettingsStore.settingsDb );
			
			if( dividerHeight != -1 )
			{
				Drawable div = new ColorDrawable( 0x00000000 );
				resultsList.setDivider( div );
				resultsList.setDividerHeight( dividerHeight );
			}
			
			if( backgroundColor != -1 )
				resultsList.setBackgroundColor( 0xff000000 | backgroundColor );
			
			gutterDp = SettingsStore.getIntFrom( 147, -1, SettingsStore.settingsDb );
			if( gutterDp != -1 )
			{
				float density = getResources().getDisplayMetrics().density;
				itemHeightPx = (int) ( (8 + ( gutterDp * 2 )) * density );
				itemPaddingPx = (int) density * ( gutterDp + 2 );
			}
			else
				itemHeightPx = itemPaddingPx = -1;
		}
		
		SearchActivity	parent = (SearchActivity) getActivity();
		
		Group[] selectedDocuments = parent.loadDocuments();
		
		// Show the results for the current query.
		int result_count = runSearch( SearchActivity.query, selectedDocuments );
		if( (savedInstanceState == null) && (result_count > 0))
		{
			// Select the initial result on first open.
			updateSelection( null, -1, -1, 3, -1 );
		}
			

		if( savedInstanceState == null )
		{
			callback.onResult( false );
		}

		return rootView;
	}

	// -----------------------------------------------------------------------
	// Click listener for the result rows.
	// -----------------------------------------------------------------------
	public final ItemClickRouter itemClickListener = new ItemClickRouter( 9, this );
	
	@Override
	public final void onSaveInstanceState( Bundle outState )
	{
		outState.putInt( "my_search_position", savedPosition );
	}
	
	@Override
	public final void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		if( savedInstanceState != null )
		{
			savedPosition = savedInstanceState.getInt( "my_search_position" );
			callback.onResult( true );
		}
	}

	// -----------------------------------------------------------------------
	// updateSelection
	//
	// Determines which list row to select after a result refresh.
	//
	// mode values:
	//   3 — keep the stored selected position, or pick the default row
	//   1 — track the previous item; if it is gone, pick the default row
	//   2 — pick the default row
	//   4 — like 0, but scroll to the selection in a posted task
	//   0 — track the previous item; if it is gone, keep its row position
	//
	// The default row is 0 for sort modes above 7, 1 for sort modes 2 to 7
	// and 2 otherwise.
	// -----------------------------------------------------------------------
	public final void updateSelection( String path, int vid, int pendingPosition, int mode, int sortMode )
	{
		ItemListAdapter adapter = (ItemListAdapter) resultsList.getAdapter();
		
		if( adapter == null ){
			return;
		}
		
		int	selected = -1;
		int	last = adapter.getCount();
		
		queryPart0:
		if( mode == 3 )
		{
			// Adopt the stored position, or the default per sort mode.
			selected = selectedPosition;
			if( selected < 0 ){		
				if( sortMode <= 7 ){
					if( sortMode <= 1 || sortMode > 7 )
						selected = 2;
					else
						selected = 1;
				}
				else
					selected = 0;
			}	
		}
		else if( (path == null || mode == 2 ) && last > 0 )
		{
				// No specific item to track — apply default per sort mode.
				if( sortMode <= 7 ){
					if( sortMode <= 1 || sortMode > 7 )
						selected = 2;
					else
						selected = 1;
				}
				else
					selected = 0;
		}
		else
		{
			// Search for the previously selected item in the new list.
			int	i = 0;
			for( i = 0; i < last; ++i )
			{
				if( ((ListItem)resultsList.getItemAtPosition(i)).id == vid )
				{
					ItemListAdapter itemAdapter = (ItemListAdapter) resultsList.getAdapter();
					ArrayList links = cachedSections; 
					FileRecord section = findSectionAt( i, itemAdapter.itemIndices, links );
					String curSection = ( section != null ) ? section.path : null;
					
					if( (curSection != null) && curSection.equals( path ) )
					{
						// Same file — restore exact position.
						selected = i;
						break queryPart0;
					}
				}			
			}
			
			if( last > 0 )
			{
				if( mode == 1 )
				{
					// Fall back to the default row.
					if( sortMode <= 7 )
					{
						if( sortMode <= 1 || sortMode > 7 )
							selected = 2;
						else
							selected = 1;
					}					
					else
						selected = 0;
				}
				else
				{
					// Keep the previous row position, clamped to list size.
					if( pendingPosition < last )	
						selected = pendingPosition;
					else
						selected = last - 1;
				}
			}
			else
				selected = -1;
		}
		
		// Apply the selection (if any).
		if( selected >= 0 )
		{
			selectedPosition = selected;
			resultsList.setItemChecked( selectedPosition, true );
			if( mode == 4 )
			{
				resultsList.clearFocus();
				resultsList.post( new TaskRunnable( 16, this ) );
			}
			else
				resultsList.setSelection ( selectedPosition );
			
			resultsList.invalidateViews();
		}
		else
		{
			resultsList.invalidateViews();
		}
	}
	
	// -----------------------------------------------------------------------
	// search
	//
	// Entry point for result loading / re-filtering.
	//
	// segment values:
	//   1 — same query: only switch the display mode if possible
	//   2 — search again using the cached loaded items
	//   3 — reselect the default row after the search
	//   4 — pick the default row after the search
	//   5 — drop the cache before searching
	//
	// When `result` is provided directly, it is applied immediately.
	// Otherwise a non-empty query is handed to a background task, and an
	// empty query is searched synchronously.
	// -----------------------------------------------------------------------
	public final void search( String query, int sortMode, int segment, ItemRecord2 result )
	{
		if (resultsList == null)
			return;

		LabeledReminder selected = getSelectedItem();

		ItemListAdapter itemAdapter = null;
		int	mode = 0;
		int	position = -1;

		if( selected != null )
			position = resultsList.getCheckedItemPosition();
		else
			position = -1;

		itemAdapter = (ItemListAdapter) resultsList.getAdapter();	// may return null
		SearchActivity parent = (SearchActivity) getActivity();
		
		Group[] items = parent.loadDocuments();
		
		if( segment == 3 )
			mode = 1;
		else if( segment == 4 )
			mode = 2;
		
		queryPart0:
		{
			// Same query and only the display mode changes: switch the
			// adapter's mode instead of searching again.
			if( itemAdapter != null && segment == 1 && query.equals( searchText ) )
			{
				int viewMode = itemAdapter.viewMode;
				if( viewMode == sortMode || !
					( ( items.length > 1 && sortMode < 7 ) ||
					( items.length == 1 && sortMode == 1 ) ||
					( viewMode >= 7 && sortMode < 7 ) ||
					( viewMode < 7 && sortMode >= 7 ) ) )
				{
					itemAdapter.setMode( sortMode );
					mode = 4;
					break queryPart0;
				}
			}
			
			if( result != null )
			{
				cachedResults = result.tags;
				cachedSections = result.links;
				String	tmp = result.label;

				if( !query.equals( tmp ) )
				{
					// The delivered results belong to another query — queue a new search.
					SortState searchObj = new SortState();
					searchObj.collator = collator;
					searchObj.documents = items;
					searchObj.query = query;
					searchObj.sortMode = sortMode;

					if( segment == 2 || segment == 5 )
					{
						searchObj.matches = cachedResults;
						searchObj.sections = cachedSections;
						searchObj.loadMode = 2;
					}

					BitmapTaskQueue bgw = DataUtils.defaults;
					bgw.enqueue( new NoteParseTask(), searchObj, true, -1 );
				}
				
				if( result.childIds != null )
				{
					itemAdapter = new ItemListAdapter( this, getActivity(),
							result.childIds, result.position, result.level, result.priority, result.rank);
				}
				else
					itemAdapter = null;
				
				applyAdapter( result.label, itemAdapter );
			}
			else if( !query.isEmpty() )
			{
				// A search task is already queued.
				BitmapTaskQueue bgw = DataUtils.defaults;
				if( bgw.hasTaskOfType( 1048576 ) )
					return;
				
				// Schedule background filter/sort task.
				SortState searchObj = new SortState();
				searchObj.collator = collator;
				searchObj.documents = items;
				searchObj.query = query;
				searchObj.sortMode = sortMode;
				searchObj.loadMode = segment;

				if( segment == 2 )
				{
					searchObj.matches = cachedResults;
					searchObj.sections = cachedSections;
				}

				bgw.removePendingType( 1048576 );
				bgw.enqueue( new NoteParseTask(), searchObj, true, -1 );

				return;
			}
			else 
			{
				if( segment == 5 )
					clearCache();
				
				runSearch( query, items );
			}
		}
		
		if( selected != null )
			updateSelection( selected.label, selected.id, position, mode, sortMode );
		else
			updateSelection( null, -1, -1, mode, sortMode );
		
		itemAdapter = (ItemListAdapter) resultsList.getAdapter();
		if( itemAdapter != null )
		{
			itemAdapter.notifyDataSetChanged();
			
			if( segment != 1 )
			{
				selected = getSelectedItem();
				StateHolder item = getSelectedEntry();				
				if( item != null )
				{
					ListItem cur = (ListItem) item.item;
					position = -1;
					if( cur.type == -2 )
						position = ((TimedNote) cur).position;
					
					((SearchActivity) getActivity()).openDocument( selected.label, selected.id, position );
				}
				else
				{
					selectedPosition = -1;
					((SearchActivity)getActivity()).openDocument( null, -1, -1 );
					
				}
			}
		}
		else
		{
			selectedPosition = -1;
			((SearchActivity) getActivity()).openDocument( null, -1, -1);
		}
	}

	// -----------------------------------------------------------------------
	// getSelectedItem
	// -----------------------------------------------------------------------
	public final LabeledReminder getSelectedItem()
	{
		StateHolder	item = getSelectedEntry();

		if( item != null )
		{
			 ListItem cur = (ListItem) item.item;
			 if( cur != null )
				return new LabeledReminder( cur, item.path );
		}

		return null;
	}

	// -----------------------------------------------------------------------
	// getSelectedEntry
	//
	// Resolves the file path and ListItem for the currently checked list row.
	// -----------------------------------------------------------------------
	public final StateHolder getSelectedEntry()
	{
		if( resultsList == null )
			return null;
		
		int	position = resultsList.getCheckedItemPosition();
		if( position == -1 )
			return null;

		String curSection = null;
		ItemListAdapter itemAdapter = (ItemListAdapter) resultsList.getAdapter();
		
		if( itemAdapter == null )
			return null;
		
		ArrayList links =  cachedSections; 
		FileRecord section = findSectionAt( position, itemAdapter.itemIndices, links );
		curSection = ( section != null ) ? section.path : null;

		ListItem cur = (ListItem) itemAdapter.getItem( position );
		StateHolder item = new StateHolder( 8, false );
		
		item.path = curSection;
		item.item = cur;

		return( item );
	}

	// -----------------------------------------------------------------------
	// onCreateContextMenu
	// -----------------------------------------------------------------------
	@Override
	public final void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
	{
		super.onCreateContextMenu( menu, v, menuInfo );

		// Do not show the context menu when no database is loaded.
		if( AbstractPagerActivity.currentDb.handle == 0L )
			return;
		
		MenuInflater inflater = getActivity().getMenuInflater();

		if( v.getId() == R.id.results_list )
		{
			if( resultsList.getAdapter() == null )
				return;

			AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo) menuInfo;

			if( i.id != 0 )
			{
				selectedPosition = -1;

				resultsList.setItemChecked( i.position, true );
				selectItemAt( i.position, (int) i.id );
			}
			else
				return;
		}
		
		inflater.inflate( R.menu.item_context, menu );
	}
	
	// -----------------------------------------------------------------------
	// selectItemAt
	//
	// Programmatically selects the item at `position` and opens its note.
	// -----------------------------------------------------------------------
	public final void selectItemAt( int position, int id )
	{
		if( id == -1 )
			return;

		ItemListAdapter itemAdapter  = (ItemListAdapter) resultsList.getAdapter();
		ArrayList links = cachedSections;
		FileRecord section = findSectionAt( position, itemAdapter.itemIndices, links );
		String curSection = ( section != null ) ? section.path : null;
		ListItem cur = (ListItem) resultsList.getAdapter().getItem( position );
		int pageIndex = -1;
		
		if( cur != null && ( position != selectedPosition ) )
		{
			if( cur.type == -2 )
				pageIndex = ((TimedNote) cur).position;
			
			selectedPosition = position;
			resultsList.setItemChecked( selectedPosition, true );
			resultsList.setSelection ( selectedPosition );
			resultsList.invalidateViews();

			((SearchActivity)getActivity()).openDocument( curSection, cur.id, pageIndex );
		}
	}

	// -----------------------------------------------------------------------
	// applyAdapter
	//
	// Installs `newAdapter` into the ListView, updates the status text,
	// and returns the number of found entries (-1 without a list view).
	// -----------------------------------------------------------------------
	public final int applyAdapter( String query, ItemListAdapter newAdapter )
	{		
		int result = -1;
		
		if( resultsList != null )
		{
			int	results = 0;
			searchText = query;
			resultsList.setAdapter( newAdapter );
			
			if( (newAdapter == null) || (newAdapter.getCount() == 0) ||
				(newAdapter.itemIndices == null) )
				results = 0;
			else
				results = newAdapter.itemIndices.size() - newAdapter.rowCount;

			if( results > 0 )
			{
				int sortMode = newAdapter.sortMode;
				results -= sortMode;
				String	status = "";
				
				if( searchText.length() > 0 )
				{
					StringBuilder sb = new StringBuilder( sortMode > 0 ?
						getResources().getQuantityString( R.plurals.n_xxy, sortMode, sortMode, query ) : "" );
					sb.append( getResources().getQuantityString( R.plurals.nnn_in_xxxn, results, results, query ) );
					status = sb.toString();
				}
				else
				{
					StringBuilder sb = new StringBuilder( sortMode > 0 ?
						getResources().getQuantityString( R.plurals.n_xxy, sortMode, sortMode ) : "" );
					sb.append( getResources().getQuantityString( R.plurals.nnn_xxxn, results, results ) );
					status = sb.toString();
				}
				
				statusText.setText( status );
			}
			else
			{
				if( searchText.length() > 0 )
					statusText.setText( getString( R.string.no_results_found_for_xxx, query ) );
				else
					statusText.setText( getString( R.string.no_synchronisation_results_found ) );
			}
			
			result = results;
		}
		
		return result;
	}
	// -----------------------------------------------------------------------
	// runSearch
	//
	// Synchronous search executed on the UI thread.  Filters, sorts,
	// creates the adapter, and calls applyAdapter.  Returns the number of
	// found entries, or -1 when the list is not yet ready.
	// -----------------------------------------------------------------------
	public final int runSearch( String query, Group[] items )
	{
		ItemListAdapter adapter = null;
		ArrayList results = null;
		int	numFiles = -1;
		
		if( resultsList != null )
		{
			SearchActivity parent = (SearchActivity) getActivity();
			int minSortMode = parent.computePageNumber();
			
			SortState searchObj = new SortState();
			searchObj.documents = items;
			searchObj.query = query;
			searchObj.sortMode = minSortMode;
			searchObj.collator = collator;
			
			// Reuse the cached loaded items if available.
			searchObj.matches = cachedResults;
			searchObj.sections = cachedSections;

			// Load (or reuse cached) search results.
			results = loadSearchResults( searchObj, null );

			// Cache the loaded items for subsequent searches.
			cachedResults = searchObj.matches;
			cachedSections = searchObj.sections;
			if( results != null )
			{
				adapter = new ItemListAdapter( this, getActivity(), results,
					minSortMode, searchObj.scope,  searchObj.matchCount, items.length );
			}
		}

		numFiles = applyAdapter( query, adapter );
		return numFiles;
	}

	@Override
	public final int getPosition()
	{
		return savedPosition;
	}
}
