/*
 * Shows an array of ItemRecord entries as list rows. A sort mode sets their display order, and the
 * rows show icons, sizes and dates. setSortMode turns the chosen mode into one key object per
 * entry, sorts those keys and keeps the result in sortedIndices. getItem and getView then read
 * through that array, so a display position becomes an index into entries. getView also reads and
 * updates state on the owning FileBrowserFragment and reads static fields of DirAndFileActivity
 * and AbstractPagerActivity.
 */
package com.talnerel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import sorting.SortComparator;
import androidx.core.widget.CompoundButtonCompat;
import listeners.RowClickListener;
import app.base.AppUtils;

import java.util.Arrays;

public final class FileListAdapter
extends BaseAdapter
{
    public final LayoutInflater inflater;
    public final FileBrowserFragment settings;
    public final ItemRecord[] entries;
    /**
     * Eight density-independent pixels in real pixels, used as the raised height of the checked
     * row.
     */
    public final float paddingPx;
    public final int variant;

    public int sortMode;
    /**
     * Maps each display position to an index in entries; setSortMode rebuilds it on every change
     * of mode.
     */
    public int[] sortedIndices;

    public FileListAdapter(FileBrowserFragment owner, FragmentActivity activity, ItemRecord[] list, int variantId) {
        // Starting from -1 means the setSortMode(0) call below never hits the early return, so
        // sortedIndices is always filled before the first getItem.
        sortMode = -1;
        sortedIndices = null;
        settings = owner;
        inflater = LayoutInflater.from(activity);
        entries = list;
        paddingPx = 8.0f * activity.getResources().getDisplayMetrics().density;
        setSortMode(0);

        variant = variantId;
    }

    /**
     * Builds one key per entry and sorts the keys with a SortComparator. Each key carries its
     * original index in rank, so after sorting the ranks give the display order. Calling it with
     * the current mode does nothing.
     */
    public final void setSortMode(int mode) {
        if (sortMode == mode) {
            return;
        }

        sortMode = mode;
        sortedIndices = new int[entries.length];

        NameSortKey nk[] = null;
        FlaggedTimestamp td[] = null;
        SortableFlag fd[] = null;
        if (sortMode == 1) {
            nk = new NameSortKey[entries.length];
        }
        else if (sortMode == 0) {
            fd = new SortableFlag[entries.length];
        }
        else {
            td = new FlaggedTimestamp[entries.length];
        }

        for (int i = 0; i < entries.length; ++ i) {
            ItemRecord o = entries[i];
            // Set when the entry's kind has the fragment's dirFlag bit; every key type carries it.
            boolean flag = ((o.kind & settings.dirFlag) != 0);
            if (sortMode == 1) {
                NameSortKey nd = new NameSortKey();
                nd.name = o.label;
                nd.rank = i;
                nd.pinned = flag;
                nk[i] = nd;
            }
            else if (sortMode == 2) {
                FlaggedTimestamp td0 = new FlaggedTimestamp();
                // Mode 2 keys on o.flags, which getView also shows as a time in seconds.
                td0.timestamp = o.flags;
                td0.rank = i;
                td0.pinned = flag;
                td[i] = td0;
            }
            else
            if (sortMode == 0) {
                SortableFlag sf = new SortableFlag();
                sf.rank = i;
                sf.selected = flag;
                fd[i] = sf;
            }
        }
        /* Sort keys. */
        if (nk != null) {
            Arrays.sort(nk, new SortComparator(6));
        } else
        if (td != null) {
            Arrays.sort(td, new SortComparator(5));
        } else {
            Arrays.sort(fd, new SortComparator(4));
        }

        // Copies the sorted ranks out, so sortedIndices[0] is the entries index of the first row
        // shown.
        for (int i = 0; i < entries.length; ++ i) {
            if (nk != null) {
                sortedIndices[i] = nk[i].rank;
            }
            else
            if (td != null) {
                sortedIndices[i] = td[i].rank;
            } else {
                sortedIndices[i] = fd[i].rank;
            }
        }
    }

    @Override
    public final int getCount() {
        return ((entries != null)? entries.length: 0);
    }

    @Override
    public final Object getItem(int position) {
        if ((position < 0) || (position >= entries.length)) {
            return null;
        }
        else {
            // Position is a display position, so it goes through sortedIndices rather than
            // straight into entries.
            return entries[sortedIndices[position]];
        }
    }
    @Override
    public final long getItemId(int position) {
        // The id is just the display position, so it names a row slot rather than a particular
        // entry.
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final View getView(int pos, View cv, ViewGroup parent)
    {
        // selectAllState is settled on the first bind while it is still -1 and viewMode is 3. It
        // becomes 1 for page 0 when forward is set, or for page 1 when it is not, and 0 otherwise.
        if ((settings.selectAllState == -1) && (DirAndFileActivity.viewMode == 3)) {
            if ((DirAndFileActivity.forward && (settings.position == 0)) ||
                (!DirAndFileActivity.forward && (settings.position == 1))) {
                settings.selectAllState = 1;
            } else {
                settings.selectAllState = 0;
            }
        }

        View v;
        RowHolder holder;

        // A new row is inflated only when there is no view to recycle. Its child views are looked
        // up once and kept in a RowHolder stored as the view's tag.
        if (cv == null) {
            int layout_id = R.layout.file_item;

            v = inflater.inflate(layout_id, null);
            holder = new RowHolder();
            holder.iconA = v.findViewById(R.id.file_type_image);
            holder.iconB = v.findViewById(R.id.list_item_cover_image);
            holder.titleView = v.findViewById(R.id.item_title);
            holder.subtitleView = v.findViewById(R.id.item_subtitle);
            holder.extraView = v.findViewById(R.id.size_text);
            holder.container = v.findViewById(R.id.list_item_container);
            if (DirAndFileActivity.viewMode == 2) {
                holder.extraView.setVisibility(View.VISIBLE);
            }

            // The checkbox is only looked up and wired when the fragment has columns, so
            // holder.checkBox stays null otherwise and later code checks for that.
            if (settings.columnCount > 0) {
                holder.checkBox = v.findViewById(R.id.item_checkbox);
                holder.checkBox.setOnClickListener(new RowClickListener(this, holder, 1));
            }

            v.setTag(holder);
        }
        else {
            v = cv;
            holder = (RowHolder)cv.getTag();
        }

        ItemRecord o = ((ItemRecord)getItem(pos));
        // The row background is either black or white, picked by the app-wide setting.
        int color2 = (AbstractPagerActivity.isEvenSetting()? 0x000000: 0xFFFFFF);

        // Reset on every bind, because a recycled holder still has the position of its previous
        // row.
        holder.state = pos;

        float elevation = 0.0f;
        boolean checked = false;

        // Only the ListView's checked row is raised. For example, at density 2.0 paddingPx is 16,
        // so translationZ is 16 and elevation is 16 / 4 = 4.
        int checked_position = ((ListView) parent).getCheckedItemPosition();
        if (checked_position == pos) {
            checked = true;

            DirAndFileActivity pa = (DirAndFileActivity)settings.getActivity();
            boolean screen_layout = (pa.showTitle);

            if (screen_layout && (settings.activeColumn != -1)) {
                elevation = paddingPx;
            }
        }
        holder.iconB.setVisibility((checked? View.VISIBLE: View.GONE));
        holder.container.setElevation(elevation / 4.0f);
        holder.container.setTranslationZ(elevation);

        // A textColorRes of -1 means no explicit colour, so cachedCount is passed to
        // pickOverlayColor instead.
        int effective_color_id = ((settings.textColorRes == -1)?
                settings.cachedCount: settings.textColorRes);

        int color_fg = AppUtils.pickOverlayColor(color2, effective_color_id);
        TextView tv = holder.titleView;
        tv.setTextColor(color_fg);
        holder.subtitleView.setTextColor(color_fg);

        // Directory entries and entries without the fileFlag bit get an icon and empty size text.
        // Plain files hide the icon.
        if ((o.kind & settings.dirFlag) != 0) {
            int image_id = (AbstractPagerActivity.isEvenSetting()?
                    R.drawable.page_darker: R.drawable.page_t);
            holder.iconA.setImageDrawable(settings.getResources().getDrawable(image_id));
            holder.iconA.setVisibility(View.VISIBLE);
            holder.extraView.setText("");
        }
        else if ((o.kind & settings.fileFlag) == 0) {
            int image_id = (AbstractPagerActivity.isEvenSetting()?
                    R.drawable.question_gray: R.drawable.question_grey);
            holder.iconA.setImageDrawable(settings.getResources().getDrawable(image_id));
            holder.iconA.setVisibility(View.VISIBLE);
            holder.extraView.setText("");
        }
        else {
            holder.iconA.setVisibility(View.GONE);
        }

        // With the hiddenFlag bit set, extraFlags is shown as a count followed by the item word
        // when elevated. Otherwise it is shown as a size formatted in binary units.
        if ((o.kind & settings.hiddenFlag) != 0) {
            long size = o.extraFlags;
            String extra_text = (size + " " + settings.getString(R.string.item));
            if (!settings.elevated) {
                extra_text = AppUtils.formatSizeBinary(settings.getActivity(), size);
            }

            holder.extraView.setText(extra_text);

            if (holder.checkBox != null) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (settings.textColors != null) {
                    // The fragment's tint list is used as is when the text colour is its own
                    // colour or no colour is set. Otherwise a copy with the checked colour set to
                    // color_fg is used.
                    if ((color_fg == settings.textColorRes) || (settings.textColorRes == -1)) {
                        CompoundButtonCompat.setButtonTintList(holder.checkBox, settings.textColors);
                    } else {
                        CompoundButtonCompat.setButtonTintList(holder.checkBox, ItemListFragment.withCheckedColor(settings.textColors, color_fg));
                    }
                }
                // The checkbox is ticked only when the entry's level is 1.
                holder.checkBox.setChecked(((o.level == 1)? true: false));
            }
        }
        else {
            if (holder.checkBox != null) {
                holder.checkBox.setVisibility(View.GONE);
            }
        }

        String title = o.label;
        holder.titleView.setText(title);

        // Long.MIN_VALUE marks "no time". Other values are taken as seconds and scaled to
        // milliseconds for formatting.
        if (o.flags == Long.MIN_VALUE) {
            holder.subtitleView.setText("");
        }
        else {
            holder.subtitleView.setText(AppUtils.formatDateTime(settings.getActivity(), o.flags * 1000L));
        }

        // Forcing the alpha byte to FF makes the black or white background fully opaque.
        int background = 0xFF000000 | color2;
        v.setBackgroundColor(background);
        holder.container.setBackgroundColor(background);
        return v;
    }
}
