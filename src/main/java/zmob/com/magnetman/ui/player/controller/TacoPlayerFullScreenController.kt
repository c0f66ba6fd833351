/*
 * MediaController for GiraffePlayer. bind adds an overlay to the VideoView and wires the tap
 * toggle, play/pause, aspect menu and seek bar. A Handler refreshes the seek bar and time once a
 * second from bind until unbind or onRelease. The player callbacks switch the play icon and apply
 * a pending resume position once. changPlayUrl swaps the source while keeping the position and
 * play state.
 */
package zmob.com.magnetman.ui.player.controller

import android.content.Context
import android.os.Handler
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView

import tcking.github.com.giraffeplayer2.GiraffePlayer
import tcking.github.com.giraffeplayer2.MediaController
import tcking.github.com.giraffeplayer2.VideoView

import zmob.com.magnetman.R
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.other.Utils.DateUtils
import zmob.com.magnetman.other.view.dialog.CompeleteMenuDialog.PlayerAspectMenuDialog
import zmob.com.magnetman.other.view.dialog.downloadMenuDialog.DownloadMenuSelectCallBack

/**
 * Full-screen controls over the video: the task's title, an aspect-ratio menu, play/pause and a
 * seek bar with the play time. A tap on the video shows or hides them.
 */
class TacoPlayerFullScreenController(private val context: Context,
                                     private val fragmentManager: FragmentManager,
                                     private val taskItem: TaskItem) : MediaController {

    /**
     * The dialog's index selects the ratio; an index outside 0..4 throws.
     */
    companion object {
        /**
         * Aspect ratio for each choice of PlayerAspectMenuDialog, in its button order: fit, fill,
         * wrap, 16:9, 4:3.
         */
        private val ASPECT_RATIOS = intArrayOf(
                GiraffePlayer.ASPECT_FIT_PARENT,
                GiraffePlayer.ASPECT_FILL_PARENT,
                GiraffePlayer.ASPECT_WRAP_CONTENT,
                GiraffePlayer.ASPECT_16_9,
                GiraffePlayer.ASPECT_4_3)
    }

    /**
     * Both are null while unbound, and the safe calls below then do nothing.
     */
    private var videoView: VideoView? = null
    private var controllerView: View? = null

    /**
     * Where the next start seeks to; 0 once used.
     */
    private var lastPosition = 0L

    /**
     * Handler() binds to the looper of the thread that constructs it, so the runnables run there.
     */
    private val mHandler = Handler()
    private val progressRunnable = object : Runnable {
        // Re-posts itself every 1000 ms; bind starts it, and unbind and onRelease stop it.
        override fun run() {
            updateProgress()
            mHandler.postDelayed(this, 1000)
        }
    }

    override fun bind(videoView: VideoView) {
        this.videoView = videoView
        // Inflated without attaching, then added, so its layout params come from videoView.
        val v = LayoutInflater.from(context).inflate(R.layout.layout_player_controller, videoView, false)
        videoView.addView(v)
        controllerView = v

        v.findViewById<TextView>(R.id.player_title).text = taskItem.taskName
        // The top bar's state decides for both bars: if it is visible, both become GONE, otherwise
        // both become VISIBLE.
        v.setOnClickListener {
            val bars = arrayOf(v.findViewById<View>(R.id.player_top_bar), v.findViewById<View>(R.id.player_bottom_bar))
            val visibility = if (bars[0].visibility == View.VISIBLE) View.GONE else View.VISIBLE
            for (bar in bars) {
                bar.visibility = visibility
            }
        }
        // The icon is not changed here; onStart and onPause update it when the player reports the
        // change.
        v.findViewById<ImageButton>(R.id.player_play_btn).setOnClickListener {
            val player = videoView.player
            if (player.isPlaying) {
                player.pause()
            } else {
                player.start()
            }
        }
        v.findViewById<Button>(R.id.player_aspect_btn).setOnClickListener {
            PlayerAspectMenuDialog().apply {
                setDownloadMenuSelectCallBack(object : DownloadMenuSelectCallBack {
                    override fun onSelectIndex(index: Int) {
                        // The qualified this reads the current videoView, so a choice made after
                        // unbind does nothing.
                        this@TacoPlayerFullScreenController.videoView?.player?.aspectRatio(ASPECT_RATIOS[index])
                    }

                    override fun onDialogDismiss() {
                    }
                })
            }.show(fragmentManager)
        }
        v.findViewById<SeekBar>(R.id.player_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Progress is in milliseconds because updateProgress sets max to the duration.
                videoView.player.seekTo(seekBar.progress.toLong())
                updateProgress()
            }
        })
        // The first refresh runs at once, then every second.
        mHandler.post(progressRunnable)
    }

    override fun unbind() {
        mHandler.removeCallbacks(progressRunnable)
        // Removing the overlay and clearing both fields makes later updates return early.
        videoView?.removeView(controllerView)
        controllerView = null
        videoView = null
    }

    /**
     * The first start after setLastPosition seeks there.
     */
    override fun onStart(player: GiraffePlayer) {
        // After setLastPosition(90000), the first onStart seeks to 90000 and resets the field to
        // 0, so a start after a pause does not jump back.
        if (lastPosition > 0) {
            val position = lastPosition
            lastPosition = 0
            player.seekTo(position)
        }
        // Shows the pause icon and refreshes the time right away instead of waiting for the next
        // tick.
        updatePlayButton(true)
        updateProgress()
    }

    override fun onPause(player: GiraffePlayer) {
        updatePlayButton(false)
    }

    override fun onCompletion(player: GiraffePlayer) {
        // Completion shows the play icon and the final position.
        updatePlayButton(false)
        updateProgress()
    }

    override fun onRelease(player: GiraffePlayer) {
        // Stops the refresh so no tick reads the released player.
        mHandler.removeCallbacks(progressRunnable)
        updatePlayButton(false)
    }

    /**
     * Plays url instead of the current path, from the same position, and keeps playing if it was.
     */
    fun changPlayUrl(url: String) {
        // Does nothing while unbound.
        val view = videoView ?: return
        val player = view.player
        // Position and play state are read before setVideoPath replaces the source.
        val position = player.currentPosition
        val wasPlaying = player.isPlaying
        view.setVideoPath(url)
        // Seeks the new source to the same millisecond.
        player.seekTo(position)
        if (wasPlaying) {
            player.start()
        }
    }

    /**
     * Milliseconds to seek to once play starts.
     */
    fun setLastPosition(position: Long) {
        lastPosition = position
    }

    /**
     * controllerView is null after unbind, so the update is skipped.
     */
    private fun updatePlayButton(playing: Boolean) {
        controllerView?.findViewById<ImageButton>(R.id.player_play_btn)?.setImageResource(
                if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
    }

    /**
     * An unknown duration (streams) disables the seek bar and shows the play time only.
     */
    private fun updateProgress() {
        // Returns early while unbound.
        val v = controllerView ?: return
        val player = videoView?.player ?: return
        val position = player.currentPosition
        val duration = player.duration
        val seekBar = v.findViewById<SeekBar>(R.id.player_seekbar)
        if (duration > 0) {
            seekBar.isEnabled = true
            // With a duration of 125000 ms, max becomes 125000 and progress the position, both
            // converted to Int.
            seekBar.max = duration.toInt()
            seekBar.progress = position.toInt()
            v.findViewById<TextView>(R.id.player_time).text = DateUtils.formatMilliSecond(position) + " / " + DateUtils.formatMilliSecond(duration)
        } else {
            // A duration of 0 or less (unknown) disables seeking.
            seekBar.isEnabled = false
            v.findViewById<TextView>(R.id.player_time).text = DateUtils.formatMilliSecond(position)
        }
    }
}
