package com.talnerel;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.light.ComplexNoteActivityLight;

import app.base.AppUtils;

import java.util.List;

/**
 * The rows of a note in the span editor (ComplexNoteFragment): one row per SpanLayout item, its
 * view type being the item's type. 1 is a text block (TextRowHolder), 2 the grid of the
 * attachments no segment shows (ItemViewHolder), 8 the head row, and the other types are text
 * with images (ItemRowHolder / IconRowHolder; 4 and 5 put the text beside the image).
 */
public final class NoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerView.RecyclerListener {

    public NoteItem noteModel;
    public CacheRecord2[] cells;
    public SpanLayout layout;
    public ComplexNoteFragment theme;
    // grid span count of the attachment rows
    public int columns;
    // cached row count; -1 = count again
    public int itemCount;
    // spacing handed to image rows and to the attachment grid
    public int viewMode;

    /** Shows a note's head row; it has nothing to bind. */
    static final class HeadHolder extends RecyclerView.ViewHolder {
        HeadHolder(View view) {
            super(view);
        }
    }

    /**
     * Writes an edited block back into the note: the block's range of note.text is replaced by
     * text, the block takes the new length and the blocks after it move by the difference. The
     * note is marked changed (chkFlags 0x80000000) unless the text is the same.
     */
    public static void replaceText(SpanLayout layout, ListItem note, int position, ValueSelector segment, String text) {
        String old = note.text;
        int start = segment.selected;
        if (start > old.length()) {
            start = old.length();
        }
        int end = start + segment.maxValue;
        if (end > old.length()) {
            end = old.length();
        }
        if (old.substring(start, end).equals(text)) {
            return;
        }
        int delta = text.length() - (end - start);
        note.text = old.substring(0, start) + text + old.substring(end);
        segment.maxValue = text.length();
        if (segment != layout.firstSegment) {
            layout.firstSegment.maxValue += delta;
        }
        ValueSelector[] segments = layout.segments;
        if (segments != null) {
            int index = layout.hasLeadingSegment ? position - 1 : position;
            for (int i = index + 1; index >= 0 && i < segments.length; i++) {
                segments[i].selected += delta;
            }
        }
        note.chkFlags |= 0x80000000;
    }

    /**
     * The label drawn on an attachment's stand-in picture: the load error kept in the low byte of
     * hits, else the file size (timestamp holds the size), else none.
     */
    public static String getStateLabel(Context context, int flags, int hits, long size) {
        int error = hits & 0xff;
        if (error != 0) {
            return "-" + error;
        }
        if (size > 0) {
            return AppUtils.formatSizeDecimal(context, size);
        }
        return null;
    }

    public final ValueSelector getSegment(int position) {
        return layout.getItem(position);
    }

    @Override
    public final int getItemCount() {
        if (layout == null) {
            return 0;
        }
        if (itemCount == -1) {
            itemCount = layout.getItemCount();
        }
        return itemCount;
    }

    @Override
    public final int getItemViewType(int position) {
        return layout.getItem(position).minValue;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 8) {
            return new HeadHolder(inflater.inflate(R.layout.note_row_head, parent, false));
        }
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.note_row_grid, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            holder.empty_image = (ImageView) view.findViewById(R.id.note_empty_image);
            holder.empty_text = (android.widget.TextView) view.findViewById(R.id.note_empty_text);
            holder.rec_view = (RecyclerView) view.findViewById(R.id.recycler);
            GridLayoutManager grid = new GridLayoutManager(parent.getContext(), columns > 0 ? columns : 1);
            // A cell is one of the fragment's getCellWidth() columns wide (getState() px), so it
            // spans columns / getCellWidth() grid columns: 8 grid columns at 4 a row span 2 each.
            final int span = columns > 0 ? Math.max(1, columns / theme.getCellWidth()) : 1;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return span;
                }
            });
            holder.rec_view.setLayoutManager(grid);
            return holder;
        }
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.note_row_text, parent, false);
            TextRowHolder holder = new TextRowHolder(view);
            holder.focusState = theme;
            holder.selectionTarget = (AppCompatTextView) view.findViewById(R.id.universal_item);
            holder.editText = (android.widget.EditText) view.findViewById(R.id.widths);
            holder.selectionHelper = new SearchTextWatcher();
            holder.editText.addTextChangedListener(holder.selectionHelper);
            holder.editText.setOnFocusChangeListener(holder);
            if (theme.textSize != -1) {
                holder.selectionTarget.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.textSize);
                holder.editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theme.textSize);
            }
            if (theme.isEnabled()) {
                holder.selectionTarget.setTextColor(theme.accentColor);
                holder.editText.setTextColor(theme.getHighlightColorOpaque());
            }
            return holder;
        }
        View view = inflater.inflate(viewType == 4 || viewType == 5 ? R.layout.note_row_image_side
                : R.layout.note_row_image, parent, false);
        return new IconRowHolder(view, theme, viewMode);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, null);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        ValueSelector segment = layout.getItem(position);
        if (holder instanceof ItemRowHolder) {
            ((ItemRowHolder) holder).bind(position, segment, noteModel, cells, layout, payloads);
        } else if (holder instanceof TextRowHolder) {
            bindTextRow((TextRowHolder) holder, position, segment);
        } else if (holder instanceof ItemViewHolder) {
            int shown = layout.attObjTotal;
            int count = cells == null ? 0 : cells.length - shown;
            NoteGridAdapter grid = payloads != null && payloads.size() > 0 ? null
                    : new NoteGridAdapter(theme, viewMode, cells, shown, count);
            ((ItemViewHolder) holder).bindItems(count > 0, grid, payloads);
        }
    }

    /** Shows the block's part of the note text: the edit field in edit modes, else the text view. */
    public final void bindTextRow(TextRowHolder holder, int position, ValueSelector segment) {
        String text = noteModel.text;
        int start = segment.selected > text.length() ? text.length() : segment.selected;
        int end = start + segment.maxValue > text.length() ? text.length() : start + segment.maxValue;
        String content = text.substring(start, end);
        holder.textSource = segment;
        holder.anchor = position;
        if (ComplexNoteActivityLight.isEditableMode()) {
            holder.selectionTarget.setVisibility(View.GONE);
            holder.editText.setVisibility(View.VISIBLE);
            SearchTextWatcher watcher = holder.selectionHelper;
            watcher.entry = noteModel;
            watcher.helper = segment;
            watcher.position = position;
            watcher.listener = layout;
            holder.editText.setText(content);
        } else {
            holder.editText.setVisibility(View.GONE);
            holder.selectionTarget.setVisibility(View.VISIBLE);
            holder.selectionTarget.setText(content);
        }
    }

    @Override
    public final void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Image rows let go of their thumbnails, so the cache may trim them.
        if (holder instanceof ItemRowHolder) {
            ItemRowHolder row = (ItemRowHolder) holder;
            for (int i = 0; i < 4; i++) {
                ImageView image = row.getImageView(i);
                if (image != null) {
                    image.setImageBitmap(null);
                }
            }
        }
    }
}
