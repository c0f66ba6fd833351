/*
 * Stand-in for wseemann.media.FFmpegMediaMetadataRetriever (its FFmpeg .so files load on Android
 * devices only): hands each call on to android.media.MediaMetadataRetriever. Of FFmpeg's string
 * metadata keys only "duration" (milliseconds) is known; other keys give null.
 */
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class FFmpegMediaMetadataRetriever {

    /** The key frame nearest to the asked time. */
    public static final int OPTION_CLOSEST_SYNC = MediaMetadataRetriever.OPTION_CLOSEST_SYNC;

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        retriever.setDataSource(path);
    }

    public String extractMetadata(String key) {
        if ("duration".equals(key)) {
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        }
        return null;
    }

    /** timeUs is in microseconds; option is OPTION_CLOSEST_SYNC. */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public void release() {
        try {
            retriever.release();
        } catch (java.io.IOException ignored) {
            // Nothing is left to free.
        }
    }
}
