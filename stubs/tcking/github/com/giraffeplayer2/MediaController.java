/*
 * Stand-in for giraffeplayer2's MediaController (the player library is not served by any
 * registry): the controls a VideoView gets from PlayerManager's generator. All calls come on the
 * main thread.
 */
package tcking.github.com.giraffeplayer2;

public interface MediaController {

    /**
     * Once, when the VideoView is created (inflated). The controller adds its views to videoView (a
     * FrameLayout, whose first child is the video display) and works the player through
     * videoView.getPlayer().
     */
    void bind(VideoView videoView);

    /** The VideoView left the window; its player was released just before (onRelease). */
    void unbind();

    /** start() began or resumed play. */
    void onStart(GiraffePlayer player);

    /** pause() stopped play. */
    void onPause(GiraffePlayer player);

    /** Play reached the end (only when the duration is known). */
    void onCompletion(GiraffePlayer player);

    /** release(): the player stopped for good; get its last position before this returns. */
    void onRelease(GiraffePlayer player);
}
