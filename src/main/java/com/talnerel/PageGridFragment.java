/*
 * Shows one page of cached notes in a RecyclerView, using a one-span horizontal GridLayoutManager
 * (orientation 0 is horizontal). onCreateView loads the adapter for pageIndex through loadPages
 * and reads settings 101, 102 and 146 from SettingsStore.settingsDb. From these it derives the
 * toolbar text colour and item spacing, and then it scrolls to the first session item if that item
 * is on this page. The SelectionHost2 methods expose those derived values to the adapter and its
 * callers. setRange reloads or re-binds items. pageCount is fixed by the first load that returns
 * items.
 */
package com.talnerel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.light.ComplexNoteActivityLight;

public class PageGridFragment extends Fragment implements SelectionHost2 {
    public NoteGridAdapter adapter;
    public RecyclerView recyclerView;
    public int pageIndex;
    public int textColor;
    public int accentAttr;
    public int spacingAttr;
    public int itemSpacing;
    public int backgroundAttr;
    public int pageOffset;
    public int pageCount;
    public int columnCount;

    /**
     * -1 marks each setting-derived value as unset; 0 marks the counts as not yet known.
     */
    public PageGridFragment() {
        this.pageIndex = -1;
        this.textColor = -1;
        this.accentAttr = -1;
        this.spacingAttr = -1;
        this.itemSpacing = -1;
        this.backgroundAttr = -1;
        this.pageOffset = 0;
        this.pageCount = 0;
        this.columnCount = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreate(savedInstanceState);
        View rootView = (ViewGroup) inflater.inflate(R.layout.page_grid, container, false);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.pageGridView);
        this.recyclerView.setHasFixedSize(false);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1, 0, false);
        this.recyclerView.setLayoutManager(layoutManager);
        // With the default pageIndex of -1, no adapter is attached and the session search below is
        // skipped.
        if (this.pageIndex != -1) {
            this.adapter = loadPages(this.pageIndex, false);
            this.recyclerView.setAdapter(this.adapter);
        }
        this.backgroundAttr = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
        this.accentAttr = SettingsStore.getIntFrom(102, -1, SettingsStore.settingsDb);
        this.spacingAttr = SettingsStore.getIntFrom(146, -1, SettingsStore.settingsDb);
        this.textColor = ComplexNoteFragment.resolveColor(this.accentAttr, this.backgroundAttr);
        if (this.spacingAttr != -1) {
            // Density is truncated before scaling: a spacing setting of 4 at density 2.75 gives (4
            // + 2) * 2 = 12.
            int density = (int) getResources().getDisplayMetrics().density;
            this.itemSpacing = (this.spacingAttr + 2) * density;
        }
        // The toolbar is recoloured only when at least one colour setting is present.
        if (isEnabled()) {
            ((TextView) rootView.findViewById(R.id.gridActionToolbar)).setTextColor(this.textColor);
        }
        int autoOpen = ComplexNoteActivityLight.editMode;
        int[] ids = DataUtils.defaults.getSessionIds();
        int itemIndex = -1;
        // Scroll to the position of the first session item, if it is on this page
        if (ids != null && ids.length > 0 && this.adapter != null) {
            // Searches only this page's window of the adapter's items. The index is made relative
            // to the window, so offset 20 with a match at 23 gives 3.
            int i = this.adapter.offset;
            int limit = this.adapter.offset + this.adapter.count;
            while (true) {
                if (i >= limit) {
                    break;
                } else if (this.adapter.items[i].rowId == ids[0]) {
                    itemIndex = i - this.adapter.offset;
                    break;
                } else {
                    i++;
                }
            }
            if (itemIndex != -1) {
                // Records the on-page position of the session item in the shared defaults.
                DataUtils.defaults.sessionLast = itemIndex;
                if (this.recyclerView != null) {
                    this.recyclerView.scrollToPosition(itemIndex);
                }
            }
        }
        return rootView;
    }

    public final NoteGridAdapter loadPages(int start, boolean refresh) {
        FragmentActivity host = getActivity();
        if (host != null) {
            // The host must be a ComplexNoteActivityLight, because its database is read directly.
            CacheRecord2[] pageItems = ComplexNoteFragment.loadCachedNotes(start, ((ComplexNoteActivityLight) host).database, refresh);
            // pageCount is taken only from the first load that returns items; later refreshes keep
            // that count.
            if (pageItems != null && this.pageCount == 0) {
                this.pageCount = pageItems.length;
            }
            return new NoteGridAdapter(this, -1, pageItems, this.pageOffset, this.pageCount);
        }
        return null;
    }

    @Override
    public final int getItemCount() {
        // Reports the pixel spacing, or -1 when setting 146 is absent.
        return this.itemSpacing;
    }

    @Override
    public final void setRange(int min, int max) {
        // Two negative bounds reload the data with refresh and replace the adapter. A max of -1
        // re-binds every item. Any other max re-binds that single position, and min is ignored.
        if (min < 0 && max < 0) {
            this.adapter = loadPages(this.pageIndex, true);
            this.recyclerView.setAdapter(this.adapter);
        } else if (max == -1) {
            NoteGridAdapter gridAdapter = this.adapter;
            int count = gridAdapter.count;
            gridAdapter.notifyItemRangeChanged(0, count);
        } else {
            this.adapter.notifyItemChanged(max);
        }
    }

    @Override
    public final int getState() {
        // Computed once through the one-element out array; a computed 0 is recomputed on the next
        // call.
        if (this.columnCount == 0) {
            int[] numColsHolder = new int[1];
            ComplexNoteActivityLight activity = (ComplexNoteActivityLight) getActivity();
            MediaUtils.computeColumns(activity, activity.getPaddingValue(), numColsHolder);
            this.columnCount = numColsHolder[0];
        }
        return this.columnCount;
    }

    @Override
    public final boolean isEnabled() {
        // True when at least one of the background and accent settings was present.
        return (this.backgroundAttr == -1 && this.accentAttr == -1) ? false : true;
    }

    @Override
    public final int getCurrentIndex() {
        return this.textColor;
    }

    @Override
    public final int getMode() {
        return this.spacingAttr;
    }
}
