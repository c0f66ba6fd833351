/*
 * Stand-in for giraffeplayer2's PlayerManager (the player library is not served by any registry):
 * the process-wide default VideoInfo and the generator that gives each new VideoView its
 * MediaController.
 */
package tcking.github.com.giraffeplayer2;

import android.content.Context;

public class PlayerManager {

    private static final PlayerManager INSTANCE = new PlayerManager();

    private final VideoInfo defaultVideoInfo = new VideoInfo();
    private MediaControllerGenerator mediaControllerGenerator;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public VideoInfo getDefaultVideoInfo() {
        return defaultVideoInfo;
    }

    /** Used by every VideoView created afterwards. */
    public void setMediaControllerGenerator(MediaControllerGenerator mediaControllerGenerator) {
        this.mediaControllerGenerator = mediaControllerGenerator;
    }

    MediaControllerGenerator getMediaControllerGenerator() {
        return mediaControllerGenerator;
    }

    public interface MediaControllerGenerator {
        /** May return null: the view then has no controller. */
        MediaController create(Context context, VideoInfo videoInfo);
    }
}
