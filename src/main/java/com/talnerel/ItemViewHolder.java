/*
 * Holds a RecyclerView and its empty-state views for one page. bindItems either installs a new
 * adapter or, for partial updates, forwards each payload to the current adapter as an item
 * position to refresh.
 */
package com.talnerel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView empty_image;
    public TextView empty_text;
    public RecyclerView rec_view;

    public ItemViewHolder(View v) {
        super(v);
    }

    public final void bindItems(boolean has_data, NoteGridAdapter adapter, List payloads) {
        RecyclerView rc = this.rec_view;
        // A non-null adapter wins over payloads. The empty text and image both follow has_data,
        // and invalidate forces a redraw.
        if (adapter != null) {
            int vis = has_data ? View.VISIBLE : View.GONE;
            empty_text.setVisibility(vis);
            int vis2 = has_data ? View.VISIBLE : View.GONE;
            this.empty_image.setVisibility(vis2);
            rc.setAdapter(adapter);
            rc.invalidate();
        } else if (payloads != null) {
            NoteGridAdapter gda = (NoteGridAdapter) rc.getAdapter();
            for (int i = 0; i < payloads.size(); ++i) {
                int jumps = ((Integer) payloads.get(i)).intValue();
                gda.notifyItemChanged(jumps);
            }
        }
    }

}
