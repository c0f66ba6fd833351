/*
 * Opens TacoPlayerActivity directly from an intent that carries a completed HTTP TaskItem and a
 * file URL to a 1024-byte clip, whose duration Robolectric's metadata shadow reports as 600000 ms.
 * One test plays, switches the aspect ratio through the menu dialog and closes, then checks the
 * play record left behind. The other stores a record at 240000 ms first and checks that playback
 * resumes from there. In both tests the record is read only after the data source is drained.
 */
package zmob.com.magnetman.ui.player

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import tcking.github.com.giraffeplayer2.VideoDisplay
import tcking.github.com.giraffeplayer2.VideoView
import zmob.com.magnetman.R
import zmob.com.magnetman.TestFiles
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType
import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.magnetman.other.view.dialog.CompeleteMenuDialog.PlayerAspectMenuDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var task: TaskItem
    private lateinit var url: String

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        TestSupport.hostService()
        val file = TestFiles.file(app.filesDir, "clip.mp4", 1024)
        // The shadow retriever returns this duration for the clip's path, so the record's total
        // must be 600000 ms, ten minutes.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "600000")
        url = Uri.fromFile(file).toString()
        // The first argument, 7, must come back as the record's taskHash.
        task = TaskItem(7, 1L, "http://127.0.0.1/clip.mp4", TaskType.HTTP, TaskStatus.COMPELETE, 100, "clip.mp4", file.path,
                0, 1024, 1024, 1, 1, 0, 0, null, null, false)
    }

    /**
     * The task is cast to Parcelable so that the Parcelable overload of putExtra is chosen.
     */
    private fun open() = Robolectric.buildActivity(TacoPlayerActivity::class.java, Intent(app, TacoPlayerActivity::class.java)
            .putExtra(TacoPlayerActivity.INTENT_TASK_ITEM_TAG, task as Parcelable)
            .putExtra(TacoPlayerActivity.INTENT_PLAY_URL_TAG, url)).setup()


    @Test
    fun playerShowsTheTitleSwitchesAspectAndRecordsPositionDurationAndScreenshot() {
        val player = open()
        val video = player.get().findViewById<VideoView>(R.id.video_view)
        // Waits for the record created on open and for playback to be running.
        PlayKit.run { TestSupport.playRecords().size == 1 && video.player.isPlaying }
        assertEquals("clip.mp4", player.get().findViewById<TextView>(R.id.player_title).text.toString())

        player.get().findViewById<View>(R.id.player_aspect_btn).performClick()
        PlayKit.run { player.get().supportFragmentManager.fragments.any { it is PlayerAspectMenuDialog } }
        val menu = player.get().supportFragmentManager.fragments.filterIsInstance<PlayerAspectMenuDialog>().single()
        // After btn_04 the display must settle at 16:9, with width*9 and height*16 allowed to
        // differ by under 32; for example, 1600x900 gives 14400 on both sides.
        menu.view!!.findViewById<View>(R.id.btn_04).performClick()
        val display = (0 until video.childCount).map { video.getChildAt(it) }.filterIsInstance<VideoDisplay>().single()
        PlayKit.run { display.height > 0 && Math.abs(display.width * 9 - display.height * 16) < 32 }

        // About 2.5 s of wall time passes with the looper running, so playback moves on before the
        // player closes.
        val sampled = System.currentTimeMillis() + 2500
        PlayKit.run { System.currentTimeMillis() > sampled }
        // The full close sequence runs so the record is written as on a real exit.
        player.pause().stop().destroy()
        TestSupport.drain(LocalDataSource.getInstance(app))
        val record = TestSupport.playRecords().single()
        assertEquals(7, record.taskHash)
        assertEquals(600000L, record.totalPlayTime)
        assertTrue(record.lastPlayTime > 0)
        // The screenshot file must exist and have content.
        assertTrue(File(record.image!!).length() > 0)
    }

    @Test
    fun aStoredRecordResumesPlayAtItsPosition() {
        var stored = false
        // The stored record is at position 240000 of a 600000 total, with hash 7 to match the
        // task.
        LocalDataSource.getInstance(app).addPlayRecord(PlayRecord(7, "clip.mp4", TaskType.HTTP, task.taskOriginUrl, null, 240000, 600000, -1, 5),
                object : LocalDataSourceInterface.AddPlayRecordCallBack {
                    override fun onPlayRecordAdded(record: PlayRecord) { stored = true }
                    override fun onPlayRecordExist(record: PlayRecord) {}
                    override fun onDataNotAvailable() {}
                })
        // The player must find the record when it opens, so the add has to complete first.
        TestSupport.waitUntil { stored }
        val player = open()
        val video = player.get().findViewById<VideoView>(R.id.video_view)
        PlayKit.run { video.player.isPlaying }
        assertTrue(video.player.currentPosition >= 240000)
        // closed before the player's first sample: the record keeps its position and duration
        player.pause().stop().destroy()
        TestSupport.drain(LocalDataSource.getInstance(app))
        val record = TestSupport.playRecords().single()
        // The check uses >= because playback may move a little past 240000 before close.
        assertTrue(record.lastPlayTime >= 240000)
        assertEquals(600000L, record.totalPlayTime)
    }
}
