/*
 * Exercises the download lists through their UI under Robolectric, against a server from
 * DownloadKit.slowServer(); the tests expect its tasks to still be running when they pause them.
 * Each test starts the activity through DownloadKit, opens the downloading and completed lists,
 * and adds URLs. It then polls with waitFor until the stored tasks and the adapters reach the
 * expected state. Helpers confirm the latest MaterialDialog, fire a popup menu item directly, and
 * pull the player intent off the activity's started-activity queue. The server is created per test
 * instance and stopped, along with DownloadKit, after every test.
 */
package zmob.com.magnetman.ui.download

import android.content.Intent
import android.view.View
import android.widget.PopupMenu
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import zmob.com.magnetman.DownloadKit
import zmob.com.magnetman.DownloadKit.completed
import zmob.com.magnetman.DownloadKit.download
import zmob.com.magnetman.DownloadKit.downloading
import zmob.com.magnetman.DownloadKit.rows
import zmob.com.magnetman.DownloadKit.waitFor
import zmob.com.magnetman.R
import zmob.com.magnetman.TestFiles
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus
import zmob.com.magnetman.other.view.dialog.CompeleteMenuDialog.CompeleteMenuDialog
import zmob.com.magnetman.ui.main.MainActivity
import zmob.com.magnetman.ui.player.TacoPlayerActivity
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class DownloadListsTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own server.
     */
    private val slow: HttpServer = DownloadKit.slowServer()

    @After
    fun tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        slow.stop(0)
        DownloadKit.stop()
    }

    private fun confirm(withFiles: Boolean) {
        // Takes the most recently shown dialog; the cast throws if the confirmation is not a
        // MaterialDialog.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The prompt checkbox decides whether the delete also removes files on disk; the tests
        // assert file existence to match this flag.
        dialog.isPromptCheckBoxChecked = withFiles
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
    }

    /**
     * Both checks are needed: a size check alone would pass while a task is still paused or
     * queued.
     */
    private fun running(n: Int) = downloading().size == n && downloading().all { it.taskStatus == TaskStatus.DOWNLOADING }

    private fun menu(activity: MainActivity, item: Int) {
        activity.findViewById<View>(R.id.download_more_btn).performClick()
        // The shadow keeps the last popup created; calling its listener directly selects the item
        // without touching the popup's views.
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    /** The play URL the player was started with. */
    private fun playUrl(activity: MainActivity): String {
        var player: Intent? = null
        waitFor {
            // generateSequence stops when nextStartedActivity returns null, so each pass drains
            // the queue and keeps the last player intent; other intents drained here are
            // discarded.
            generateSequence { shadowOf(activity).nextStartedActivity }.forEach { if (it.component?.className == TacoPlayerActivity::class.java.name) player = it }
            player != null
        }
        // Both !! throw if no player intent was found or it carries no play URL extra.
        return player!!.getStringExtra(TacoPlayerActivity.INTENT_PLAY_URL_TAG)!!
    }

    @Test
    fun aRowPausesResumesPlaysAndDeletesWithItsFile() {
        val activity = DownloadKit.start()
        val (list, _) = DownloadKit.openDownloads(activity)
        download(activity, DownloadKit.url(slow, "a.mkv"))
        waitFor { running(1) }
        // The same control button pauses a running task; the next click on it resumes it.
        rows(list).single().findViewById<View>(R.id.control_btn).performClick()
        waitFor { downloading()[0].taskStatus == TaskStatus.PAUSE }
        rows(list).single().findViewById<View>(R.id.control_btn).performClick()
        waitFor { running(1) }

        // A tap on the row body comes before each sub-control tap; the test relies on it to reach
        // the play and remove buttons.
        rows(list).single().findViewById<View>(R.id.mainView).performClick()
        rows(list).single().findViewById<View>(R.id.sub_controll_play).performClick()
        assertTrue(playUrl(activity).endsWith("a.mkv"))

        // The path is read before deletion because the task leaves the list once it is removed.
        val file = File(downloading()[0].taskLocalPath)
        assertTrue(file.exists())
        rows(list).single().findViewById<View>(R.id.mainView).performClick()
        rows(list).single().findViewById<View>(R.id.sub_controll_remove).performClick()
        confirm(withFiles = true)
        // Waits for both the stored tasks and the adapter, since the row can outlive the task
        // briefly.
        waitFor { downloading().isEmpty() && list.mDownloadingAdapter!!.lists.isEmpty() }
        assertFalse(file.exists())
    }

    @Test
    fun multiSelectStopsStartsAndDeletesTheSelection() {
        val activity = DownloadKit.start()
        val (list, _) = DownloadKit.openDownloads(activity)
        download(activity, DownloadKit.url(slow, "a.mkv"))
        download(activity, DownloadKit.url(slow, "b.mkv"))
        waitFor { running(2) }
        // A long press enters selection mode, shown by the bottom toolbar appearing and the
        // navigation bar hiding; select-all then marks every row. It repeats before each bulk
        // action, and after the delete the navigation bar is expected to be visible again.
        val select = {
            rows(list)[0].findViewById<View>(R.id.mainView).performLongClick()
            assertEquals(View.VISIBLE, list.view!!.findViewById<View>(R.id.toolbar_bottom).visibility)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.navigationBar).visibility)
            list.view!!.findViewById<View>(R.id.selected_all).performClick()
        }
        select()
        list.view!!.findViewById<View>(R.id.stop_Btn).performClick()
        waitFor { downloading().all { it.taskStatus == TaskStatus.PAUSE } }
        select()
        list.view!!.findViewById<View>(R.id.start_Btn).performClick()
        waitFor { running(2) }
        select()
        list.view!!.findViewById<View>(R.id.del_Btn).performClick()
        confirm(withFiles = true)
        waitFor { downloading().isEmpty() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.navigationBar).visibility)
    }

    @Test
    fun theMoreMenuPausesStartsAndDeletesAllAndPausingKeepsQueuedTasksPaused() {
        // With the download count set to 1, only one task runs at a time, so the second added task
        // waits in the queue.
        val activity = DownloadKit.start(mapOf("pref_key_download_count" to 1))
        DownloadKit.openDownloads(activity)
        download(activity, DownloadKit.url(slow, "a.mkv"))
        waitFor { running(1) }
        download(activity, DownloadKit.url(slow, "b.mkv"))
        // Only the size is awaited here, because the second task is queued rather than
        // downloading.
        waitFor { downloading().size == 2 }

        menu(activity, R.id.download_pause_all)
        waitFor { downloading().all { it.taskStatus == TaskStatus.PAUSE } }
        // The sleep and one waitFor pass give pending work time to run. The assertion after them
        // catches the queued task being started once the first one pauses.
        Thread.sleep(300)
        waitFor { true }
        assertEquals(listOf(TaskStatus.PAUSE, TaskStatus.PAUSE), downloading().map { it.taskStatus })

        menu(activity, R.id.download_start_all)
        // With a limit of 1, start-all gives the first task DOWNLOADING and the second QUEUE, in
        // list order.
        waitFor { downloading().map { it.taskStatus } == listOf(TaskStatus.DOWNLOADING, TaskStatus.QUEUE) }
        menu(activity, R.id.download_delete_all)
        confirm(withFiles = true)
        waitFor { downloading().isEmpty() }
    }

    @Test
    fun aCompletedTaskPlaysAndDeletesWithOrWithoutItsFile() {
        val activity = DownloadKit.start()
        val (_, done) = DownloadKit.openDownloads(activity)
        val dir = Files.createTempDirectory("files").toFile()
        // 11 shl 20 is 11,534,336 bytes, and 1 shl 20 below is 1,048,576 bytes.
        TestFiles.file(dir, "big.mp4", 11 shl 20)
        TestFiles.file(dir, "small.mp4", 1 shl 20)
        val base = TestFiles.serve(dir)
        download(activity, base + "big.mp4")
        download(activity, base + "small.mp4")
        waitFor { completed().size == 2 && done.mCompeleteAdapter!!.lists.size == 2 }
        val big = completed().first { it.taskName == "big.mp4" }
        val small = completed().first { it.taskName == "small.mp4" }
        // Maps a task to its row through its adapter index; an index of -1 or a row not attached
        // makes the lookup throw.
        val row = { task: Any -> rows(done)[done.mCompeleteAdapter!!.lists.indexOf(task)] }

        // a finished file plays whatever its size
        row(small).performClick()
        DownloadKit.waitForFragment<CompeleteMenuDialog>(activity).view!!.findViewById<View>(R.id.play_btn).performClick()
        assertTrue(playUrl(activity).endsWith("small.mp4"))

        row(big).performClick()
        DownloadKit.waitForFragment<CompeleteMenuDialog>(activity).view!!.findViewById<View>(R.id.del_btn).performClick()
        // Without files, only the record goes: the completed count drops to 1 and the big file
        // stays on disk.
        confirm(withFiles = false)
        waitFor { completed().size == 1 }
        assertTrue(File(big.taskLocalPath).exists())

        // A long press enters selection on the completed list, and its delete button removes the
        // selected task together with its file.
        row(small).performLongClick()
        done.view!!.findViewById<View>(R.id.del_Btn).performClick()
        confirm(withFiles = true)
        waitFor { completed().isEmpty() }
        assertFalse(File(small.taskLocalPath).exists())
    }
}
