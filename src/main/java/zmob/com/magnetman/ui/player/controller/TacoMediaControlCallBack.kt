/*
 * Player callbacks for release, with position, duration and a nullable screenshot, and for first
 * playback.
 */
package zmob.com.magnetman.ui.player.controller

interface TacoMediaControlCallBack {

    //视频进度
    fun onPlayerRealase(postion: Int, duration: Int, screenshot: String?)

    fun onPalyerFirstPlaying()

}
