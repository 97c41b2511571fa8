/*
 * Holds one list row that shows a slice of a note's text and thumbnails for the row's records, and
 * routes image clicks, long clicks and focus changes back to the host fragment and its activity.
 * bind is the entry point: it stores the row config, applies padding, repoints the text watcher,
 * copies the row's records from the shared array, measures image heights into maxItemHeight, then
 * calls bindItem per record and bindText for the text, or only the parts named by payload
 * ordinals. measureItem and bindItem derive the same column width, and layoutImage sizes the image
 * view from it. viewMode remembers whether the text view or the edit field is showing.
 */
package com.talnerel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.talnerel.light.ComplexNoteActivityLight;

import input.CursorFocusTask;
import androidx.recyclerview.widget.RecyclerView;
import imaging.DecodedImage;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

public class ItemRowHolder extends RecyclerView.ViewHolder implements
		View.OnClickListener, View.OnLongClickListener, View.OnFocusChangeListener {
	/**
	 * Host fragment that supplies sizes, colours, the activity and the shared focusPosition.
	 */
	public final ComplexNoteFragment host;
	
	/**
	 * Row settings assigned by bind and read by every other method, so those methods assume bind
	 * has already run.
	 */
	public ValueSelector config;
	/**
	 * This row's records, copied in bind from the shared array starting at config.lastSelected;
	 * items[i] matches payload ordinal i + 1.
	 */
	public CacheRecord2[] items;
	/**
	 * 0 while the read-only text view shows, 1 while the edit field shows; bindText compares
	 * against it so visibility is switched only on a change.
	 */
	public int viewMode = 0;
	/**
	 * Tallest image height seen for this row; a full bind resets it to 0, while layoutImage and
	 * measureItem only raise it. gravityOffset aligns shorter images against it.
	 */
	public int maxItemHeight = 0;
	
	public final int spacing;

	public final LinearLayout container;
	public final AppCompatTextView monitoredText;
	public final TextView secondaryText;
	public final EditText editField;
	public final ImageView imageView;

	/**
	 * One watcher per holder, added to the edit field once; bind repoints its fields at the
	 * current note instead of adding another listener.
	 */
	public final SearchTextWatcher textWatcher;
	
	public ItemRowHolder(final View view, 
						 final ComplexNoteFragment host,
						 final int spacing) {
		super(view);
		
		container = (LinearLayout) view.findViewById(R.id.item_container);
		monitoredText = (AppCompatTextView) view.findViewById(R.id.universal_item);
		secondaryText = (TextView) view.findViewById(R.id.universal_item_2);
		editField = (EditText) view.findViewById(R.id.widths);
		imageView = (ImageView) view.findViewById(R.id.base_item);
		
		this.host = host;
		this.spacing = spacing;
		
		textWatcher = new SearchTextWatcher();
		if (editField != null) {
			editField.addTextChangedListener(textWatcher);
			editField.setOnFocusChangeListener(this);
		}
		
		imageView.setOnClickListener(this);
		imageView.setOnLongClickListener(this);

		if (monitoredText != null) {
			monitoredText.setOnFocusChangeListener(this);
			// A host textSize of -1 leaves the layout's own text sizes in place.
			if (host.textSize != -1) {
				monitoredText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, host.textSize);
				if (secondaryText != null)
					secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, host.textSize);
				editField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, host.textSize);
			}
			// Custom colours apply only while the host reports itself enabled.
			if (host.isEnabled()) {
				monitoredText.setTextColor(host.accentColor);
				if (secondaryText != null)
					secondaryText.setTextColor(host.accentColor);
				editField.setTextColor(host.getHighlightColorOpaque());
			}
		}
	}

	/**
	 * Only position 0 maps to a view and every other position gives null, so the loop in bind over
	 * positions 1 to 3 finds nothing to hide.
	 */
	public ImageView getImageView(final int position) {
		if (position == 0)
			return imageView;
		return null;
	}

	/**
	 * Reads the low two bits of config value 5 as vertical alignment: 0 keeps the top, 1 centres,
	 * 2 aligns to the bottom, 3 falls through to 0. With maxItemHeight 120 and height 80, centring
	 * gives 20 and bottom gives 40.
	 */
	public final int gravityOffset(final int height) {
		switch (config.valueFor(5) & 3) {
			case 0:
		 		break;
			case 1:
				return (maxItemHeight - height) / 2;
			case 2:
		 		return maxItemHeight - height;
			default:
		}
		return 0;
	}

	public final void layoutImage(final int position, final int width, final int height) {
	 	final ImageView imgView = getImageView(position);

	 	// Raised before gravityOffset so the current image counts toward the row height.
	 	if (maxItemHeight < height)
	 		maxItemHeight = height;

	 	int absWidth;
	 	int absHeight;

		// In grid layout the image width grows by one and a half spacings (spacing 8, width 100
		// gives 112), the text view must be a MonitoringTextView and takes the image height, and
		// the padding sits on the left for minValue 4 and on the right otherwise.
		if (isGridLayout()) {
	 		absWidth = width + spacing + spacing / 2;
	 		absHeight = height;
	 		((MonitoringTextView) monitoredText).setImgHeight(height);
	 		final ViewGroup.LayoutParams layoutParams = monitoredText.getLayoutParams();
	 		layoutParams.height = height;
	 		monitoredText.setLayoutParams(layoutParams);
	 		imgView.setPadding(config.minValue == 4 ?
							   spacing + spacing / 2 : 0, 0,
					   		   config.minValue == 4 ?
					   		   0 : spacing + spacing / 2, 0);
	 	} else {
	 		// In list layout the image is pushed down by its gravity offset; positions above 0 are
	 		// also shifted right by the host's cell offset.
	 		if (position > 0) {
				final int offset = gravityOffset(height);
				final int widthOffset = host.computeCellOffset(config);

				absWidth = widthOffset + width;
				absHeight = height + offset;

		 		imgView.setPadding(widthOffset, offset, 0, 0);
			} else if (position == 0) {
				final int offset = gravityOffset(height);
				absWidth = width;
				absHeight = height + offset;
				imgView.setPadding(0, offset, 0, 0);
			} else {
		 		absWidth = width;
				absHeight = height;
			}
		}

		final ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
		layoutParams.width = absWidth;
		layoutParams.height = absHeight;
		imgView.setLayoutParams(layoutParams);
	}
	
	/**
	 * Lays out the view, then shows the bitmap unchanged, or when checked draws a copy with a
	 * corner mark; the selected_note drawable is added only while the view is activated, which
	 * bindItem sets from the selection session.
	 */
	public final void drawThumbnail(final int position,
							   final int width,
							   final int height,
							   final @NonNull Bitmap bitmap,
							   final boolean checked) {
		final ImageView imgView = getImageView(position);

		layoutImage(position, width, height);
		
		if (checked) {
			final Bitmap checkBox = imgView.isActivated() ? BitmapFactory.decodeResource(
							imgView.getResources(), R.drawable.selected_note) : null;

			final String[] names = MediaUtils.EXTENSIONS;
			ComplexNoteActivityLight.isLandscapeMode();

			final int srcWidth = bitmap.getWidth();
			final int srcHeight = bitmap.getHeight();
			// The corner mark takes a fifth of the larger side.
			final int markSize = (int) ((srcWidth > srcHeight ? srcWidth : srcHeight) * 0.2F);
			final Rect markRect = new Rect(0, 0, markSize, markSize);
			ComplexNoteActivityLight.isLandscapeMode();
			final Rect fullRect = new Rect(0, 0, srcWidth, srcHeight);

			final Bitmap shadedThumb = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
			final Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			// SRC mode writes the paint colour with its alpha as is instead of blending, so the
			// fills below replace what lies underneath.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			final Canvas canvas = new Canvas(shadedThumb);

			// Translucent grey background behind the thumbnail.
			paint.setColor(0x40666666);
			canvas.drawRect(fullRect, paint);
			// A null paint draws the thumbnail with normal blending over the grey fill.
			canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);

			final Path triangle = new Path();
			triangle.moveTo(markRect.left, markRect.bottom);
			triangle.lineTo(markRect.right, markRect.top);
			triangle.lineTo(markRect.right, markRect.bottom);
			triangle.lineTo(markRect.left, markRect.bottom);
			triangle.close();

			// Refills the mark square with the translucent grey, replacing the thumbnail's corner,
			// before the white triangle covers its lower-right half.
			canvas.drawRect(markRect, paint);
			paint.setColor(0xFFFFFFFF);
			canvas.drawPath(triangle, paint);

			if (checkBox != null) {
				final Paint overlayPaint = new Paint();
				overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
				// The check image covers the mark from one third in; for a 60 pixel mark that is
				// 20,20 to 60,60.
				final int left = markRect.width() / 3 + markRect.left;
				final int top = markRect.height() / 3 + markRect.top;
				canvas.drawBitmap(checkBox, null,
						new Rect(left, top, markRect.right, markRect.bottom), overlayPaint);
			}

			imgView.setImageBitmap(shadedThumb);
		} else {
			imgView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Computes the height an item would take: square by default, or the cached image's aspect
	 * ratio when its flags mark vertical centre or fill and a decoded image is cached. With
	 * measureMode false it only raises maxItemHeight; with true it re-lays out items shorter than
	 * the current maximum.
	 */
	public final void measureItem(final @NonNull CacheRecord2 item,
							 final int position,
							 final boolean measureMode) {

		// In editable grid mode the gap is fixed at 8 instead of config value 1.
		final int gap = ComplexNoteActivityLight.isEditableMode() &&
						isGridLayout() ? 8 : config.valueFor(1);

		final int widthOffset = host.computeCellOffset(config);
		// Divides the host width for this gap into defaultValue columns after removing the offsets
		// between them; width 1000, offset 10 and 3 columns give (1000 - 20) / 3 = 326.
		final int columnWidth = (host.widthForSize(gap) -
							     widthOffset * (config.defaultValue - 1))  /
								 config.defaultValue;

		// A zero or negative column width leaves the row unmeasured.
		if (columnWidth <= 0) return;

		int absHeight = columnWidth;

		if (MediaUtils.isGravityCenterVertical(item.flags) || MediaUtils.isGravityFillVertical(item.flags)) {
			final DecodedImage cached =
					DataUtils.defaults.lookupCurrent(item.rowId, columnWidth, 0);

			if (cached != null) {
				final Bitmap thumb = (Bitmap) cached.bitmap;
				if (thumb != null) {
					final int thumbWidth = cached.width;
					// Guards against division by zero; a 400 by 300 cached image at column width
					// 326 gives 300 * 326 / 400 = 244.
					if (thumbWidth != 0)
						absHeight = cached.height * columnWidth / thumbWidth;
				}
			}
		}

		if (measureMode) {
			// Items already at least as tall as the maximum keep their layout.
			if (absHeight >= maxItemHeight)
				return;
			// Ordinals are 1-based, so position - 1 is the image index, and 0 stays 0.
			layoutImage(position > 0 ? position - 1 : 0, columnWidth, absHeight);
		} else if (maxItemHeight < absHeight) {
			maxItemHeight = absHeight;
		}
	}

    /**
     * selection is the row id from bind, or -1 from the click handlers; position is the 1-based
     * ordinal, or -1 for single-item rows, and both map to image index 0 here.
     */
    public final void bindItem(final int selection,
					        final int position,
							final @NonNull CacheRecord2 item) {
	    final int index = position > 0 ? position - 1 : 0;
	    final ImageView imgView = getImageView(index);

	    boolean checked = false;

	    final ComplexNoteActivityLight activity =
			    ((ComplexNoteActivityLight) host.getActivity());
	    if (activity.modeConfig != null) {
			final NoteSelectionModeCallback mode = activity.modeConfig;
			// The checked look is used only in select modes 0 and 5, when selection is -1 or
			// equals the mode's row; activated and selected then mirror whether the rowId is in
			// the session.
			if ((mode.selectMode == 0 || mode.selectMode == 5) &&
				(selection == -1 || mode.row == selection)) {
				final int id = item.rowId;
				final boolean selected = DataUtils.defaults.hasSessionId(id);
				imgView.setActivated(selected);
				imgView.setSelected(selected);
				checked = true;
			} else {
				checked = false;
			}
		} else {
			checked = false;
		}

		// Same column width as measureItem, so measured heights and drawn sizes agree.
		final int gap = ComplexNoteActivityLight.isEditableMode() &&
						isGridLayout() ? 8 : config.valueFor(1);

		final int widthOffset = host.computeCellOffset(config);
		final int columnWidth = (host.widthForSize(gap) -
							     widthOffset * (config.defaultValue - 1))  /
								 config.defaultValue;

		if (columnWidth <= 0) return;
		
		final Bitmap base;
		
		final int appFlags = item.flags;
		final String ext = MediaUtils.getExtensionOrEmpty(item.key);
		
		// Only records flagged for vertical centre or fill can show a cached image; all others get
		// a square icon thumbnail.
		if (MediaUtils.isGravityCenterVertical(appFlags) || MediaUtils.isGravityFillVertical(appFlags)) {
			final DecodedImage cached = DataUtils.defaults.lookupCurrent(
								item.rowId, columnWidth, 0);
			if (cached != null) {
				final Bitmap thumb = (Bitmap) cached.bitmap;
				if (thumb != null) {
					final int thumbWidth = cached.width;
					// A zero cached width falls back to a square.
					final int absHeight = thumbWidth == 0 ? columnWidth :
										  cached.height * columnWidth / thumbWidth;
					drawThumbnail(index, columnWidth, absHeight, thumb, checked);
					// Clears the hits bit that is set below when a request is queued.
					item.hits &= ~0x40000000;
					return;
				}
			}
			final long timestamp = item.timestamp;
			// A request is queued only when the listed flag and hits bits are clear and the
			// instanceCount bit chosen by the timestamp threshold is clear; the 0x40000000 bit set
			// afterwards is inside the checked hits mask, so the same record is not queued again
			// on the next bind.
			if (0 == (appFlags & 0xb0000000) &&
					0 == (item.hits & 0x400000ff) &&
						((timestamp > 0x2000000 && ((CacheRecord2.instanceCount & 0x2) == 0)) ||
						(timestamp <= 0x2000000 && ((CacheRecord2.instanceCount & 0x1) == 0)))) {
				DataUtils.enqueueRequest(item, selection, position, columnWidth,
									     MediaUtils.isGravityFillVertical(appFlags) ?
										 		columnWidth : 0, cached);
				item.hits |= 0x40000000;
			}
			// Until an image is cached, a square icon thumbnail with the extension and a state
			// label is shown.
			final int iconResource = MediaUtils.getIconResource(appFlags);
			base = BitmapFactory.decodeResource(imgView.getResources(), iconResource);
			final String state = NoteListAdapter.getStateLabel(
					imgView.getContext(), appFlags, item.hits, timestamp);
			final Bitmap thumb = MediaUtils.drawThumbnail(columnWidth,
														  columnWidth,
														  base, ext, state);
			drawThumbnail(index, columnWidth, columnWidth, thumb, checked);
		} else {
			final int iconResource = MediaUtils.getIconResource(appFlags);
			base = BitmapFactory.decodeResource(imgView.getResources(),
					 			iconResource);
			// Other records get the icon and extension with no state label.
			final Bitmap thumb = MediaUtils.drawThumbnail(columnWidth, columnWidth, base, ext, null);
			drawThumbnail(index, columnWidth, columnWidth, thumb, checked);
		}
	}

	public final boolean isGridLayout() {
		// minValue 4 and 5 are the grid layouts; 4 puts the image padding on the left in
		// layoutImage.
		return config.minValue == 4 ||
			   config.minValue == 5;
	}

	/**
	 * Shows at most config.maxValue characters starting at config.selected; a 50 character text
	 * with selected 40 and maxValue 20 shows characters 40 to 50. A start past the end leaves the
	 * views unchanged.
	 */
	public final void bindText(final String text, final NoteItem note, final int position) {
		final int startOffset = config.selected;
		final int length = config.maxValue;

		if (startOffset > text.length()) return;
		final int endOffset = startOffset + length > text.length() ?
				text.length() : startOffset + length;

		final String content = text.substring(startOffset, endOffset);

		if (ComplexNoteActivityLight.isEditableMode()) {
			if (viewMode != 1) {
				viewMode = 1;
				monitoredText.setVisibility(View.GONE);
				if (secondaryText != null)
					secondaryText.setVisibility(View.GONE);
				editField.setVisibility(View.VISIBLE);
			}

			// Keep the top flag bit unchanged across setText, which triggers the watcher.
			final SearchTextWatcher textRecord = textWatcher;
			final boolean ignoreCallback = (textRecord.entry.chkFlags & 0x80000000) != 0;

			editField.setText(content);

			if (!ignoreCallback)
				textRecord.entry.chkFlags &= ~0x80000000;
			else
				textRecord.entry.chkFlags |= 0x80000000;

			// When this row is the note's slot (one further in new-note mode), a CursorFocusTask
			// is posted after 300 ms to place the cursor, getting the activity only when
			// newNoteFlag is set.
			if (note.slot >= 0) {
				final int position_2 = ComplexNoteActivityLight.isNewNoteMode() ?
						note.slot + 1 : note.slot;
				if (position == position_2) {
					final ComplexNoteActivityLight activity = (ComplexNoteActivityLight)
							this.host.getActivity();
					final ComplexNoteActivityLight focusActivity =
							activity.newNoteFlag ? activity : null;
					final int cursorPosition = activity.getCursorPosition(content.length());
					editField.postDelayed(new CursorFocusTask(editField, cursorPosition, focusActivity), 300);
				}
			}
		} else {
			if (viewMode != 0) {
				viewMode = 0;
				monitoredText.setVisibility(View.VISIBLE);
				editField.setVisibility(View.GONE);
			}
			// The MonitoringTextView reports how many characters it fits; when that is positive
			// and shorter than the content, the rest goes to secondaryText, with the first
			// baseline moved when a value is available.
			if (isGridLayout()) {
				final MonitoringTextView mt = (MonitoringTextView) monitoredText;

				final int expectedSymbols = mt.getTextLength();

				if (expectedSymbols > 0 && expectedSymbols < content.length()) {
					final int newBaseLineToTop = mt.getNewBaseLineToTop();
					if (newBaseLineToTop >= 0) {
						monitoredText.setFirstBaselineToTopHeight(newBaseLineToTop);
					}
					secondaryText.setText(content.substring(expectedSymbols));
					secondaryText.setVisibility(View.VISIBLE);
				} else {
					secondaryText.setVisibility(View.GONE);
					monitoredText.setText(content);
				}
			} else {
				if (secondaryText != null)
					secondaryText.setVisibility(View.GONE);
				monitoredText.setText(content);
			}
			final int minValue = config.minValue;
			// In these layouts text under three 60-character chunks, that is under 180 characters,
			// is centred; longer text starts at the leading edge.
			if (minValue == 3 || minValue == 19 || minValue == 6 || minValue == 22) {
				final int abstractHeight = 60;
				monitoredText.setGravity(content.length() / abstractHeight < 3 ?
										 Gravity.CENTER_HORIZONTAL : Gravity.START);
			}
		}
	}

    /**
     * payloads holds Integer ordinals: 0 rebinds the text and n of 1 or more rebinds items[n - 1];
     * with no payloads the whole row is measured and bound again.
     */
    public final void bind(final int id,
						final ValueSelector blockAdapter,
						final @NonNull NoteItem note,
						final CacheRecord2[] alive,
						final SpanLayout listener,
						final @Nullable List payloads) {
	    config = blockAdapter;
	    final boolean editMode = ComplexNoteActivityLight.isEditableMode();

	    final int paddingVertical = config.valueFor(2);
	    final int paddingHorizontal = config.valueFor(3);

		// Negative padding values mean none, and horizontal padding is dropped in edit mode.
		final int pliV = paddingVertical < 0 ? 0 : host.scaledWidth(paddingVertical);
	    int pliH = paddingHorizontal >= 0 && !editMode ?
						host.scaledWidth(paddingHorizontal) : 0;

		container.setPadding(pliH, pliV, pliH, pliV);

	    // The top or bottom font-style padding applies only for minValue 3 or 19 and 6 or 22.
	    if (secondaryText != null && secondaryText.getVisibility() != View.GONE) {
			secondaryText.setPadding(0, 0, 0, 0);
		} else if (monitoredText != null) {
			final int top = config.minValue == 3 ||
							config.minValue == 19 ? host.getFontStyle() : 0;
			final int bottom = config.minValue == 6 ||
							   config.minValue == 22 ? host.getFontStyle() : 0;
			monitoredText.setPadding(0, top, 0, bottom);
		}

	    // Limit the padding so as not to exceed the column width.
		if (pliH > 0) {
			final int dvWidth = host.widthForSize(config.valueFor(1));
			if (dvWidth > 0) {
				final int mainWidth = host.widthForSize(0);

				// Main width 1000 and column width 960 give delta 40; a pliH of 30 exceeds 20 per
				// side, so the container gets 20 and the text view the remaining 10.
				final int delta = mainWidth - dvWidth;
				if (pliH * 2 > delta) {
					final int outer = delta / 2;

					container.setPadding(outer, pliV, outer, pliV);
					pliH = pliH - outer;

					if (secondaryText != null && secondaryText.getVisibility() != View.GONE) {
						secondaryText.setPadding(pliH, 0, pliH, 0);
					} else if (monitoredText != null) {
						monitoredText.setPadding(pliH, 0, pliH, 0);
					}
				}
			}
		}
		
		// Must be set before bindText, whose setText triggers the watcher and reads record.entry.
		final SearchTextWatcher record = textWatcher;
		record.entry = note;
		record.helper = blockAdapter;
		record.position = id;
		record.listener = listener;
		
		// Copies defaultValue records from alive starting at lastSelected, so alive needs at least
		// lastSelected + defaultValue entries.
		if (alive != null && blockAdapter.defaultValue > 0) {
			items = new CacheRecord2[blockAdapter.defaultValue];
			for (int i = 0; i < config.defaultValue; i++) {
				items[i] = alive[config.lastSelected + i];
			}
			for (int i = 1; i < 4; i++) {
				final View vw = getImageView(i);
				if (vw != null) vw.setVisibility(i < config.defaultValue ? View.VISIBLE : View.GONE);
			}
		}
	    
		if (config.defaultValue > 1) {
			boolean layoutChange = false;
			if (payloads != null && payloads.size() > 0) {
				// A partial update sets layoutChange only when a changed item grew the row past
				// its earlier height; every item is then laid out again against the new maximum.
				final int currentHeight = maxItemHeight;
				for (int i = 0; i < payloads.size(); i++) {
					final int ordinal = (Integer) payloads.get(i);
					if (ordinal != 0) {
						measureItem(items[ordinal - 1], ordinal, false);
						if (currentHeight < maxItemHeight)
							layoutChange = true;
					}
				}
			} else {
				// A full bind measures from zero so a shorter row can shrink.
				maxItemHeight = 0;
				if (alive != null) {
					for (int i = 0; i < config.defaultValue; ++i) {
						final CacheRecord2 record2 = items[i];
						measureItem(record2, i + 1, false);
					}
				}
			}

			if (layoutChange && alive != null) {
				for (int i = 0; i < config.defaultValue; ++i) {
					final CacheRecord2 record2 = items[i];
					measureItem(record2, i + 1, true);
				}
			}
		}

		if (payloads != null && payloads.size() > 0) {
			for (int i = 0; i < payloads.size(); i++) {
				final int ordinal = (Integer) payloads.get(i);
				if (ordinal == 0 && monitoredText != null) {
					bindText(note.text, note, id);
				} else if (ordinal >= 1) {
					final CacheRecord2 record2 = items[ordinal - 1];
					// Single-item rows pass -1 so bindItem uses image index 0.
					bindItem(id, config.defaultValue > 1 ? ordinal : -1, record2);
				}
			}
	    } else {
			if (isGridLayout()) {
				// Reset the measured text state.
				final MonitoringTextView mt = (MonitoringTextView) monitoredText;

				mt.imgHeight = 0;
				mt.lastLineStart = -1;
				mt.newBaseLineToTop = -1;
				mt.messageArg = id;
				mt.activityProvider = host;

				mt.setPadding(0, 0, 0, 0);
				// Records the first-baseline height after the padding reset as the base for later
				// adjustment.
				mt.baseLineOffset = mt.getFirstBaselineToTopHeight();
			}
			if (config.defaultValue > 0 && alive != null) {
				for (int i = 0; i < config.defaultValue; i++) {
					bindItem(id, config.defaultValue > 1 ? i + 1 : -1, items[i]);
				}
		    }
			if (monitoredText != null) {
				bindText(note.text, note, id);
			}
		}
	}

	/**
	 * Keeps the focused adapter position in host.focusPosition; losing focus clears it only if no
	 * other row has claimed it meanwhile.
	 */
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		final int position = getAdapterPosition();
		if (hasFocus) {
			host.focusPosition = position;
		} else {
			if (host.focusPosition == position) {
				host.focusPosition = -1;
			}
		}
	}

	@Override
	public final void onClick(final View view) {
		int i;
		// Because imageView matches at i = 0, any click on it resolves to the first record; with
		// defaultValue 0 the click is ignored.
		for (i = 0; i < config.defaultValue; ++i) {
			if (imageView == view || getImageView(i) == view) {
				break;
			}
		}
		if (i >= config.defaultValue)
			i = -1;
		if (i != -1) {
			final CacheRecord2 record2 = items[i];

			final FragmentActivity context = host.getActivity();
			final ComplexNoteActivityLight activity = (ComplexNoteActivityLight) context;
			final NoteSelectionModeCallback mode = activity.modeConfig;

			// Outside selection mode a click opens the attachment. In mode 0 or 5 on the selected
			// row it toggles the item, and the mode is cancelled when mode.deselect(rowId) returns zero
			// or less.
			if (mode == null) {
				ComplexNoteActivityLight.openAttachment(context, record2, activity.database);
			} else if (mode.selectMode == 0 || mode.selectMode == 5) {
				final int position = getAdapterPosition();
				if (mode.row == position) {
					if (view.isActivated()) {
						if (mode.deselect(record2.rowId) <= 0)
							activity.endActionMode();
					} else {
						final int rowId = record2.rowId;
						// The action title shows the session count returned after adding.
						final int count = DataUtils.defaults.addSessionId(rowId);
						final String title = Integer.toString(count);
						mode.activity.updateActionTitle(title, false);
					}

					// Passing -1 as selection recomputes the checked state for the new session.
					bindItem(-1, i + 1, record2);
				}
			}
		}
	}
	
	/**
	 * With no selection mode it hands the record and position to activity.setupList. With a mode
	 * bound to another row it moves the mode here: ends the old session, stores the row, adds only
	 * this record, sets the title to 1 and passes the old session to host.setRange. Otherwise,
	 * including a mode row of -1 or this row, it returns false and leaves the long press
	 * unconsumed.
	 */
	@Override
	public final boolean onLongClick(final View view) {
		int i;
		for (i = 0; i < config.defaultValue; ++i) {
			if (imageView == view || getImageView(i) == view) {
				break;
			}
		}
		if (i >= config.defaultValue)
			i = -1;
		if (i != -1) {
			final int position = getAdapterPosition();
			final CacheRecord2 record2 = items[i];

			final ComplexNoteActivityLight activity = (ComplexNoteActivityLight) host.getActivity();
			final NoteSelectionModeCallback selectionMode = activity.modeConfig;

			if (selectionMode == null) {
				activity.setupList(record2.rowId, position);
				bindItem(-1, i + 1, record2);
				return true;
			} else if (selectionMode.row != -1 && selectionMode.row != position) {
				final int rowId = record2.rowId;
				selectionMode.row = position;

				final int oldSession = DataUtils.defaults.endSession();
				DataUtils.defaults.sessionLast = selectionMode.row;

				DataUtils.defaults.addSessionId(rowId);

				selectionMode.activity.updateActionTitle(
						Integer.toString(1), selectionMode.selectMode == 0);

				host.setRange(oldSession, -1);

				bindItem(-1, i + 1, record2);

				return true;
			}
		}
		return false;
    }

}
