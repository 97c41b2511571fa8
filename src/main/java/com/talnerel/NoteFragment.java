/*
 * Shows one note page: a scrolling read-only TextView, an editor that takes its place in edit
 * mode, and a thumbnail for an attached item. Text arrives through bindNote, or through
 * setNoteText with text laid out in advance using getTextParams. updateThumbnail needs item set
 * and the views created, and it sizes the thumbnail from the content width that onCreateView
 * computes. applyTextStyle reads colors and text size from SettingsStore each time it runs.
 * remPosition and editMode survive recreation through the saved-state bundle, and tapping the
 * thumbnail opens the attachment from a database chosen by itemIndex.
 */
package com.talnerel;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.PrecomputedText;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import state.StateHolder;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.talnerel.light.ComplexNoteActivityLight;

import imaging.DecodedImage;
import app.base.AppUtils;

public class NoteFragment extends Fragment implements PositionProvider, View.OnClickListener, View.OnLongClickListener {
    /**
     * Bundle keys under which onSaveInstanceState stores remPosition and editMode, for
     * onActivityCreated to read back.
     */
    private final static String MY_REM_POS = "my_rem_position";
    private final static String IS_EDIT_MODE = "is_note_edit_mode";

    public TextView noteText;
    public MonitoringEditText editText;
    public LinearLayout container;
    public ImageView thumbnail;
    public StateHolder noteLoader;

    /**
     * Attachment record that updateThumbnail draws; binding a null note resets it to null.
     */
    public CacheRecord2 item;
    public ListItem note;
    /**
     * Index into the cache's names that onClick uses to pick the database to open; -1 until set.
     */
    public int itemIndex = -1;
    // The record id an image result must carry to be this page's (SearchActivity); the requests
    // of updateThumbnail carry 0.
    public int requestTag;

    /**
     * Page position that getPosition returns and that is kept across recreation; checkEditorState
     * acts only when it is 2.
     */
    public int remPosition = -1;
    public boolean editMode = false;

    /**
     * Screen width in pixels, halved in landscape; updateThumbnail derives the thumbnail's size
     * from it.
     */
    public int contentWidth;
    /**
     * Width of the thumbnail view, recomputed on every updateThumbnail call.
     */
    public int thumbnailSize;
    /**
     * 8dp in pixels, for example 16 at density 2.0, applied to every side of the container.
     */
    public int padding;
    /**
     * -1 means the setting is unset, for this field and backgroundColor.
     */
    public int textColor = -1;
    public int backgroundColor = -1;

    @Override
    public final int getPosition() {
        return this.remPosition;
    }

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // only verifies that the host implements the callback
        try
        {
            BooleanResultCallback attached = (BooleanResultCallback) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() +  " must implement OnFragmentInitializedListener");
        }
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_note, container, false);
        noteText = (TextView) fragmentView.findViewById(R.id.note_text);
        editText = (MonitoringEditText) fragmentView.findViewById(R.id.edit_view);
        this.container = (LinearLayout) fragmentView.findViewById(R.id.note_container);
        thumbnail = (ImageView) fragmentView.findViewById(R.id.note_thumbnail);
        noteText.setMovementMethod(new ScrollingMovementMethod());
        // Both listeners are NoteFragmentClickListener, told apart by the second argument: 0 for
        // the container, 1 for the text.
        this.container.setOnClickListener(new NoteFragmentClickListener(this, 0));
        noteText.setOnClickListener(new NoteFragmentClickListener(this,1));
        thumbnail.setOnClickListener(this);
        // The long-click handler returns true, so a long press on the thumbnail is consumed and
        // does not also count as a click.
        thumbnail.setOnLongClickListener(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.padding = (int) (8 * dm.density);
        contentWidth = dm.widthPixels;
        Configuration configuration = getResources().getConfiguration();

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: a width of 2280 becomes 1140.
            this.contentWidth = contentWidth >> 1;
        }

        // Reads the style settings into textColor and backgroundColor and applies them to the
        // read-only view.
        applyTextStyle(noteText,false);
        // Binds whatever note was set before the views existed; the second argument is true only
        // when recreating from saved state.
        bindNote(this.note,savedInstanceState != null);
        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt(MY_REM_POS,this.remPosition);
        outState.putBoolean(IS_EDIT_MODE,this.editMode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null)
        {
            this.remPosition = savedInstanceState.getInt(MY_REM_POS);
            this.editMode = savedInstanceState.getBoolean(IS_EDIT_MODE);

            // Sets visibility directly rather than through setEditMode, which does nothing when
            // editMode is already true.
            if (editMode)
            {
                this.noteText.setVisibility(View.GONE);
                this.editText.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void applyTextStyle(TextView textView, boolean editing)
    {
        // Each of the three settings defaults to -1, which leaves the view's own size or color
        // unchanged.
        textColor = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
        backgroundColor = SettingsStore.getIntFrom(102, -1, SettingsStore.settingsDb);
        int customTextSize = SettingsStore.getIntFrom(146, -1, SettingsStore.settingsDb);

        if (customTextSize != -1)
        {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, customTextSize);
        }

        // A text color applies only when no background color is set, and the view gets that
        // color's contrast tint rather than the color itself.
        if ((textColor != -1) && (backgroundColor == -1))
        {
            int tint = AppUtils.getContrastTint(textColor);

            if (editing)
            {
                textView.setTextColor(0xff000000 | tint);
            }
            else
            {
                // Read-only text gets partial alpha: 0xb3 (about 70%) when the tint's luminance is
                // above 0.5, otherwise 0x8a (about 54%); editing uses full opacity.
                textView.setTextColor(tint | (AppUtils.luminance(tint) > 0.5 ? 0xb3000000 : 0x8a000000));
            }
        }

        // A set background color runs last, so it replaces any tint above as the text color and
        // follows the same alpha rule.
        if (backgroundColor != -1)
        {
            if (editing)
            {
                textView.setTextColor(0xff000000 | backgroundColor);
            }
            else
            {
                textView.setTextColor(backgroundColor | (AppUtils.luminance(backgroundColor) > 0.5 ? 0xb3000000 : 0x8a000000));
            }
        }
    }

    public final void setEditMode(boolean state)
    {
        // Acts only on a real change, so repeated calls with the same state don't copy the text
        // into the editor again.
        if ((state && !this.editMode) || (!state && this.editMode))
        {
            this.editMode = state;
            // The editor receives the displayed text when entering and when leaving edit mode;
            // nothing here copies the editor's text back to noteText.
            this.editText.setText(this.noteText.getText().toString());
            applyTextStyle(this.editText,true);
            this.noteText.setVisibility(this.editMode ? View.GONE : View.VISIBLE);
            this.editText.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
        }
    }

    public void setNoteText(ListItem note, PrecomputedText precomputedText)
    {
        this.note = note;
        if (this.noteText != null)
        {
            // PrecomputedText exists only from API 28, so older devices and a null note both get
            // empty text.
            if ((note == null) || (Build.VERSION.SDK_INT < 28))
            {
                this.noteText.setText("");
            }
            else
            {
                this.noteText.setText(precomputedText);
            }

            // Returns to the top so a new note doesn't open at the previous note's scroll offset.
            this.noteText.scrollTo(0, 0);
        }

        if (note == null)
        {
            this.item = null;

            if (this.thumbnail != null)
            {
                this.thumbnail.setVisibility(View.GONE);
            }
        }
    }
    
    public void bindNote(ListItem note, boolean async)
    {
        // Before onCreateView the views are null, so the call only records the note, and
        // onCreateView binds it later.
        if (this.noteText != null)
        {
            this.container.setPadding(padding,padding,padding,padding);
        }

        this.note = note;

        if (this.noteText != null)
        {
            this.noteText.setText(note != null ? note.text : "");
            this.noteText.scrollTo(0,0);
            this.noteText.setGravity(Gravity.START);
        }

        // A null note drops the attachment and hides the thumbnail; a non-null note leaves both as
        // they were.
        if (note == null)
        {
            this.item = null;

            if (this.thumbnail != null)
            {
                this.thumbnail.setVisibility(View.GONE);
            }
        }
    }

    public PrecomputedText.Params getTextParams()
    {
        // Applies the same padding and start gravity as bindNote before reading the params;
        // returns null before API 28 or before the view exists.
        if (this.noteText != null)
        {
            container.setPadding(padding, padding, padding, padding);
            this.noteText.setGravity(Gravity.START);

            if (Build.VERSION.SDK_INT >= 28)
            {
                return this.noteText.getTextMetricsParams();
            }
        }

        return null;
    }

    public final void updateThumbnail()
    {
        // Both start at the content width: thumbnailSize becomes the view's width and oldSize its
        // height.
        int oldSize = this.thumbnailSize = contentWidth;
        Bitmap thumb;

        if (DrawerLayoutFullScreen.fullScreen)
        {
            container.setPadding(0,0,0,0);
        }
        else
        {
            container.setPadding(padding,padding,padding,padding);
            // Example: a width of 1080 with padding 16 leaves 1048.
            this.thumbnailSize -= (padding << 1);
        }

        if (noteText.getVisibility() != View.VISIBLE)
        {
            this.noteText.setVisibility(View.VISIBLE);
        }

        StringBuilder builder = new StringBuilder();
        // The prefix appears when flag 0x40000 is set or the timestamp field exceeds 2^25
        // (33554432), the same limit the load check below uses.
        builder.append(((item.flags & 0x40000) != 0) || (item.timestamp > 1L << 25) ? "Ex:" : "");
        builder.append(item.key);
        builder.append(" ");
        // The timestamp field is shown formatted as a decimal size.
        builder.append(AppUtils.formatSizeDecimal(getContext(), item.timestamp));

        String text = builder.toString();
        noteText.setText(text);
        this.noteText.setGravity(Gravity.CENTER_HORIZONTAL);

        // Image branch: show the decoded bitmap if there is one, otherwise queue a decode and show
        // a placeholder.
        if (MediaUtils.isGravityCenterVertical(item.flags) || MediaUtils.isGravityFillVertical(item.flags))
        {
            int editorMode = ComplexNoteActivityLight.editMode;
            // Looks up a bitmap decoded for this row at the square thumbnail size; a null result
            // or a null bitmap falls through to the placeholder.
            DecodedImage decodeResult = DataUtils.defaults.lookupCurrent(item.rowId, thumbnailSize, thumbnailSize);

            if ((decodeResult != null) && ((thumb = (Bitmap) decodeResult.bitmap) != null))
            {
                decodeResult.bitmap = thumb;

                // A zero width skips the division and keeps the height at the content width.
                // Example: 1048 * 800 / 600 gives 1397.
                if (decodeResult.width != 0)
                {
                    oldSize=thumbnailSize * decodeResult.height / decodeResult.width;
                }
                // Clearing bit 0x40000000 of hits ends the pending mark set below, so a later miss
                // can enqueue again.
                item.hits &= 0xbfffffff;
            }
            else
            {
                // Enqueues only when flags has none of the bits in 0xb0000000 and hits has neither
                // the pending bit 0x40000000 nor any of its low eight bits, so a request already
                // queued is not repeated.
                if (((item.flags & 0xb0000000) == 0) && ((item.hits & 0x400000ff) == 0))
                {
                    long size = item.timestamp;

                    // bit 2 blocks loading of large items, bit 1 of small ones
                    if ((size > 33554432L && (CacheRecord2.instanceCount & 2) == 0) || (size <= 33554432L && (CacheRecord2.instanceCount & 1) == 0))
                    {
                        DataUtils.enqueueRequest(item, 0, thumbnailSize, thumbnailSize, thumbnailSize, decodeResult);
                        // Marks the decode as pending.
                        item.hits |= 0x40000000;
                    }
                }

                Bitmap icon = BitmapFactory.decodeResource(this.getResources(), MediaUtils.getIconResource(item.flags).intValue());
                // The placeholder draws the type icon with the key's extension and a state label
                // built from flags, hits and timestamp.
                thumb = MediaUtils.drawThumbnail(thumbnailSize, thumbnailSize, icon, MediaUtils.getExtensionOrEmpty(item.key), NoteListAdapter.getStateLabel(getActivity(), item.flags, item.hits, item.timestamp));
            }

            this.thumbnail.setPadding(0,0,0,0);
        }
        else
        {
            int iconId = MediaUtils.getIconResource(item.flags).intValue();
            // the icon takes a third of the width below a padding of the same size
            int third = this.thumbnailSize /= 3;
            Bitmap icon = BitmapFactory.decodeResource(this.thumbnail.getResources(), iconId);
            thumb = MediaUtils.drawThumbnail(thumbnailSize, thumbnailSize, icon, MediaUtils.getExtensionOrEmpty(item.key), null);
            // Example: a width of 1048 gives a 349-pixel icon, 349 pixels of top padding and a
            // height of 698.
            this.thumbnail.setPadding(0, thumbnailSize, 0, 0);
            oldSize = third + thumbnailSize;
        }

        // Width is thumbnailSize and height is oldSize, as worked out by whichever branch ran.
        ViewGroup.LayoutParams params = this.thumbnail.getLayoutParams();
        params.width = thumbnailSize;
        params.height = oldSize;
        this.thumbnail.setLayoutParams(params);
        this.thumbnail.setImageBitmap(thumb);
    }

    @Override
    public final void onClick(View v)
    {
        FragmentActivity activity = getActivity();

        if (activity != null)
        {
            BitmapCache sources = DataUtils.defaults.cache;
            // Without a cache the name passed is null; if no database comes back, nothing opens.
            AbstractDatabase dbSource = SettingsStore.openDatabase(sources != null ? sources.getName(itemIndex) : null);

            if (dbSource != null)
            {
                // The database handle is closed as soon as openAttachment returns.
                ComplexNoteActivityLight.openAttachment(activity, this.item, dbSource);
                ((MemDatabase) dbSource).closeHandle(false);
            }
        }
    }

    @Override
    public final boolean onLongClick(View v)
    {
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public static void checkEditorState(NoteFragment fragment)
    {
        // Only at position 2 is the host cast to Marker; the cast throws ClassCastException if the
        // host is not a Marker.
        if (fragment.remPosition == 2)
        {
            Marker activity = ((Marker) fragment.getActivity());
            activity.getClass();
        }
    }
}
