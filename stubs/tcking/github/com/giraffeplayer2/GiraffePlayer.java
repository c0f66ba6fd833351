/*
 * Stand-in for giraffeplayer2's GiraffePlayer (the player library, built on ijkplayer's native
 * decoders, is not served by any registry): decodes nothing. It keeps play time by the wall clock
 * since start(), capped by the duration, which is read (with the picture size) from a local file's
 * metadata through android.media.MediaMetadataRetriever; for urls the duration is -1.
 */
package tcking.github.com.giraffeplayer2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.WindowManager;

public class GiraffePlayer {

    /** aspectRatio values: the whole picture inside the view, bars on two sides. */
    public static final int ASPECT_FIT_PARENT = 0;
    /** Covers the view, the picture cut on two sides. */
    public static final int ASPECT_FILL_PARENT = 1;
    /** The picture's own size (at most the view's). */
    public static final int ASPECT_WRAP_CONTENT = 2;
    /** Stretched to the view. */
    public static final int ASPECT_MATCH_PARENT = 3;
    public static final int ASPECT_16_9 = 4;
    public static final int ASPECT_4_3 = 5;

    private final VideoView videoView;
    private final Runnable completion = this::complete;
    /** Play time before the last start, ms. */
    private volatile long position;
    /** elapsedRealtime of the last start while playing, -1 while not playing. */
    private volatile long startedAt = -1;
    /** ms; -2 until looked up, -1 when not known. */
    private volatile long duration = -2;
    private boolean released;

    GiraffePlayer(VideoView videoView) {
        this.videoView = videoView;
    }

    public void start() {
        if (released || isPlaying()) {
            return;
        }
        long d = getDuration();
        if (d > 0 && position >= d) {
            position = 0;
        }
        startedAt = SystemClock.elapsedRealtime();
        scheduleCompletion();
        MediaController controller = videoView.getMediaController();
        if (controller != null) {
            controller.onStart(this);
        }
    }

    public void pause() {
        if (!isPlaying()) {
            return;
        }
        stopClock();
        MediaController controller = videoView.getMediaController();
        if (controller != null) {
            controller.onPause(this);
        }
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    /** ms from the start of the video. */
    public void seekTo(long position) {
        long d = getDuration();
        this.position = Math.max(0, d > 0 ? Math.min(position, d) : position);
        if (isPlaying()) {
            startedAt = SystemClock.elapsedRealtime();
            scheduleCompletion();
        }
    }

    /** ms played, capped by the duration when known. */
    public long getCurrentPosition() {
        long started = startedAt;
        long p = position + (started >= 0 ? SystemClock.elapsedRealtime() - started : 0);
        long d = getDuration();
        return d > 0 ? Math.min(p, d) : p;
    }

    /** ms, or -1 when not known (urls, unreadable files). */
    public long getDuration() {
        if (duration == -2) {
            probe();
        }
        return duration;
    }

    /** Stops for good: start() does nothing afterwards. */
    public void release() {
        if (released) {
            return;
        }
        stopClock();
        released = true;
        MediaController controller = videoView.getMediaController();
        if (controller != null) {
            controller.onRelease(this);
        }
    }

    /** One of the ASPECT_ values. */
    public void aspectRatio(int aspectRatio) {
        videoView.getVideoDisplay().setAspectRatio(aspectRatio);
    }

    /** Switches the activity's window in or out of full screen (never out when full screen only). */
    public void toggleFullScreen() {
        Activity activity = activity(videoView.getContext());
        if (activity == null) {
            return;
        }
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if ((activity.getWindow().getAttributes().flags & flag) == 0) {
            activity.getWindow().addFlags(flag);
        } else if (!videoView.getVideoInfo().isFullScreenOnly()) {
            activity.getWindow().clearFlags(flag);
        }
    }

    public VideoDisplay getCurrentDisplay() {
        return videoView.getVideoDisplay();
    }

    /** A new path: back to the start, not playing, the duration looked up again. */
    void reset() {
        stopClock();
        position = 0;
        released = false;
        duration = -2;
    }

    private void stopClock() {
        position = getCurrentPosition();
        startedAt = -1;
        videoView.removeCallbacks(completion);
    }

    private void scheduleCompletion() {
        videoView.removeCallbacks(completion);
        long d = getDuration();
        if (d > 0) {
            videoView.postDelayed(completion, Math.max(0, d - getCurrentPosition()));
        }
    }

    private void complete() {
        position = getDuration();
        startedAt = -1;
        MediaController controller = videoView.getMediaController();
        if (controller != null) {
            controller.onCompletion(this);
        }
    }

    private synchronized void probe() {
        if (duration != -2) {
            return;
        }
        String path = videoView.getVideoPath();
        long d = -1;
        if (path != null && (path.startsWith("/") || path.startsWith("file://"))) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path.startsWith("file://") ? path.substring("file://".length()) : path);
                d = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), -1);
                int width = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
                int height = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
                videoView.post(() -> videoView.getVideoDisplay().setVideoSize(width, height));
            } catch (RuntimeException e) {
                // Not a readable media file: the duration stays unknown.
            } finally {
                try {
                    retriever.release();
                } catch (java.io.IOException ignored) {
                }
            }
        }
        duration = d;
    }

    private static long number(String text, long unknown) {
        try {
            return text == null ? unknown : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return unknown;
        }
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
