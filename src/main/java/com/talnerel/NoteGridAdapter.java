/*
 * RecyclerView adapter that shows count records from a shared CacheRecord2 array, starting at a
 * fixed offset. Every position reports view type 1. onCreateViewHolder inflates a cell, sizes it
 * from the host fragment, wires its views into a NoteCellHolder and registers the holder as the
 * cell's click listeners. onBindViewHolder passes each record to the holder's bind. onViewRecycled
 * clears the thumbnail and can free large bitmaps.
 */
package com.talnerel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public final class NoteGridAdapter extends RecyclerView.Adapter {
    /**
     * Index in items of the record shown at adapter position 0.
     */
    public final int offset;
    public final CacheRecord2[] items;
    /**
     * Number of positions exposed. It is not checked against items.length minus offset.
     */
    public final int count;
    public final boolean labelsEnabled;
    public final int viewMode;
    public final Fragment fragment;

    @Override
    public final int getItemCount() {
        return this.count;
    }

    @Override
    public final int getItemViewType(int position) {
        return 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NoteCellHolder holder = (NoteCellHolder) viewHolder;
        CacheRecord2[] records = this.items;
        // Example: with offset 10, position 3 reads items[13].
        int index = this.offset + position;
        CacheRecord2 rec = records[index];
        // A null slot skips bind, so the holder keeps whatever it showed before.
        if (rec != null) {
            holder.bind(this.viewMode, position, rec);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NoteCellHolder holder = null;
        // getItemViewType returns 1 for every position, so this branch is always taken.
        if (viewType == 1) {
            Context ctx = parent.getContext();
            View view = LayoutInflater.from(ctx).inflate(2131492902, parent, false);
            // getState on the host gives the cell width. It is written to the layout params and
            // copied to the holder as its thumbnail width.
            int cellWidth = ((SelectionHost2) fragment).getState();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = cellWidth;
            view.setLayoutParams(lp);
            holder = new NoteCellHolder(view);
            holder.labelsEnabled = this.labelsEnabled;
            LinearLayout contentLayout = (LinearLayout) view.findViewById(2131296627);
            holder.contentLayout = contentLayout;

            LinearLayout overlayLayout = (LinearLayout) view.findViewById(2131296669);
            holder.overlayLayout = overlayLayout;

            ImageView mainImage = (ImageView) view.findViewById(2131296663);
            holder.mainImage = mainImage;

            ImageView badgeImage = (ImageView) view.findViewById(2131296667);
            holder.badgeImage = badgeImage;

            holder.cellWidth = cellWidth;
            int pad = contentLayout.getPaddingLeft();
            // The holder subtracts this left-plus-right padding from the thumbnail width when the
            // activity enables padding.
            holder.paddingHorizontal = contentLayout.getPaddingRight() + pad;

            TextView statusText = (TextView) view.findViewById(2131296668);
            holder.labelView = statusText;

            view.setOnClickListener(holder);
            view.setOnLongClickListener(holder);
            holder.fragment = fragment;
            // Unit 1 is density-independent pixels. -1 from getMode keeps the layout's text size.
            int mode = ((SelectionHost2) fragment).getMode();
            if (mode != -1) {
                statusText.setTextSize(1, (float) mode);
            }

            // The status text colour is overridden only when the host reports isEnabled.
            if (((SelectionHost2) fragment).isEnabled()) {
                int color = ((SelectionHost2) fragment).getCurrentIndex();
                statusText.setTextColor(color);
            }
        }
        return holder;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // An exact class match, so a subclass of NoteCellHolder would skip this cleanup.
        if (holder.getClass().equals(NoteCellHolder.class)) {
            ImageView thumbImage = ((NoteCellHolder) holder).mainImage;
            Drawable drawable = thumbImage.getDrawable();
            if (drawable != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    boolean shouldRecycle = false;
                    // Example: a 600x600 ARGB_8888 bitmap takes 1,440,000 bytes, above the 1048576
                    // limit.
                    int bytes = bitmap.getAllocationByteCount();
                    boolean logEnabled = BitmapCacheEntry.logEnabled;
                    // A bitmap is recycled only when logging is enabled and it is over the limit.
                    // That case also sets trimEnabled.
                    if (logEnabled) {
                        if (bytes > 1048576) {
                            shouldRecycle = true;
                        }
                        if (shouldRecycle) {
                            BitmapCacheEntry.trimEnabled = true;
                        }
                    }
                    if (shouldRecycle) {
                        bitmap.recycle();
                    }
                    // The image is cleared whether or not the bitmap was recycled, so the reused
                    // cell does not show an old thumbnail.
                    thumbImage.setImageBitmap((Bitmap) null);
                }
            }
        }
    }

    public NoteGridAdapter(SelectionHost2 fragment, int viewMode, CacheRecord2[] items, int offset, int count) {
        this.fragment = (Fragment) fragment;
        this.viewMode = viewMode;
        this.items = items;
        this.offset = offset;
        this.count = count;
        // Setting 143, defaulting to 0. Any non-zero value makes cells show raw timestamp numbers
        // in their label.
        int intFrom = SettingsStore.getIntFrom(143, 0, SettingsStore.settingsDb);
        this.labelsEnabled = intFrom != 0;
    }
}
