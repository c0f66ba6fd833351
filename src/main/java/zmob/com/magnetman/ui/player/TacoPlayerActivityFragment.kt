/*
 * Plays a download task's video URL in a full-screen player and keeps a play-history record for
 * it. onCreateView sets decoder options and one shared controller; onViewCreated loads the URL,
 * then loads or creates the PlayRecord and starts playback once the store answers. While playing,
 * a Timer samples position, duration and a frame bitmap into fields that savePlayRecord writes to
 * the store on pause, stop, destroy and URL changes. taskItem and playUrl must be set before the
 * view is created, since both are read without fallbacks.
 */
package zmob.com.magnetman.ui.player

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.xunlei.downloadlib.parameter.TorrentFileInfo

import java.util.Timer
import java.util.TimerTask

import tcking.github.com.giraffeplayer2.Option
import tcking.github.com.giraffeplayer2.PlayerManager
import tcking.github.com.giraffeplayer2.VideoInfo
import tcking.github.com.giraffeplayer2.VideoView

import zmob.com.magnetman.R
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.magnetman.data.local.playRecord.PlayTorrentFileInfo
import zmob.com.magnetman.other.Utils.StorgeUtils
import zmob.com.magnetman.services.XLThunderService
import zmob.com.magnetman.ui.download.downloadPresenter.MainDownloadContract
import zmob.com.magnetman.ui.player.controller.TacoPlayerFullScreenController

class TacoPlayerActivityFragment : Fragment(), MainDownloadContract.View {

    /**
     * Adds player options to the default VideoInfo and installs a generator that hands every
     * player the same controller instance, so the fragment can later reach that controller to
     * switch URLs or set a resume position.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        //do config
        //disable hardware decoding (mediacodec)
        PlayerManager.getInstance().getDefaultVideoInfo().addOption(Option.create(4, "mediacodec", 0L))

        //开启重链接
        PlayerManager.getInstance().getDefaultVideoInfo().addOption(Option.create(4, "reconnect", 1L))
        //drop frames when decoding falls behind
        PlayerManager.getInstance().getDefaultVideoInfo().addOption(Option.create(4, "framedrop", 1L))
        //start on prepared
        PlayerManager.getInstance().getDefaultVideoInfo().addOption(Option.create(4, "start-on-prepared", 0x1400000L))
        PlayerManager.getInstance().getDefaultVideoInfo().addOption(Option.create(4, "http-detect-range-support", 1L));
        // 跳过环路滤波
        PlayerManager.getInstance().getDefaultVideoInfo().addOption(Option.create(4, "skip-loop-filter", 48L));
        //最大缓冲大小
        PlayerManager.getInstance().getDefaultVideoInfo().addOption(Option.create(4, "max-buffer-size", 5L * 1024 * 1024));

        // Requires taskItem to be set before the fragment's view is created; a null here throws.
        tacoPlayerMediaController = TacoPlayerFullScreenController(requireContext(), fragmentManager!!, taskItem!!)

        PlayerManager.getInstance().setMediaControllerGenerator(object : PlayerManager.MediaControllerGenerator {
            override fun create(context: Context, info: VideoInfo): TacoPlayerFullScreenController? {
                return tacoPlayerMediaController
            }
        })

        return inflater.inflate(R.layout.fragment_taco_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPlayer()
        initPlayRecord()
    }

    /**
     * Switches playback to another file or link; if a torrent file is given, its real index is
     * stored both in torrntFileInfo and in the record. Requires playReord to exist (after
     * initPlayRecord), since both the index update and savePlayRecord dereference it.
     */
    fun changgPlayUrl(task: TaskItem?, newPlayUrl: String?, torrentFileInfo: TorrentFileInfo?) {
        taskItem = task
        playUrl = newPlayUrl
        if (torrentFileInfo != null) {
            val playFileInfo = PlayTorrentFileInfo()
            playFileInfo.mFileIndex = torrentFileInfo.mRealIndex
            playFileInfo.mFileName = torrentFileInfo.mFileName
            torrntFileInfo = playFileInfo
            playReord!!.playFileIndex = torrentFileInfo.mRealIndex
        }
        // The record keeps its origin link (play history restarts the task from it).
        savePlayRecord()
        if (tacoPlayerMediaController != null) {
            tacoPlayerMediaController!!.changPlayUrl(playUrl!!)
        }

        Log.i("TAG", "改变播放连接：$playUrl")
    }

    private fun setupPlayer() {


        // Runs from onViewCreated because every call here needs the inflated view.
        view!!.findViewById<VideoView>(R.id.video_view).setVideoPath(playUrl)
        view!!.findViewById<VideoView>(R.id.video_view).getVideoInfo()
                .setTitle(taskItem!!.taskName!!)
                .setFullScreenAnimation(true)
                .setFullScreenOnly(true)
        view!!.findViewById<VideoView>(R.id.video_view).getPlayer().aspectRatio(0)

        view!!.findViewById<VideoView>(R.id.video_view).getPlayer().toggleFullScreen()
    }

    /**
     * Builds a fresh record with zero position and duration, using file index -1 when no torrent
     * file was chosen. The store answers through one of three callbacks; each starts playback and
     * sampling, so playback waits for the record lookup.
     */
    private fun initPlayRecord() {
        val title = taskItem!!.taskName
        val playFileIndex = torrntFileInfo?.mFileIndex ?: -1
        playReord = PlayRecord(taskItem!!.hash, title, taskItem!!.taskType, taskItem!!.taskOriginUrl, null, 0L, 0L, playFileIndex, System.currentTimeMillis())
        LocalDataSource.getInstance(requireContext()).addPlayRecord(playReord, object : LocalDataSourceInterface.AddPlayRecordCallBack {
            override fun onPlayRecordAdded(record: PlayRecord) {
                view!!.findViewById<VideoView>(R.id.video_view).getPlayer().start()
                startPlayRecord()
            }

            override fun onDataNotAvailable() {
                view!!.findViewById<VideoView>(R.id.video_view).getPlayer().start()
                startPlayRecord()
            }

            // An existing record replaces the fresh one, and its saved position is handed to the
            // controller so playback resumes there.
            override fun onPlayRecordExist(record: PlayRecord) {
                playReord = record
                tacoPlayerMediaController!!.setLastPosition(playReord!!.lastPlayTime)
                view!!.findViewById<VideoView>(R.id.video_view).getPlayer().start()
                startPlayRecord()
            }

        })

    }

    /**
     * The null check keeps one timer even though onStart, onResume and the record callbacks all
     * call this. First sample comes 2000 ms after the start, then every 5000 ms.
     */
    private fun startPlayRecord() {
        if (playRecordTimer == null) {
            playRecordTimer = Timer()
            playRecordTimer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    updatePlayRecord()
                }
            }, 2000, 5 * 1000)
        }
    }

    /**
     * The timer is set to null after cancelling because a cancelled java.util.Timer cannot accept
     * new tasks; the next start must build a new one.
     */
    private fun stopUpdatePlayeRecord() {
        if (playRecordTimer != null) {
            playRecordTimer!!.cancel()
            playRecordTimer!!.purge()
            playRecordTimer = null
        }

    }

    /**
     * Stops sampling, then tells XLThunderService the player is closing via an intent action.
     */
    private fun shutDownPlayer() {
        stopUpdatePlayeRecord()
        val intent = Intent(requireContext(), XLThunderService::class.java)
        intent.action = TacoPlayerActivity.PLAYER_ACTIVITY_CLOCE
        requireContext().startService(intent)
    }

    /**
     * Runs on the Timer thread; synchronized with savePlayRecord so a bitmap is not recycled or
     * replaced while it is being saved. The previous frame is recycled before a new one is taken,
     * so at most one sampled bitmap is held.
     */
    @Synchronized
    private fun updatePlayRecord() {
        if (playReord != null && view!!.findViewById<VideoView>(R.id.video_view) != null) {
            lastPostion = view!!.findViewById<VideoView>(R.id.video_view).getPlayer().getCurrentPosition()
            duration = view!!.findViewById<VideoView>(R.id.video_view).getPlayer().getDuration()
            if (screenShot != null) {
                if (!screenShot!!.isRecycled) {
                    screenShot!!.recycle()
                }
            }
            if (view!!.findViewById<VideoView>(R.id.video_view).getPlayer().getCurrentDisplay() != null)
                screenShot = view!!.findViewById<VideoView>(R.id.video_view).getPlayer().getCurrentDisplay().getBitmap()
        }
    }

    /**
     * Copies the last sample into the record and stamps the modification time. Example: a sample
     * of position 1500 and duration 60000 stores lastPlayTime 1500 and totalPlayTime 60000.
     */
    @Synchronized
    private fun savePlayRecord() {
        // Until the first sample the record keeps the values it has.
        if (lastPostion != -1L) {
            playReord!!.lastPlayTime = lastPostion
            playReord!!.totalPlayTime = duration
        }
        playReord!!.modeitydate = System.currentTimeMillis()
        // A live frame is written to storage under the task's origin URL and its path becomes the
        // record's image.
        if (screenShot != null) {
            if (!screenShot!!.isRecycled) {
                val imagePath = StorgeUtils.saveBitmapToSD(requireContext(), screenShot!!, taskItem!!.taskOriginUrl, "screenshot")
                playReord!!.image = imagePath
                Log.i("TAG", imagePath)
            }
        }
        // The store is only updated while the fragment is attached.
        if (isAdded)
            LocalDataSource.getInstance(requireContext()).updatePlayRecord(playReord)
    }

    override fun onStart() {
        super.onStart()
        startPlayRecord()
    }

    override fun onResume() {
        super.onResume()
        startPlayRecord()
    }

    /**
     * Saves first so the last sample taken before the timer stops reaches the store.
     */
    override fun onStop() {
        savePlayRecord()
        stopUpdatePlayeRecord()
        super.onStop()
    }

    override fun onPause() {
        savePlayRecord()
        stopUpdatePlayeRecord()
        super.onPause()
    }

    /**
     * Saves the final state before signalling the service that the player closed.
     */
    override fun onDestroy() {
        savePlayRecord()
        shutDownPlayer()
        super.onDestroy()
    }

    private var TAG = "TacoPlayer"
    private var tacoPlayerMediaController: TacoPlayerFullScreenController? = null

    var playUrl: String? = null

    var taskItem: TaskItem? = null

    /**
     * -1 means no sample yet; savePlayRecord then leaves position and duration as they are.
     */
    private var lastPostion: Long = -1
    private var duration: Long = -1
    /**
     * Read by initPlayRecord for the file index, so it must be set before the view is created to
     * be recorded from the start.
     */
    var torrntFileInfo: PlayTorrentFileInfo? = null
    private var playReord: PlayRecord? = null

    override var downloadPresenter: MainDownloadContract.Presenter? =null
    /**
     * Owned by this fragment: replaced and recycled only inside the synchronized methods.
     */
    private var screenShot: Bitmap? = null
    /**
     * Non-null only while sampling is scheduled.
     */
    private var playRecordTimer: Timer? = null
}
