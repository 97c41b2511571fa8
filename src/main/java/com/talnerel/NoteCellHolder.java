/*
 * Holds the views of one grid cell and renders a CacheRecord2 into them. bind chooses between a
 * size/marker overlay, a badge, padding, selection state and a thumbnail. The thumbnail comes
 * either from an icon or from a cached decoded image, and bind can queue a background load when
 * neither is ready. Clicks and long clicks go through the host activity's modeConfig and the
 * shared session-id list in DataUtils.defaults, then call bind again so the cell redraws its new
 * state. Every view field is filled in by NoteGridAdapter after construction, and the host
 * fragment must be a SelectionHost2 attached to a ComplexNoteActivityLight.
 */
package com.talnerel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.light.ComplexNoteActivityLight;
import app.base.AppUtils;

public final class NoteCellHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Cell width in pixels, taken from the host's getState when the holder is created. bind uses
     * it as the starting thumbnail size.
     */
    public int cellWidth;
    /**
     * Copied from the adapter, where it comes from setting 143. When true, the overlay label shows
     * the raw timestamp number instead of a formatted size.
     */
    public boolean labelsEnabled;
    /**
     * Host fragment. It is cast to SelectionHost2 for sizes and ranges, and its activity is cast
     * to ComplexNoteActivityLight.
     */
    public Fragment fragment;
    /**
     * Sum of contentLayout's left and right padding at creation time. bind subtracts it from the
     * thumbnail width and gives half to each side.
     */
    public int paddingHorizontal;
    public ImageView badgeImage;
    public ImageView mainImage;
    /**
     * Record currently shown. It is replaced at the start of every bind, and the click handlers
     * read its rowId.
     */
    public CacheRecord2 item;
    public TextView labelView;
    public LinearLayout contentLayout;
    public LinearLayout overlayLayout;

    @Override
    public final void onClick(View v) {
        Fragment host = this.fragment;
        ComplexNoteActivityLight activity = (ComplexNoteActivityLight) host.getActivity();
        // A detached fragment has no activity, in which case the click is ignored.
        if (activity != null) {
            NoteSelectionModeCallback config = activity.modeConfig;
            if (config == null) {
                // Outside selection mode a click opens the record instead of selecting it.
                ComplexNoteActivityLight.openAttachment(activity, this.item, activity.database);
            } else {
                int mode = config.selectMode;
                // Only select modes 1 and 2 toggle selection. Other modes do nothing and skip the
                // rebind below.
                if (mode == 1 || mode == 2) {
                    // Activated means already selected. config.deselect removes the id, and a result of
                    // zero or less ends the action mode.
                    if (v.isActivated()) {
                        if (config.deselect(this.item.rowId) <= 0) {
                            activity.endActionMode();
                        }
                    } else {
                        ComplexNoteActivityLight activityLight = config.activity;
                        if (mode == 2) {
                            int position = this.getAdapterPosition();
                            int rowId = this.item.rowId;
                            // Mode 2 stores this adapter position in config.row before the session
                            // list changes.
                            config.row = position;
                            BitmapTaskQueue queue = DataUtils.defaults;
                            // Captured before sessionLast is reset to -1, so setRange receives the
                            // value from before this click.
                            int last = queue.sessionLast;
                            // keeps at most four entries in the session list
                            if (queue.addSessionId(rowId) > 4) {
                                queue.sessionIds.remove(0);
                            }
                            queue.sessionLast = -1;
                            // The title shows the list size after any trimming. For example, a
                            // fifth id makes the size 5, the oldest is removed, and the title
                            // reads 4.
                            String title = Integer.toString(queue.sessionIds.size());
                            activityLight.updateActionTitle(title, mode == 0);
                            ((SelectionHost2) host).setRange(0, last);
                        } else {
                            int rowId = this.item.rowId;
                            // In mode 1 the title is whatever count addSessionId returns, with no
                            // trimming of the list.
                            String title = Integer.toString(DataUtils.defaults.addSessionId(rowId));
                            activityLight.updateActionTitle(title, false);
                        }
                    }
                    // Rebinding with -1 for view type and position makes the cell redraw its
                    // activated state and corner mark. The -1 values are also what reaches
                    // enqueueRequest if a load gets queued.
                    this.bind(-1, -1, this.item);
                }
            }
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        Fragment host = this.fragment;
        ComplexNoteActivityLight activity = (ComplexNoteActivityLight) host.getActivity();
        if (activity != null) {
            // Returning false while selection mode is active leaves the long press unconsumed.
            if (activity.modeConfig != null) {
                return false;
            }
            // In reminder mode the long press does nothing but is still reported as handled.
            if (!ComplexNoteActivityLight.isReminderMode()) {
                int rowId = this.item.rowId;
                // setupList starts selection on this row. The rebind then picks up the new
                // modeConfig and draws the mark.
                activity.setupList(rowId, -1);
                this.bind(-1, -1, this.item);
            }
        }
        // Also returns true when the activity is null.
        return true;
    }

    public final void bind(int viewType, int position, CacheRecord2 record) {
        Fragment host = this.fragment;
        ComplexNoteActivityLight activity = (ComplexNoteActivityLight) host.getActivity();
        // Stored first because everything below reads this.item rather than the parameter.
        this.item = record;
        int sortOption = ComplexNoteActivityLight.sortOrderOption;
        View overlay = this.overlayLayout;
        // The overlay is shown only for sort option 1 with fontChoice at most 6. Otherwise it is
        // hidden, so reused cells do not keep a stale label.
        if (sortOption == 1 && ComplexNoteActivityLight.fontChoice <= 6) {
            ImageView badgeImg = this.badgeImage;
            if (activity != null) {
                int id = record.rowId;
                ComplexNoteFragment noteFragment = activity.noteFragment;
                // The badge shows only when the activity has a note fragment and the settings hold
                // a default rule for this page and row.
                if (noteFragment == null ? false : SettingsStore.containsDefaultRule(activity.dbName, noteFragment.pageId, id)) {
                    int size = ((SelectionHost2) host).getItemCount();
                    // -1 from getItemCount means the layout's own badge size is kept.
                    if (size != -1) {
                        ViewGroup.LayoutParams params = badgeImg.getLayoutParams();
                        params.width = size;
                        params.height = size;
                        badgeImg.setLayoutParams(params);
                    }
                    badgeImg.setVisibility(View.VISIBLE);
                } else {
                    badgeImg.setVisibility(View.GONE);
                }
            } else {
                badgeImg.setVisibility(View.GONE);
            }
            if (overlay.getVisibility() != View.VISIBLE) {
                overlay.setVisibility(View.VISIBLE);
            }
            StringBuilder builder = new StringBuilder();
            CacheRecord2 rec = this.item;
            // The prefix gets the "Ex:" marker when flag bit 0x40000 is set or the timestamp
            // exceeds 33554432. The key and a trailing space follow.
            String prefix = format.SqlFormatter.concat(
                    builder.append((rec.flags & 0x40000) == 0 && rec.timestamp <= 33554432L ? "" : "Ex:"),
                    this.item.key,
                    " "
            );
            boolean showRawSize = this.labelsEnabled;
            TextView label = this.labelView;
            // The same prefix is followed either by the timestamp as a plain number or by
            // AppUtils.formatSizeDecimal's rendering of it.
            label.setText(showRawSize ? format.SqlFormatter.startWith(prefix).append(this.item.timestamp).toString()
                    : format.SqlFormatter.startWith(prefix)
                            .append(AppUtils.formatSizeDecimal(label.getContext(), this.item.timestamp))
                            .toString());
        } else if (overlay.getVisibility() != View.GONE) {
            overlay.setVisibility(View.GONE);
        }

        // Example: with a cellWidth of 200 and padding of 8 on each side, totalPadding is 16,
        // thumbWidth becomes 184 and every side gets 8.
        int thumbWidth = this.cellWidth;
        View root = this.itemView;
        NoteSelectionModeCallback config;
        if (activity != null) {
            int cellPadding;
            if (activity.isPaddingEnabled()) {
                int totalPadding = this.paddingHorizontal;
                thumbWidth -= totalPadding;
                cellPadding = totalPadding / 2;
            } else {
                cellPadding = 0;
            }
            // Padding is applied even when disabled, as 0, so a reused cell drops padding from an
            // earlier bind.
            this.contentLayout.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
            // From here config stays non-null only when the activity exists and selectMode is 1 or
            // 2. Later code uses a non-null config to mean "draw the selection corner mark".
            config = activity.modeConfig;
            if (config != null) {
                int actionType = config.selectMode;
                if (actionType == 1 || actionType == 2) {
                    int rowId = this.item.rowId;
                    boolean selected = DataUtils.defaults.hasSessionId(rowId);
                    // Activated and selected both mirror whether the row id is in the shared
                    // session list. The mark code below reads isActivated.
                    root.setActivated(selected);
                    root.setSelected(selected);
                } else {
                    config = null;
                }
            } else {
                config = null;
            }
        } else {
            config = null;
        }
        // Records with neither the centre-vertical nor the fill-vertical gravity flag always get a
        // plain icon thumbnail. The rest try the decoded-image cache and fall back to an icon with
        // a state label.
        boolean centerVertical = MediaUtils.isGravityCenterVertical(this.item.flags);
        ImageView imageView = this.mainImage;
        // Fraction of the reference side used for the corner mark when the cell is not selected. A
        // selected cell uses 0.4 instead.
        float markScale = 0.2F;
        if (!centerVertical && !MediaUtils.isGravityFillVertical(this.item.flags)) {
            int iconId = MediaUtils.getIconResource(this.item.flags);
            // Icon plus file extension, with no state label, drawn at the square thumbnail size.
            Bitmap result = MediaUtils.drawThumbnail(thumbWidth, thumbWidth,
                    BitmapFactory.decodeResource(imageView.getResources(), iconId),
                    MediaUtils.getExtensionOrEmpty(this.item.key), null);
            if (config != null) {
                // draws the selection corner mark, with a check when the cell is selected
                Bitmap selectionIndicator;
                if (root.isActivated()) {
                    // The check bitmap is loaded only for selected cells. Its null or non-null
                    // state decides the mark size, the inset and whether a check is drawn.
                    selectionIndicator = BitmapFactory.decodeResource(imageView.getResources(), 2131230843);
                } else {
                    selectionIndicator = null;
                }
                boolean isLandscape = ComplexNoteActivityLight.isLandscapeMode();
                int width = result.getWidth();
                int height = result.getHeight();
                // Outside landscape the shorter side is used; in landscape, the longer one.
                // Example: a 300x200 result in portrait gives 200 times 0.2 = 40, or 80 when
                // selected. In landscape it gives 300 times 0.2 = 60.
                int indicatorSize = (int) (((isLandscape ? width <= height : width > height) ? height : width)
                        * (selectionIndicator != null ? 0.4F : markScale));
                Rect indicatorBounds = new Rect(0, 0, indicatorSize, indicatorSize);
                boolean keepShape = ComplexNoteActivityLight.isLandscapeMode();
                int workingWidth;
                int workingHeight;
                // Outside landscape the output is a square of the shorter side. In landscape it
                // keeps the source size and shape.
                if (!keepShape) {
                    if (width > height) {
                        workingWidth = height;
                    } else {
                        workingWidth = width;
                    }
                    workingHeight = workingWidth;
                } else {
                    workingWidth = width;
                    workingHeight = height;
                }
                Rect bounds = new Rect(0, 0, workingWidth, workingHeight);
                Bitmap marked = Bitmap.createBitmap(workingWidth, workingHeight, Bitmap.Config.ARGB_8888);
                if (selectionIndicator != null) {
                    // When selected, the mark moves in by 10% of each side and shrinks to 80%.
                    // Example: on a 200x200 output with size 80, it spans 20 to 84 on both axes.
                    int indicatorLeft = indicatorBounds.left = (int) (workingWidth * 0.1F);
                    int indicatorTop = indicatorBounds.top = (int) (workingHeight * 0.1F);
                    indicatorBounds.right = (int) (indicatorBounds.right * 0.8F + indicatorLeft);
                    indicatorBounds.bottom = (int) (indicatorBounds.bottom * 0.8F + indicatorTop);
                }
                Paint grayPaint = new Paint();
                grayPaint.setStyle(Paint.Style.FILL);
                // SRC mode makes the fill replace pixels, including alpha, instead of blending
                // with them.
                PorterDuff.Mode mode = PorterDuff.Mode.SRC;
                grayPaint.setXfermode(new PorterDuffXfermode(mode));
                Canvas canvas = new Canvas(marked);
                grayPaint.setColor(1080452710);
                // The whole output is filled first. In the selected case the image is later drawn
                // only over the middle 80%, so this fill stays visible as a frame.
                canvas.drawRect(bounds, grayPaint);
                Rect trimmedImage;
                // This source rectangle crops the centre square. Example: for 300x200, shift is
                // 50, giving (50,0)-(250,200). In landscape it stays null, meaning the whole
                // source.
                if (!keepShape) {
                    if (width > height) {
                        int shift = (width - height) / 2;
                        trimmedImage = new Rect(shift, 0, height + shift, height);
                    } else {
                        int shift = (height - width) / 2;
                        trimmedImage = new Rect(0, shift, width, width + shift);
                    }
                } else {
                    trimmedImage = null;
                }
                if (selectionIndicator != null) {
                    float boundsWidth = workingWidth;
                    float boundsHeight = workingHeight;
                    // The selected image is scaled into the region from 10% to 90% of each side.
                    canvas.drawBitmap(result, trimmedImage, new RectF(boundsWidth * 0.1F, boundsHeight * 0.1F,
                            boundsWidth * 0.9F, boundsHeight * 0.9F), null);
                } else if (!keepShape) {
                    canvas.drawBitmap(result, trimmedImage, new Rect(0, 0, workingWidth, workingHeight), null);
                } else {
                    // In landscape the output has the same size as the source, so an unscaled copy
                    // at the origin fills it.
                    canvas.drawBitmap(result, 0.0F, 0.0F, null);
                }
                // A triangle joining bottom-left, top-right and bottom-right, which is the
                // lower-right half of the mark square.
                Path path = new Path();
                path.moveTo(indicatorBounds.left, indicatorBounds.bottom);
                path.lineTo(indicatorBounds.right, indicatorBounds.top);
                path.lineTo(indicatorBounds.right, indicatorBounds.bottom);
                path.lineTo(indicatorBounds.left, indicatorBounds.bottom);
                path.close();
                // The square is filled with the first paint colour, then the triangle is drawn
                // over it after the paint changes colour. Both use SRC, so the triangle replaces
                // the square's pixels.
                canvas.drawRect(indicatorBounds, grayPaint);
                grayPaint.setColor(-1);
                canvas.drawPath(path, grayPaint);
                if (selectionIndicator != null) {
                    Paint pressedPaint = new Paint();
                    PorterDuff.Mode overMode = PorterDuff.Mode.SRC_OVER;
                    // SRC_OVER lets the check's transparent pixels show the mark beneath instead
                    // of clearing it.
                    pressedPaint.setXfermode(new PorterDuffXfermode(overMode));
                    int left = indicatorBounds.left;
                    // The check occupies the lower-right two-thirds of the mark. Example: a mark
                    // from 20 to 84 (64 wide) puts the check from 41 to 84.
                    int drawLeft = indicatorBounds.width() / 3 + left;
                    int top = indicatorBounds.top;
                    int drawTop = indicatorBounds.height() / 3 + top;
                    int right = indicatorBounds.right;
                    int bottom = indicatorBounds.bottom;
                    canvas.drawBitmap(selectionIndicator, null, new Rect(drawLeft, drawTop, right, bottom), pressedPaint);
                }
                // From here the marked copy replaces the plain thumbnail as the image that gets
                // displayed.
                result = marked;
            }
            imageView.setImageBitmap(result);
        } else {
            // Looks up a decoded image for this row at the thumbnail size. A hit with a bitmap is
            // displayed, and bind returns before the fallback.
            imaging.DecodedImage cached = DataUtils.defaults.lookupCurrent(this.item.rowId, thumbWidth, thumbWidth);
            if (cached != null) {
                Bitmap bmp = (Bitmap) cached.bitmap;
                if (bmp != null) {
                    // This is the same corner-mark drawing as the icon path. The result is written
                    // to the view only; the cache keeps the unmarked image.
                    if (config != null) {
                        // draws the selection corner mark, with a check when the cell is selected
                        Bitmap selectionIndicator;
                        if (root.isActivated()) {
                            selectionIndicator = BitmapFactory.decodeResource(imageView.getResources(), 2131230843);
                        } else {
                            selectionIndicator = null;
                        }
                        // Same bitmap as bmp. The steps below repeat the icon path's sizing:
                        // shorter or longer side by orientation, square or full output, a 10%
                        // inset and 80% mark when selected.
                        Bitmap source = (Bitmap) cached.bitmap;
                        boolean isLandscape = ComplexNoteActivityLight.isLandscapeMode();
                        int width = source.getWidth();
                        int height = source.getHeight();
                        // Example: a 400x300 cached image in portrait gives a mark side of 300
                        // times 0.2 = 60, or 120 when the cell is selected.
                        int indicatorSize = (int) (((isLandscape ? width <= height : width > height) ? height : width)
                                * (selectionIndicator != null ? 0.4F : markScale));
                        Rect indicatorBounds = new Rect(0, 0, indicatorSize, indicatorSize);
                        boolean keepShape = ComplexNoteActivityLight.isLandscapeMode();
                        int workingWidth;
                        int workingHeight;
                        if (!keepShape) {
                            if (width > height) {
                                workingWidth = height;
                            } else {
                                workingWidth = width;
                            }
                            workingHeight = workingWidth;
                        } else {
                            workingWidth = width;
                            workingHeight = height;
                        }
                        Rect bounds = new Rect(0, 0, workingWidth, workingHeight);
                        Bitmap marked = Bitmap.createBitmap(workingWidth, workingHeight, Bitmap.Config.ARGB_8888);
                        if (selectionIndicator != null) {
                            int indicatorLeft = indicatorBounds.left = (int) (workingWidth * 0.1F);
                            int indicatorTop = indicatorBounds.top = (int) (workingHeight * 0.1F);
                            indicatorBounds.right = (int) (indicatorBounds.right * 0.8F + indicatorLeft);
                            indicatorBounds.bottom = (int) (indicatorBounds.bottom * 0.8F + indicatorTop);
                        }
                        Paint grayPaint = new Paint();
                        grayPaint.setStyle(Paint.Style.FILL);
                        PorterDuff.Mode mode = PorterDuff.Mode.SRC;
                        grayPaint.setXfermode(new PorterDuffXfermode(mode));
                        Canvas canvas = new Canvas(marked);
                        grayPaint.setColor(1080452710);
                        canvas.drawRect(bounds, grayPaint);
                        Rect trimmedImage;
                        if (!keepShape) {
                            if (width > height) {
                                int shift = (width - height) / 2;
                                trimmedImage = new Rect(shift, 0, height + shift, height);
                            } else {
                                int shift = (height - width) / 2;
                                trimmedImage = new Rect(0, shift, width, width + shift);
                            }
                        } else {
                            trimmedImage = null;
                        }
                        if (selectionIndicator != null) {
                            float boundsWidth = workingWidth;
                            float boundsHeight = workingHeight;
                            // For a selected 300x300 square output, the cropped image lands in
                            // (30,30)-(270,270), leaving a 30-pixel frame of the background fill.
                            canvas.drawBitmap(source, trimmedImage, new RectF(boundsWidth * 0.1F, boundsHeight * 0.1F,
                                    boundsWidth * 0.9F, boundsHeight * 0.9F), null);
                        } else if (!keepShape) {
                            canvas.drawBitmap(source, trimmedImage, new Rect(0, 0, workingWidth, workingHeight), null);
                        } else {
                            canvas.drawBitmap(source, 0.0F, 0.0F, null);
                        }
                        Path path = new Path();
                        path.moveTo(indicatorBounds.left, indicatorBounds.bottom);
                        path.lineTo(indicatorBounds.right, indicatorBounds.top);
                        path.lineTo(indicatorBounds.right, indicatorBounds.bottom);
                        path.lineTo(indicatorBounds.left, indicatorBounds.bottom);
                        path.close();
                        canvas.drawRect(indicatorBounds, grayPaint);
                        grayPaint.setColor(-1);
                        canvas.drawPath(path, grayPaint);
                        if (selectionIndicator != null) {
                            Paint pressedPaint = new Paint();
                            PorterDuff.Mode overMode = PorterDuff.Mode.SRC_OVER;
                            pressedPaint.setXfermode(new PorterDuffXfermode(overMode));
                            int left = indicatorBounds.left;
                            int drawLeft = indicatorBounds.width() / 3 + left;
                            int top = indicatorBounds.top;
                            int drawTop = indicatorBounds.height() / 3 + top;
                            int right = indicatorBounds.right;
                            int bottom = indicatorBounds.bottom;
                            canvas.drawBitmap(selectionIndicator, null, new Rect(drawLeft, drawTop, right, bottom), pressedPaint);
                        }
                        bmp = marked;
                    } else {
                        // Without selection mode the image is still cropped to a centre square
                        // outside landscape. In landscape it is shown as decoded.
                        if (!ComplexNoteActivityLight.isLandscapeMode()) {
                            // crops the centre square of the image
                            int width = bmp.getWidth();
                            int height = bmp.getHeight();
                            int side;
                            if (width > height) {
                                side = height;
                            } else {
                                side = width;
                            }
                            Bitmap resultResized = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(resultResized);
                            Rect src;
                            Rect dstRes;
                            if (width > height) {
                                // Example: 400x300 gives left 50, so source (50,0)-(350,300) is
                                // copied to (0,0)-(300,300).
                                int left = (width - height) / 2;
                                src = new Rect(left, 0, height + left, height);
                                dstRes = new Rect(0, 0, height, height);
                            } else {
                                int top = (height - width) / 2;
                                src = new Rect(0, top, width, width + top);
                                dstRes = new Rect(0, 0, width, width);
                            }
                            canvas.drawBitmap(bmp, src, dstRes, null);
                            bmp = resultResized;
                        }
                    }
                    int cachedWidth;
                    int imageHeight;
                    // Only landscape with fontChoice 1 keeps the cached aspect ratio. Example:
                    // cached 400x300 with thumbWidth 200 gives a height of 150. A cached width of
                    // 0 falls back to a square and avoids dividing by zero.
                    if (ComplexNoteActivityLight.isLandscapeMode() && ComplexNoteActivityLight.fontChoice == 1
                            && (cachedWidth = cached.width) != 0) {
                        imageHeight = cached.height * thumbWidth / cachedWidth;
                    } else {
                        imageHeight = thumbWidth;
                    }
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = thumbWidth;
                    params.height = imageHeight;
                    imageView.setLayoutParams(params);
                    imageView.setImageBitmap(bmp);
                    // Clears the 0x40000000 bit that is set when a load is queued, so the record
                    // can be queued again if it later misses the cache.
                    this.item.hits &= 0xbfffffff;
                    return;
                }
            }
            // Fallback for a cache miss or an entry with no bitmap: the view is reset to a square
            // of the thumbnail size.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = thumbWidth;
            params.height = thumbWidth;
            imageView.setLayoutParams(params);
            CacheRecord2 rec = this.item;
            // A load is considered only when none of the flag bits in 0xb0000000 are set and none
            // of the hits bits in 0x400000ff are set. That mask includes the pending bit, so a
            // record already queued is not queued twice.
            if ((rec.flags & 0xb0000000) == 0 && (rec.hits & 0x400000ff) == 0) {
                long fileSize = rec.timestamp;
                // queues the thumbnail load unless loading is disabled for this size class
                if (fileSize > 33554432L && (CacheRecord2.instanceCount & 2) == 0
                        || fileSize <= 33554432L && (CacheRecord2.instanceCount & 1) == 0) {
                    DataUtils.enqueueRequest(rec, viewType, position, thumbWidth, thumbWidth, cached);
                    // Marks the load as pending until a later bind displays the cached image and
                    // clears the bit.
                    this.item.hits |= 0x40000000;
                }
            }
            Bitmap icon = BitmapFactory.decodeResource(imageView.getResources(),
                    MediaUtils.getIconResource(this.item.flags).intValue());
            String extension = MediaUtils.getExtensionOrEmpty(this.item.key);
            Context ctx = root.getContext();
            CacheRecord2 current = this.item;
            // Unlike the first icon path, this thumbnail carries a state label built from the
            // record's flags, hits and timestamp.
            Bitmap result = MediaUtils.drawThumbnail(thumbWidth, thumbWidth, icon, extension,
                    NoteListAdapter.getStateLabel(ctx, current.flags, current.hits, current.timestamp));
            // Same corner-mark drawing as the other paths, applied to the labelled icon.
            if (config != null) {
                // draws the selection corner mark, with a check when the cell is selected
                Bitmap selectionIndicator;
                if (root.isActivated()) {
                    selectionIndicator = BitmapFactory.decodeResource(imageView.getResources(), 2131230843);
                } else {
                    selectionIndicator = null;
                }
                boolean isLandscape = ComplexNoteActivityLight.isLandscapeMode();
                int width = result.getWidth();
                int height = result.getHeight();
                // Example: a 184x184 icon gives a mark of 36 unselected (184 times 0.2, truncated)
                // or 73 when selected.
                int indicatorSize = (int) (((isLandscape ? width <= height : width > height) ? height : width)
                        * (selectionIndicator != null ? 0.4F : markScale));
                Rect indicatorBounds = new Rect(0, 0, indicatorSize, indicatorSize);
                boolean keepShape = ComplexNoteActivityLight.isLandscapeMode();
                int workingWidth;
                int workingHeight;
                if (!keepShape) {
                    if (width > height) {
                        workingWidth = height;
                    } else {
                        workingWidth = width;
                    }
                    workingHeight = workingWidth;
                } else {
                    workingWidth = width;
                    workingHeight = height;
                }
                Rect bounds = new Rect(0, 0, workingWidth, workingHeight);
                Bitmap marked = Bitmap.createBitmap(workingWidth, workingHeight, Bitmap.Config.ARGB_8888);
                if (selectionIndicator != null) {
                    int indicatorLeft = indicatorBounds.left = (int) (workingWidth * 0.1F);
                    int indicatorTop = indicatorBounds.top = (int) (workingHeight * 0.1F);
                    indicatorBounds.right = (int) (indicatorBounds.right * 0.8F + indicatorLeft);
                    indicatorBounds.bottom = (int) (indicatorBounds.bottom * 0.8F + indicatorTop);
                }
                Paint grayPaint = new Paint();
                grayPaint.setStyle(Paint.Style.FILL);
                PorterDuff.Mode mode = PorterDuff.Mode.SRC;
                grayPaint.setXfermode(new PorterDuffXfermode(mode));
                Canvas canvas = new Canvas(marked);
                grayPaint.setColor(1080452710);
                canvas.drawRect(bounds, grayPaint);
                Rect trimmedImage;
                if (!keepShape) {
                    if (width > height) {
                        int shift = (width - height) / 2;
                        trimmedImage = new Rect(shift, 0, height + shift, height);
                    } else {
                        int shift = (height - width) / 2;
                        trimmedImage = new Rect(0, shift, width, width + shift);
                    }
                } else {
                    trimmedImage = null;
                }
                if (selectionIndicator != null) {
                    float boundsWidth = workingWidth;
                    float boundsHeight = workingHeight;
                    canvas.drawBitmap(result, trimmedImage, new RectF(boundsWidth * 0.1F, boundsHeight * 0.1F,
                            boundsWidth * 0.9F, boundsHeight * 0.9F), null);
                } else if (!keepShape) {
                    canvas.drawBitmap(result, trimmedImage, new Rect(0, 0, workingWidth, workingHeight), null);
                } else {
                    canvas.drawBitmap(result, 0.0F, 0.0F, null);
                }
                Path path = new Path();
                path.moveTo(indicatorBounds.left, indicatorBounds.bottom);
                path.lineTo(indicatorBounds.right, indicatorBounds.top);
                path.lineTo(indicatorBounds.right, indicatorBounds.bottom);
                path.lineTo(indicatorBounds.left, indicatorBounds.bottom);
                path.close();
                canvas.drawRect(indicatorBounds, grayPaint);
                grayPaint.setColor(-1);
                canvas.drawPath(path, grayPaint);
                if (selectionIndicator != null) {
                    Paint pressedPaint = new Paint();
                    PorterDuff.Mode overMode = PorterDuff.Mode.SRC_OVER;
                    pressedPaint.setXfermode(new PorterDuffXfermode(overMode));
                    int left = indicatorBounds.left;
                    int drawLeft = indicatorBounds.width() / 3 + left;
                    int top = indicatorBounds.top;
                    int drawTop = indicatorBounds.height() / 3 + top;
                    int right = indicatorBounds.right;
                    int bottom = indicatorBounds.bottom;
                    canvas.drawBitmap(selectionIndicator, null, new Rect(drawLeft, drawTop, right, bottom), pressedPaint);
                }
                // The marked copy is what the view shows. Nothing else keeps it.
                result = marked;
            }
            imageView.setImageBitmap(result);
        }
    }

    /**
     * The view fields stay null until NoteGridAdapter.onCreateViewHolder assigns them, so bind and
     * the click handlers need that wiring first.
     */
    public NoteCellHolder(View view) {
        super(view);
    }
}
