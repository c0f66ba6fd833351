/*
 * Stand-in for giraffeplayer2's VideoInfo (the player library is not served by any registry): the
 * settings of one video view, set with chained setters. Each VideoView starts from a copy of
 * PlayerManager's default VideoInfo.
 */
package tcking.github.com.giraffeplayer2;

import java.util.ArrayList;
import java.util.List;

public class VideoInfo {

    private final List<Option> options = new ArrayList<>();
    private String title;
    private boolean fullScreenAnimation;
    private boolean fullScreenOnly;

    public VideoInfo() {
    }

    VideoInfo(VideoInfo defaults) {
        options.addAll(defaults.options);
        title = defaults.title;
        fullScreenAnimation = defaults.fullScreenAnimation;
        fullScreenOnly = defaults.fullScreenOnly;
    }

    public VideoInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    /** Kept for callers; this stand-in switches full screen without animation. */
    public VideoInfo setFullScreenAnimation(boolean fullScreenAnimation) {
        this.fullScreenAnimation = fullScreenAnimation;
        return this;
    }

    /** When true, toggleFullScreen enters full screen but never leaves it. */
    public VideoInfo setFullScreenOnly(boolean fullScreenOnly) {
        this.fullScreenOnly = fullScreenOnly;
        return this;
    }

    public boolean isFullScreenOnly() {
        return fullScreenOnly;
    }

    /** An option of the same category and name replaces the one added before. */
    public VideoInfo addOption(Option option) {
        options.removeIf(o -> o.category == option.category && o.name.equals(option.name));
        options.add(option);
        return this;
    }
}
