/*
 * Stand-in for giraffeplayer2's VideoView (the player library, built on ijkplayer's native
 * decoders, is not served by any registry): a FrameLayout holding the video's path, its VideoInfo,
 * a display surface and the MediaController from PlayerManager. Nothing is decoded.
 */
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {

    private final VideoInfo videoInfo = new VideoInfo(PlayerManager.getInstance().getDefaultVideoInfo());
    private final VideoDisplay display;
    private MediaController mediaController;
    private GiraffePlayer player;
    private String videoPath;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        display = new VideoDisplay(context);
        addView(display, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        PlayerManager.MediaControllerGenerator generator = PlayerManager.getInstance().getMediaControllerGenerator();
        if (generator != null) {
            mediaController = generator.create(context, videoInfo);
            if (mediaController != null) {
                mediaController.bind(this);
            }
        }
    }

    /** A local file path (or file:// uri) or a url. A playing player stops and starts over at 0. */
    public void setVideoPath(String path) {
        videoPath = path;
        if (player != null) {
            player.reset();
        }
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public GiraffePlayer getPlayer() {
        if (player == null) {
            player = new GiraffePlayer(this);
        }
        return player;
    }

    String getVideoPath() {
        return videoPath;
    }

    VideoDisplay getVideoDisplay() {
        return display;
    }

    MediaController getMediaController() {
        return mediaController;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (player != null) {
            player.release();
        }
        if (mediaController != null) {
            mediaController.unbind();
        }
        super.onDetachedFromWindow();
    }
}
