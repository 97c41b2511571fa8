/*
 * Shows one note page as a RecyclerView of cells, read from an in-memory database query that is
 * cached per page and database. onCreateView reads the layout variant and colour and text settings
 * and attaches any adapter already built. setupAdapter loads the cells, wraps them with a
 * SpanLayout in a new NoteListAdapter, and attaches it when the view exists. reloadAndRestore
 * captures the scroll position before that swap and reapplies it afterwards. Focus and scroll
 * positions are written into the note's slot, with one row subtracted in new-note mode; the width
 * helpers derive sizes from contentWidth and gutter.
 */
package com.talnerel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.talnerel.light.ComplexNoteActivityLight;
import app.base.AppUtils;


/**
 * Note page that shows the cells of a note in a {@link RecyclerView}.
 */
public class ComplexNoteFragment extends androidx.fragment.app.Fragment implements SelectionHost2 {
	// Top offset of the first visible row, captured by saveScrollOffset().
	public int scrollOffset = 0;

	// Adapter position of the row being edited; -1 falls back to the note's slot.
	public int focusPosition = -1;

	/**
	 * May be built by setupAdapter before the view exists; onCreateView attaches it then.
	 */
	public NoteListAdapter adapter;
	public RecyclerView recyclerView;

	// Page whose cells are loaded into the adapter.
	public int pageId = -1;

	/**
	 * Column count and per-column pixel width filled by getCellWidth(); 0 means not computed yet.
	 */
	public int cachedCellWidth = 0;
	public int cellSpan = 0;

	/**
	 * Pixel widths used by widthForSize and scaledWidth; setupAdapter also hands half the gutter
	 * to the adapter.
	 */
	public int gutter = 0;
	public int contentWidth = 0;

	/**
	 * -1 means the setting is unset; both are read in onCreateView.
	 */
	public int fillColor = -1;
	public int strokeColor = -1;

	// -1 = not read yet.
	public int fontStyle = -1;

	/**
	 * Stays -1 when unset, which leaves itemHeight unset too.
	 */
	public int textSize = -1;
	/**
	 * Both stay opaque white until onCreateView derives them.
	 */
	public int highlightColor = 0xFFFFFFFF;
	public int accentColor = 0xFFFFFFFF;
	public int itemHeight = -1;

	/**
	 * Picks a translucent colour from the page colours. An explicit fill wins
	 * over one derived from the stroke colour; with neither, -1 is returned.
	 */
	public static int resolveColor(int fillColor, int strokeColor) {
		int fill;
		// The stroke-derived tint is only computed when no fill is set.
		if(strokeColor != -1 && fillColor == -1) {
			int base = AppUtils.getContrastTint(strokeColor);
			// OR only sets bits: 0xB3 alpha for light colours and 0x8A for dark ones. For example,
			// 0x00202020 with luminance at most 0.5 becomes 0x8A202020. Alpha bits already in the
			// colour stay set.
			fill = base | (AppUtils.luminance(base) > 0.5 ? 0xB3000000 : 0x8A000000);
		} else {
			fill = -1;
		}
		if(fillColor != -1) {
			return fillColor | (AppUtils.luminance(fillColor) > 0.5 ? 0xB3000000 : 0x8A000000);
		}
		return fill;
	}

	public static CacheRecord2[] loadNotes(int pageId, int flags, AbstractDatabase database) {
		// Query key such as "7,0" for page 7 with no flags.
		String key = pageId + "," + flags;
		MemDatabase memDatabase = (MemDatabase) database;
		RSetCursor cursor = memDatabase.queryCursor(memDatabase.buildExecCommand(13, key));
		CacheRecord2[] notes = null;
		if(cursor != null) {
			// The array is sized from rset.fieldCount; it stays null when there is no cursor or
			// the count is 0.
			int count = cursor.rset.fieldCount;
			if(count > 0) {
				notes = new CacheRecord2[count];
				cursor.moveToFirst();
				int index = 0;
				while(!cursor.isAfterLast()) {
					int rowId = cursor.getInt(0);
					int kind = cursor.getInt(1);
					String text = cursor.getString(2);
					long time = cursor.readLong(3);
					// Columns 0 to 3 hold row id, kind, text and time, but the constructor takes
					// the time first.
					notes[index] = new CacheRecord2(time, rowId, text, kind);
					cursor.moveToNext();
					index++;
				}
			}
			cursor.close();
		}
		return notes;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		if(ComplexNoteActivityLight.gridChoice == -1) {
			// Read once with default 2 and kept in the activity's static field, so later fragments
			// reuse it.
			ComplexNoteActivityLight.gridChoice = SettingsStore.getIntFrom(32, 2, SettingsStore.settingsDb);
		}
		int variant = ComplexNoteActivityLight.gridChoice;
		// The layout resource depends on the stored layout variant.
		View view = (ViewGroup) inflater.inflate(variant == 1 ? 2131492898 : variant == 2 ? 2131492899 : 2131492900, group, false);
		recyclerView = (RecyclerView) view.findViewById(2131296992);
		recyclerView.setHasFixedSize(false);
		NoteLayoutManager layoutManager = new NoteLayoutManager(this, getContext());
		recyclerView.setLayoutManager(layoutManager);
		strokeColor = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
		fillColor = SettingsStore.getIntFrom(102, -1, SettingsStore.settingsDb);
		textSize = SettingsStore.getIntFrom(146, -1, SettingsStore.settingsDb);
		// accentColor keeps the translucent result; highlightColor prefers the raw fill.
		int resolved = accentColor = resolveColor(fillColor, strokeColor);
		highlightColor = fillColor != -1 ? fillColor : resolved;
		if(textSize != -1) {
			int density = (int) getResources().getDisplayMetrics().density;
			// Density is truncated to an int first, so textSize 14 at density 2.75 gives (14 + 2)
			// * 2 = 32.
			itemHeight = (textSize + 2) * density;
		}
		if(adapter != null) {
			recyclerView.setAdapter(adapter);
			recyclerView.setRecyclerListener(adapter);
		}
		return view;
	}

	public final int getCellWidth() {
		// Returns the column count. A nonzero fontChoice is used directly and splits the screen
		// width minus padding evenly, e.g. (1080 - 40) / 4 = 260 per column. Otherwise
		// MediaUtils.computeColumns returns the count and fills spans[0].
		if (cachedCellWidth == 0) {
			int[] spans = new int[1];
			ComplexNoteActivityLight ra = (ComplexNoteActivityLight) getActivity();
			int columns = ComplexNoteActivityLight.fontChoice;
			cachedCellWidth = columns;
			if (columns == 0) {
				cachedCellWidth = MediaUtils.computeColumns(ra, ra.getPaddingValue(), spans);
			} else {
				int reserved = ra.getPaddingValue();
				spans[0] = (ra.getResources().getDisplayMetrics().widthPixels - reserved) / columns;
			}
			cellSpan = spans[0];
		}
		return cachedCellWidth;
	}

	/** Returns the editor of the focused row, or null when it has none. */
	public final EditText getFocusedEditText() {
		int pos = focusPosition;
		if (pos < 0 && adapter != null) {
			// Falls back to the slot stored by getSelection or restoreScroll.
			pos = adapter.noteModel.slot;
		}
		// Null when no attached row has that position, including a negative one.
		RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pos);
		if (holder != null) {
			int t = holder.getItemViewType();
			if (t == 1) {
				return ((TextRowHolder) holder).editText;
			}
			if ((t == 19) || (t == 22)) {
				return ((ItemRowHolder) holder).editField;
			}
			if ((t == 3) || (t == 4) || (t == 5) || (t == 6)) {
				return ((ItemRowHolder) holder).editField;
			}
		}
		return null;
	}

	/** Returns the page's cells, reusing the last query unless a reload is forced. */
	public static CacheRecord2[] loadCachedNotes(int pageId, AbstractDatabase database, boolean forceReload) {
		CacheRecord2[] cached = null;
		if(forceReload == false) {
			CachedQuery last = DataUtils.defaults.lastRequest;
			// The match checks only page and database, not the sort and colour options, so
			// changing those needs forceReload.
			if(last != null && last.pageId == pageId && last.databaseId == database.handle) {
				cached = (CacheRecord2[]) last.result;
			}
		}
		if(cached == null) {
			// Sort option sets the top bit and colorChoice fills the low bits; sort on with colour
			// 3 gives 0x80000003.
			int flags = (ComplexNoteActivityLight.sortOrderOption != 0) ? Integer.MIN_VALUE : 0;
			flags |= ComplexNoteActivityLight.colorChoice;

			cached = loadNotes(pageId, flags, database);
			// A null result is cached too, but the null check above re-queries on the next call.
			CachedQuery entry = new CachedQuery(0);
			entry.databaseId = database.handle;
			entry.pageId = pageId;
			entry.result = cached;
			DataUtils.defaults.lastRequest = entry;
		}
		return(cached);
	}

	public final String buildSnapshotText() {
		// Serialized cell layout, or null when the layout has none.
		ValueSelector[] cellLayout = adapter.layout.segments;
		String saveLayout = cellLayout == null ? null : SpanLayout.toJson(cellLayout);
		NoteListAdapter a = adapter;
		String saveText = a.noteModel.text;
		CacheRecord2[] noteRows = a.cells;
		if(noteRows != null && noteRows.length > 0) {
			int first = noteRows[0].rowId;
		}

		return(saveLayout);
	}

	public final int computeCellOffset(ValueSelector cell) {
		if(cell.defaultValue > 1) {
			int factor = cell.valueFor(6);
			// Example: contentWidth 1000, size code 10 gives 250; factor 20 with defaultValue 3
			// gives 250 * 20 / (2 * 50) = 50. A defaultValue of 1 or less returns 0 and never
			// divides.
			return widthForSize(cell.valueFor(1)) * factor / ((cell.defaultValue - 1) * 50);
		}
		return 0;
	}

	public final int scaledWidth(int percent) {
		// Percent is out of 50: content 1000, gutter 40, percent 25 gives 960 * 25 / 50 = 480.
		return (contentWidth - gutter) * percent / 50;
	}

	/** Width for a size code; -1 and 12 mean half of the content width. */
	public final int widthForSize(int size) {
		if(size != -1) {
			switch(size) {
				case 8:
					// With contentWidth 960, codes 8 to 14 give 60, 120, 240, 320, 480, 640 and
					// 720; any other code gives the width minus the gutter.
					return contentWidth >> 4;
				case 9:
					return contentWidth >> 3;
				case 10:
					return contentWidth >> 2;
				case 11:
					return contentWidth / 3;
				case 12:
					break;
				case 13:
					return (contentWidth << 1) / 3;
				case 14:
					return contentWidth * 3 >> 2;
				default:
					return contentWidth - gutter;
			}
		}
		return contentWidth >> 1;
	}

	public final int getFontStyle() {
		if (fontStyle == -1) {
			// Read once with default 0 and cached.
			fontStyle = SettingsStore.getIntFrom(48, 0, SettingsStore.settingsDb);
		}
		return fontStyle;
	}

	@Override
	public final int getCurrentIndex() {
		return(accentColor);
	}

	@Override
	public final boolean isEnabled() {
		// True when either page colour setting is set.
		return((strokeColor != -1) || (fillColor != -1));
	}

	@Override
	public final int getMode() {
		return(textSize);
	}

	public final int getHighlightColorOpaque() {
		// Forces full alpha, so 0x8A202020 becomes 0xFF202020.
		return(highlightColor | 0xFF000000);
	}

	@Override
	public final int getState() {
		// Computes the column count on first use so cellSpan is filled.
		if(cellSpan == 0) {
			getCellWidth();
		}
		return(cellSpan);
	}

	/** Stores the focused row in the adapter's note and returns that note. */
	public final NoteItem getSelection() {
		if(adapter != null) {
			NoteItem model = adapter.noteModel;
			if(model != null) {
				int pos = focusPosition;
				if(pos < 0) {
					// Yields -1 when no row is laid out, which then becomes 0 below.
					pos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
				}
				if(pos < 0) {
					pos = 0;
				} else {
					SpanLayout layout = adapter.layout;
					// With a leading segment, the last content index moves one further.
					int lastContent = layout.hasLeadingSegment ? (layout.lastBreakIndex + 1) : layout.lastBreakIndex;
					// Move forward to the first selectable row.
					while(pos < lastContent && !SpanLayout.isAttachmentType(layout.getItem(pos).minValue)) {
						pos++;
					}
					if(pos > lastContent) {
						pos = lastContent;
					}
				}
				// Mirrors restoreScroll, which also subtracts one row in new-note mode.
				if(ComplexNoteActivityLight.isNewNoteMode() && pos > 0) {
					pos--;
				}
				model.slot = pos;
				// When the top flag bit is set, the title is replaced by the serialized cell
				// layout.
				if((model.chkFlags & 0x80000000) != 0) {
					model.title = buildSnapshotText();
				}
			}
			return(model);
		}
		return null;
	}

	public final boolean setSelectedPosition(int position, boolean toggle) {
		SpanLayout layout = adapter.layout;
		if(layout.hasLeadingSegment) {
			if(position == 0) {
				// The header row is not selectable.
				return(false);
			}
			// Adapter positions become layout indices, e.g. 3 becomes 2.
			position--;
		}
		return(layout.canInsert(position, toggle));
	}

	@Override
	public final void setRange(int selected, int deselected) {
		if(adapter != null) {
			if(selected < 0) {
				// A negative index rebuilds everything from the database instead of redrawing one
				// row.
				reloadAndRestore(adapter.noteModel);
				return;
			}
			if(deselected < 0) {
				adapter.notifyItemRangeChanged(selected, 1, null);
			} else {
				// The deselected index travels to the bind call as the payload.
				adapter.notifyItemRangeChanged(selected, 1, deselected);
			}
		}
	}

	public final void refreshSelection() {
		NoteListAdapter a = adapter;
		if(a != null) {
			// Rebinds every row with no payload.
			a.notifyItemRangeChanged(0, a.getItemCount(), null);
		}
	}

	public final void restoreScroll(int position, int offset) {
		// A negative position from an empty list is ignored.
		if(position >= 0) {
			LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();
			lm.scrollToPositionWithOffset(position, offset);
			NoteListAdapter a = adapter;
			// Only fills an unset slot; in new-note mode position 5 gives slot 4.
			if(a != null && a.noteModel != null && a.noteModel.slot < 0) {
				a.noteModel.slot = ComplexNoteActivityLight.isNewNoteMode() ? (position - 1) : position;
			}
		}
	}

	@Override
	public final int getItemCount() {
		return(itemHeight);
	}

	public final void saveScrollOffset() {
		LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();
		View top = lm.getChildAt(0);
		int offset = 0;
		if(top != null) {
			// Example: a top at -30 with padding 10 gives -40.
			offset = (top.getTop() - lm.getPaddingTop());
		}
		scrollOffset = offset;
	}

	public final void setupAdapter(NoteItem note, boolean isRefresh) {
		// Pending tasks are cancelled before the cells are reloaded.
		DataUtils.defaults.cancelTasks(-1, false, isRefresh);
		NoteListAdapter newAdapter = null;
		androidx.fragment.app.FragmentActivity hostActivity = getActivity();
		// Without a host activity the adapter becomes null and the list is detached.
		if(hostActivity != null) {
			CacheRecord2[] notes = loadCachedNotes(pageId, ((ComplexNoteActivityLight)hostActivity).database, isRefresh);
			int width = 0;
			// A gutter of 24 gives a view mode of 12.
			int half = (gutter / 2);

			newAdapter = new NoteListAdapter();
			newAdapter.columns = width;
			newAdapter.itemCount = -1;
			newAdapter.theme = this;
			newAdapter.noteModel = note;
			newAdapter.cells = notes;
			newAdapter.viewMode = half;

			int cells = (notes != null) ? notes.length : 0;
			int cellWidth = getCellWidth();

			if(note.title != null) {
				// note and note.text must be non-null here.
				int textLen = note.text.length();
				newAdapter.layout = new SpanLayout(textLen, cells, cellWidth, note.title);
			} else {
				int textLen = note.text.length();
				newAdapter.layout = new SpanLayout(textLen, cells, cellWidth, null);
			}
			newAdapter.layout.hasLeadingSegment = ComplexNoteActivityLight.isNewNoteMode();
			// Twelve columns make up the full row when five or more cells share it.
			int split = (12 / cellWidth);
			int physical = 2;

			// Examples: 3 columns give 2 * 3 = 6; 5 give 12 / 5 = 2, so 10; 7 give 1, so 7; 13
			// give 0, raised to 1, so 13; 1 column gives 2.
			if(cellWidth != 1 && cellWidth >= 5) {
				physical = split;
			}
			if(physical < 1) {
				physical = 1;
			}
			physical *= cellWidth;

			newAdapter.columns = (physical);
		}
		adapter = newAdapter;
		if(recyclerView != null) {
			recyclerView.setAdapter(adapter);
			recyclerView.setRecyclerListener(adapter);
		}
	}

	/** Rebuilds the adapter from the database and keeps the current scroll position. */
	public final void reloadAndRestore(NoteItem note) {
		// Needs the view from onCreateView; the position and offset are captured first because the
		// new adapter replaces every row.
		LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();

		int firstVisiblePosition = lm.findFirstVisibleItemPosition();
		View top = lm.getChildAt((0));
		int offset = 0;
		if(top != null) {
			offset = (top.getTop() - lm.getPaddingTop());
		}

		setupAdapter(note, true);
		restoreScroll(firstVisiblePosition, offset);
	}
}
