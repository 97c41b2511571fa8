package compat;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * A video frame scaled by the retriever itself (API 27 and up), for MediaUtils.extractFrame.
 */
public final class FrameRetrieverCompat {

    /**
     * Time -1 takes any frame; another time (in microseconds) the sync frame at or after it, else
     * the one before it. The frame keeps its aspect ratio within width x height. Null when there
     * is none.
     */
    public static Bitmap getScaledFrame(MediaMetadataRetriever media, long timeUs, int width, int height) {
        if (timeUs == -1) {
            return media.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
        }
        Bitmap bitmap = media.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_NEXT_SYNC, width, height);
        if (bitmap == null) {
            bitmap = media.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC, width, height);
        }
        return bitmap;
    }
}
