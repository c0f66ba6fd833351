/*
 * Fills the local store and storage folders with known data, opens the space manager screen and
 * checks its six rows, the per-row clean buttons, clean-all and pull to refresh. setUp stores
 * three tasks, two play records, three history rows and one favorite, drains the source, and
 * writes temp, torrent and partial files. It then hosts the service, builds the activity and waits
 * for the rows to fill. Rows are read by adapter position and compared with strings built from the
 * same resources. later() moves the main-looper clock forward so delayed work runs, and tearDown
 * destroys the activity and tears Glide down.
 */
package zmob.com.magnetman.ui.storage

import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import io.netopen.hotbitmapgg.library.view.RingProgressBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import zmob.com.magnetman.R
import zmob.com.magnetman.TestFiles
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.TestSupport.drain
import zmob.com.magnetman.TestSupport.waitUntil
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType
import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.magnetman.data.local.webHistory.WebHistory
import zmob.com.magnetman.data.local.website.Website
import zmob.com.magnetman.data.local.website.WebsiteType
import zmob.com.magnetman.other.Utils.NetworkUtils
import zmob.com.magnetman.other.Utils.StorgeUtils
import zmob.com.magnetman.services.XLThunderService
import java.io.File
import java.time.Duration

/**
 * A tall screen lets all six rows be bound at once, because findViewHolderForAdapterPosition
 * returns null for rows that are off screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class SpaceManagerActivityTest {

    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var source: LocalDataSource
    private lateinit var service: XLThunderService
    private lateinit var controller: ActivityController<SpaceManagerActivity>
    private val activity get() = controller.get()
    private lateinit var movies: File

    /**
     * Builds a TaskItem whose id is n and whose URL and file path under movies both come from n.
     * Only the status and the done and total sizes vary between calls.
     */
    private fun task(n: Int, status: TaskStatus, done: Long, total: Long) = TaskItem(n, 1L, "http://127.0.0.1/f$n.mp4", TaskType.HTTP,
            status, 0, "f$n.mp4", File(movies, "f$n.mp4").path, done, total, 0, 1, 1, 0, 0, null, null, false)

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        TestSupport.offline()
        source = LocalDataSource.getInstance(context)
        movies = StorgeUtils.getTempMoviesDir(context)!!
        // Results are ignored; drain(source) later waits for the writes to finish.
        val noCallback = object : LocalDataSourceInterface.AddTaskItemCallBack {
            override fun onTaskItemAdded(task: TaskItem) {}
            override fun onTaskItemExist() {}
            override fun onDataNotAvailable() {}
        }
        source.addTask(task(1, TaskStatus.DOWNLOADING, 1024, 4096), noCallback)
        // The two complete tasks total 2048 plus 3072, or 5120 bytes, which row 1 shows; row 0
        // shows the 1024 bytes of task 1.
        source.addTask(task(2, TaskStatus.COMPELETE, 2048, 2048), noCallback)
        source.addTask(task(3, TaskStatus.COMPELETE, 3072, 3072), noCallback)
        for (i in 1..2) source.addPlayRecord(PlayRecord(i, "f$i", TaskType.HTTP, "file:///f$i", null, 10, 100, 0, 5),
                object : LocalDataSourceInterface.AddPlayRecordCallBack {
                    override fun onPlayRecordAdded(record: PlayRecord) {}
                    override fun onPlayRecordExist(record: PlayRecord) {}
                    override fun onDataNotAvailable() {}
                })
        for (i in 1..3) source.addWebHistory(WebHistory(null, "http://127.0.0.1/$i", "page $i", i.toLong()))
        source.addWebsite(Website(null, "http://127.0.0.1/fav", null, "fav", WebsiteType.FAVORITE, 1), object : LocalDataSourceInterface.AddWebsiteCallBack {
            override fun onFavoriteAdded(task: Website) {}
            override fun onFavoriteExist() {}
            override fun onDataNotAvailable() {}
        })
        drain(source)
        // The cache row sums these two files, 1000 plus 500, to show 1500. The 100-byte partial
        // file is not part of that sum.
        TestFiles.file(StorgeUtils.getTempPlayNowDir(context)!!, "play.tmp", 1000)
        TestFiles.file(StorgeUtils.getTorrentDir(context)!!, "a.torrent", 500)
        // Partial file for task 1. Cleaning the cache row alone keeps it; clean-all removes it.
        TestFiles.file(movies, "f1.mp4.part", 100)
        service = TestSupport.hostService()
        controller = Robolectric.buildActivity(SpaceManagerActivity::class.java).setup()
        // Row 5 showing the one favorite and row 1 holding data means the first load has finished.
        waitUntil { subtitle(5) == items(1) && subtitle(1) != empty }
    }

    @After
    fun tearDown() {
        // Pausing, stopping and destroying ends the activity's timed work before the next test's
        // singletons are reset.
        controller.pause().stop().destroy()
        Glide.tearDown()
    }

    /**
     * Null while the row is not bound, which the waits use as "not ready".
     */
    private fun row(i: Int) = activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(i)?.itemView

    private fun subtitle(i: Int) = row(i)?.findViewById<TextView>(R.id.item_subtitle)?.text?.toString()

    private fun items(n: Int) = activity.getString(R.string.space_manager_clear_item_subtitle_item, n)

    private fun sized(n: Int, size: Long) = activity.getString(R.string.space_manager_clear_item_subtitle, n, NetworkUtils.convertFileSize(size))

    private fun rows() = (0..5).map { subtitle(it) }

    private fun cache(size: Long) = activity.getString(R.string.space_manager_clear_item_subtitle_size, NetworkUtils.convertFileSize(size))

    private val emptyCache get() = activity.getString(R.string.space_manager_clear_empty_cache)

    private val empty get() = activity.getString(R.string.space_manager_clear_empty_item)

    /**
     * Presses the positive button of the latest dialog, then idles the main looper so the posted
     * clean work runs.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun clean(i: Int) {
        row(i)!!.findViewById<View>(R.id.clean_btn).performClick()
        confirm()
    }

    /**
     * idleFor advances Robolectric's clock and runs the main-looper tasks that fall due within ms.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun showsTheVolumeAndEachRowCleansOnlyItsOwnStoreAndPullRefreshes() {
        val dir = File(StorgeUtils.getDefaultDownloadPath())
        val total = activity.getString(R.string.space_manager_total, activity.getString(R.string.torrent_internal_storage_name), NetworkUtils.convertFileSize(dir.totalSpace))
        assertEquals(total, activity.findViewById<TextView>(R.id.total_size).text.toString())
        // Used percentage is 100 minus the free share rounded up. For example, 25.3 percent free
        // rounds to 26, giving 74 used. The ring's private progress field is read by reflection,
        // and a difference of 1 is allowed for rounding.
        val used = 100 - Math.ceil(dir.freeSpace * 100.0 / dir.totalSpace).toInt()
        val ring = RingProgressBar::class.java.getDeclaredField("progress").apply { isAccessible = true }
        assertTrue(Math.abs(used - ring.getInt(activity.findViewById<RingProgressBar>(R.id.remain_progress))) <= 1)
        // Rows in order: downloading tasks, complete tasks, cache files, play records, web history
        // and favorites.
        assertEquals(listOf(sized(1, 1024), sized(2, 5120), cache(1500), items(2), items(3), items(1)), rows())

        clean(3)
        drain(source)
        // Moves the clock 2 s ahead so the done toast has been shown before it is read.
        later(2000)
        assertEquals(activity.getString(R.string.space_manager_clean_playrecord_done), ShadowToast.getTextOfLatestToast())
        waitUntil { subtitle(3) == empty }

        clean(0)
        // Cleaning row 0 must empty the service's DOWNLOADING list before the row itself is
        // checked.
        waitUntil { service.getTasksItems(XLThunderService.TaskItemType.DOWNLOADING).isEmpty() }
        later(4000)
        waitUntil { subtitle(0) == empty }

        clean(2)
        later(4000)
        waitUntil { subtitle(2) == emptyCache }
        // Cleaning the cache row must leave the partial download file in place.
        assertTrue(File(movies, "f1.mp4.part").exists())

        // Paused, its 5 s timer is off (and the service unbound), so only the pull can show the new entry.
        controller.pause()
        source.addWebHistory(WebHistory(null, "http://127.0.0.1/4", "page 4", 4))
        drain(source)
        pull(activity.findViewById(R.id.refreshLayout))
        // Expected after the pull: only the complete tasks and the new fourth history entry remain
        // besides the favorite.
        waitUntil { rows() == listOf(empty, sized(2, 5120), emptyCache, empty, items(4), items(1)) }
        controller.resume()
    }

    /**
     * A synthetic drag at one timestamp: it presses at y 10, moves down in steps to y 600 and
     * releases there.
     */
    private fun pull(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 10f, 0))
        for (y in listOf(40f, 200f, 400f, 600f)) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50f, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50f, 600f, 0))
    }

    @Test
    fun cleanAllEmptiesEveryRowTheTemporaryDownloadsAndTheImageCache() {
        // A 10-byte file placed in the image disk cache folder under cacheDir.
        val imageCache = TestFiles.file(File(context.cacheDir, "image_manager_disk_cache"), "stale.0", 10)
        activity.findViewById<View>(R.id.clean_all).performClick()
        confirm()
        // Both conditions must hold: the image file is gone and the COMPELETE list is empty.
        waitUntil { !imageCache.exists() && service.getTasksItems(XLThunderService.TaskItemType.COMPELETE).isEmpty() }
        drain(source)
        later(4000)
        assertEquals(activity.getString(R.string.space_manager_clean_all_done), ShadowToast.getTextOfLatestToast())
        waitUntil { rows() == listOf(empty, empty, emptyCache, empty, empty, empty) }
        // Clean-all also removes the partial download file that the cache row keeps.
        assertFalse(File(movies, "f1.mp4.part").exists())
        assertTrue(service.getTasksItems(XLThunderService.TaskItemType.DOWNLOADING).isEmpty())
    }

    @Test
    fun aRecreatedScreenHoldsOnePageAndItShowsTheStores() {
        controller.recreate()
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is SpaceManagerActivityFragment })
        // The rebuilt page must still load the stores and show the one favorite in row 5.
        waitUntil { subtitle(5) == items(1) }
    }
}
