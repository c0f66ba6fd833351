/*
 * Drives the play-now flows end to end. A PlayKit loopback server holds each file at PlayKit.limit
 * bytes, the engine downloads into the temp play-now folder, and MainActivity must start
 * TacoPlayerActivity only once the part file has grown past ten MiB. The entry points covered are
 * the link dialog, a direct presenter call followed by cancel, the torrent dialog, a downloading
 * row and a completed torrent's menu. PlayKit opens and closes the player by hand, and after those
 * steps the tests read the engine's task status, the intent extras and the play records. limit is
 * shared static state, so tearDown restores it.
 */
package zmob.com.magnetman.ui.player

import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import com.xunlei.downloadlib.XLTaskHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import zmob.com.magnetman.R
import zmob.com.magnetman.TestFiles
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.magnetman.data.local.playRecord.PlayTorrentFileInfo
import zmob.com.magnetman.data.setting.SettingsManager
import zmob.com.magnetman.other.Utils.StorgeUtils
import zmob.com.magnetman.other.view.dialog.AddTorrentDownloadDialog.AddTorrentDownloadDialog
import zmob.com.magnetman.other.view.dialog.CompeleteMenuDialog.CompeleteMenuDialog
import zmob.com.magnetman.other.view.dialog.addDownloadDialog.AddDownloadDialog
import zmob.com.magnetman.other.view.dialog.selectVideoFileDialog.SelectVideoFileDialog
import zmob.com.magnetman.services.XLThunderService
import zmob.com.magnetman.services.XLThunderService.TaskItemType
import zmob.com.magnetman.ui.download.DownloadFragment
import zmob.com.magnetman.ui.download.DownloadingFragment
import zmob.com.magnetman.ui.download.record.DownloadDoneFragment
import zmob.com.magnetman.ui.main.MainActivity
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class PlayNowTest {

    /**
     * Ten MiB in bytes. The tests serve files 64 KiB larger than this and set limit just at or
     * just past it to hold a download on either side of the threshold.
     */
    private val tenMb = 10L * 1024 * 1024
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var dir: File
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        TestSupport.offline()
        TestSupport.hostService()
        // The period is set before the activity and its service are built below.
        XLThunderService.UPDATE_DUTION = 400
        // Storing the flag makes MainActivity skip the intro.
        SettingsManager(app).put("pref_key_go_into", true)
        // A temp folder is created for each test's served files; tearDown deletes it.
        dir = Files.createTempDirectory("play").toFile()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestSupport.deliverServiceStarts()
        // Drains every activity start made during launch, so later peek and nextStartedActivity
        // calls can see only the player start.
        while (shadowOf(main.get()).nextStartedActivity != null) continue
    }

    @After
    fun tearDown() {
        // An unreset limit would stall the next test's server at the old byte count.
        PlayKit.limit = Long.MAX_VALUE
        dir.deleteRecursively()
    }

    /**
     * The presenter is nullable on the activity; the !! fails at once if it has not been set.
     */
    private val presenter get() = main.get().downloadPresenter!!

    /**
     * Waits until a fragment of type T has a view, then returns it; single() fails if two copies
     * are attached. The list is passed as a lambda so that it is read again after each idle, and
     * it can be a child manager's list.
     */
    private inline fun <reified T : Fragment> shown(crossinline fragments: () -> List<Fragment> = { main.get().supportFragmentManager.fragments }): T {
        PlayKit.run { fragments().any { it is T && it.view != null } }
        return fragments().filterIsInstance<T>().single()
    }

    /**
     * RecyclerView rows are bound only after layout, so this waits until a holder exists at
     * [position].
     */
    private fun row(list: RecyclerView, position: Int): View {
        PlayKit.run { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Opens the download page and switches its inner tab, where index 0 is the downloading list
     * and any other index is the done list, and returns that page's root view.
     */
    private fun tab(index: Int): View {
        main.get().findViewById<View>(R.id.navigation_downloading).performClick()
        val download = shown<DownloadFragment>()
        download.switchTab(index)
        val children = { download.childFragmentManager.fragments }
        val page = if (index == 0) shown<DownloadingFragment>(children) else shown<DownloadDoneFragment>(children)
        return page.view!!
    }

    /**
     * These three helpers read back the extras that MainActivity put on the player's intent.
     */
    private fun playUrl(player: ActivityController<TacoPlayerActivity>) = player.get().intent.getStringExtra(TacoPlayerActivity.INTENT_PLAY_URL_TAG)
    private fun task(player: ActivityController<TacoPlayerActivity>) = player.get().intent.getParcelableExtra<TaskItem>(TacoPlayerActivity.INTENT_TASK_ITEM_TAG)!!
    private fun fileInfo(player: ActivityController<TacoPlayerActivity>) = player.get().intent.getParcelableExtra<PlayTorrentFileInfo>(TacoPlayerActivity.INTENT_PLAY_TORRENT_INFO)


    @Test
    fun linkDialogPlayOpensThePlayerOnlyPastTenMegabytesAndClosingStopsThePlayTask() {
        // The file is 64 KiB past ten MiB, so it can be held at exactly ten MiB or just past it.
        TestFiles.file(dir, "clip.mp4", (tenMb + 65536).toInt())
        PlayKit.limit = tenMb
        val url = PlayKit.serveHeld(dir) + "clip.mp4"
        presenter.addDownloadUrl(url)
        // The link dialog's play button starts the play task, and the run below waits for the
        // loading dialog.
        shown<AddDownloadDialog>().view!!.findViewById<View>(R.id.play_btn).performClick()
        PlayKit.run { main.get().loadingDialog?.isAdded == true }

        val part = File(StorgeUtils.getTempPlayNowDir(app), "clip.mp4")
        // The server stalls at limit, so the part file settles at exactly tenMb.
        PlayKit.run { part.length() == tenMb }
        var polls = 0
        // Ten rounds, each idling 300 ms, give 3 s of looper time for service polls at exactly ten
        // MiB; no activity may start, so the threshold must be passed, not just reached.
        PlayKit.run { ++polls > 10 }
        assertNull(shadowOf(main.get()).peekNextStartedActivity())

        // Half of the remaining 64 KiB is released, which pushes the download past ten MiB.
        PlayKit.limit = tenMb + 32768
        val player = PlayKit.openPlayer(main)
        assertFalse(main.get().loadingDialog!!.isAdded)
        assertEquals(url, task(player).taskOriginUrl)
        assertEquals(Uri.fromFile(part).toString(), playUrl(player))
        // A plain link carries no torrent file info.
        assertNull(fileInfo(player))
        val engine = XLTaskHelper.instance(app)
        // Per the test's name, closing the player stops the play task; the engine status is
        // checked as it goes from 1 here to 0 after closePlayer.
        assertEquals(1, engine.getTaskInfo(task(player).taskID!!).mTaskStatus)

        PlayKit.closePlayer(player, main)
        PlayKit.run { engine.getTaskInfo(task(player).taskID!!).mTaskStatus == 0 }
    }

    @Test
    fun cancelOnTheLoadingDialogStopsThePlayTask() {
        TestFiles.file(dir, "clip.mp4", (tenMb + 65536).toInt())
        // 1 MiB is far below the threshold, so the player cannot open before cancel.
        PlayKit.limit = 1L shl 20
        presenter.startThunderPlayNow(PlayKit.serveHeld(dir) + "clip.mp4")
        PlayKit.run { main.get().loadingDialog?.isAdded == true }
        val part = File(StorgeUtils.getTempPlayNowDir(app), "clip.mp4")
        PlayKit.run { part.length() == 1L shl 20 }

        main.get().loadingDialog!!.view!!.findViewById<View>(R.id.cancel_btn).performClick()
        var polls = 0
        // Ten rounds pass with the file held; after the hold is lifted, polls counts on from 11 to
        // 31, giving a task that still ran 20 rounds to fetch much more.
        PlayKit.run { ++polls > 10 }
        PlayKit.limit = Long.MAX_VALUE
        PlayKit.run { ++polls > 30 }
        assertFalse(main.get().loadingDialog!!.isAdded)
        // Under 2 MiB shows that the download did not go on after the 1 MiB hold was lifted.
        assertTrue(part.length() < 2L shl 20)
        assertNull(shadowOf(main.get()).peekNextStartedActivity())
    }

    @Test
    fun torrentDialogPlayOpensThePlayerOnTheOneChosenFile() {
        TestFiles.file(dir, "movie/a.mp4", 1024)
        // a.mp4 is 1 KiB and b.mp4 passes ten MiB once it is held 32 KiB over, so only b can open
        // the player.
        TestFiles.file(dir, "movie/b.mp4", (tenMb + 65536).toInt())
        PlayKit.limit = tenMb + 32768
        TestFiles.torrent(dir, "movie", PlayKit.serveHeld(dir))
        presenter.getTorrentInfo(File(dir, "movie.torrent").path)
        val dialog = shown<AddTorrentDownloadDialog>().view!!
        // Row 1 selects b.mp4, and the play button then becomes visible.
        row(dialog.findViewById(R.id.files_list), 1).performClick()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.play_btn).visibility)
        dialog.findViewById<View>(R.id.play_btn).performClick()
        PlayKit.run { main.get().loadingDialog != null } // shown; past 10 MB it may close again before a look

        val player = PlayKit.openPlayer(main)
        assertEquals(1, fileInfo(player)!!.mFileIndex)
        assertEquals("b.mp4", fileInfo(player)!!.mFileName)
        val folder = File(StorgeUtils.getTempPlayNowDir(app), "movie")
        assertEquals(Uri.fromFile(File(folder, "b.mp4")).toString(), playUrl(player))
        // a.mp4 was not picked, so it is never fetched into the temp folder.
        assertFalse(File(folder, "a.mp4").exists())
    }

    @Test
    fun downloadingTaskPlaysFromItsRowKeepsDownloadingWhenClosedAndThePlayerFollowsItsMove() {
        TestFiles.file(dir, "clip.mp4", (tenMb + 65536).toInt())
        PlayKit.limit = tenMb + 32768
        val url = PlayKit.serveHeld(dir) + "clip.mp4"
        presenter.addThunderDownloadUrl(url)
        // Waits until the engine's downloaded size passes ten MiB; until exactly one task is
        // listed, singleOrNull yields 0.
        PlayKit.run { (presenter.loadStartTaskList(TaskItemType.DOWNLOADING)!!.singleOrNull()?.taskDowenloadedSize ?: 0) > tenMb }
        val list = tab(0).findViewById<RecyclerView>(R.id.recyclerView)
        // The main view is tapped first so that the row's play control is available to the next
        // click.
        row(list, 0).findViewById<View>(R.id.mainView).performClick()
        row(list, 0).findViewById<View>(R.id.sub_controll_play).performClick()

        var player = PlayKit.openPlayer(main)
        assertEquals(url, task(player).taskOriginUrl)
        PlayKit.closePlayer(player, main)
        var polls = 0
        PlayKit.run { ++polls > 10 }
        // Ten rounds after the player closes, the status is still 1: unlike a play-now task, a
        // normal download keeps running.
        assertEquals(1, XLTaskHelper.instance(app).getTaskInfo(task(player).taskID!!).mTaskStatus)

        row(list, 0).findViewById<View>(R.id.sub_controll_play).performClick()
        player = PlayKit.openPlayer(main)
        val fragment = player.get().tacoPlayerFragment!!
        // Lifting the hold lets the download finish; the fragment's playUrl must then change to
        // the file's new location.
        PlayKit.limit = Long.MAX_VALUE
        PlayKit.run { fragment.playUrl != playUrl(player) }
        val moved = File(Uri.parse(fragment.playUrl).path!!)
        // tenMb + 65536 is the full served file.
        assertEquals(tenMb + 65536, moved.length())
        assertFalse(moved.path.contains(".Temp"))
        // The record is read only after the data source's pending work has drained.
        TestSupport.drain(LocalDataSource.getInstance(app))
        assertEquals(url, TestSupport.playRecords().single().LocalUrl)
    }

    @Test
    fun completedTorrentAsksWhichVideoToPlayAndKeepsTheRecordOfTheFilePlayedLast() {
        TestFiles.file(dir, "movie/a.mp4", 5_300_000)
        TestFiles.file(dir, "movie/b.mp4", 5_300_000)
        // The plain server does not hold, so both files download in full.
        TestFiles.torrent(dir, "movie", TestFiles.serve(dir))
        // Both file indices, 0 and 1, are chosen for download.
        presenter.addTorrenttask("movie", File(dir, "movie.torrent").path, arrayListOf(0, 1))
        PlayKit.run { presenter.loadStartTaskList(TaskItemType.COMPELETE)!!.isNotEmpty() }
        val list = tab(1).findViewById<RecyclerView>(R.id.recyclerView)

        // Each pick taps the completed row, presses play in the completed menu, chooses the file
        // row at [index] in the video chooser and waits for the player.
        fun pick(index: Int): ActivityController<TacoPlayerActivity> {
            row(list, 0).performClick()
            shown<CompeleteMenuDialog>().view!!.findViewById<View>(R.id.play_btn).performClick()
            row(shown<SelectVideoFileDialog>().view!!.findViewById(R.id.files_list), index).performClick()
            return PlayKit.openPlayer(main)
        }
        var player = pick(1)
        assertEquals(1, fileInfo(player)!!.mFileIndex)
        val played = File(Uri.parse(playUrl(player)).path!!)
        assertEquals("b.mp4", played.name)
        assertEquals(5_300_000L, played.length())
        // The played path is the finished file, not a copy under .Temp.
        assertFalse(played.path.contains(".Temp"))
        // The torrent keeps a single record that holds the index of the last file played.
        PlayKit.run { TestSupport.playRecords().singleOrNull()?.playFileIndex == 1 }
        PlayKit.closePlayer(player, main)

        player = pick(0)
        assertEquals(0, fileInfo(player)!!.mFileIndex)
        // Still one record after the second play, now with index 0, so playing another file
        // updates the record rather than adding one.
        PlayKit.run { TestSupport.playRecords().singleOrNull()?.playFileIndex == 0 }
    }
}
