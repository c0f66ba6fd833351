/*
 * Drives the download service end to end under Robolectric: each test starts MainActivity with a
 * hosted XLThunderService through DownloadKit, adds links through the presenter and the add
 * dialog, and serves them from loopback servers, either a folder server from TestFiles or
 * DownloadKit's slow server, whose files never finish. Assertions read the service's task lists,
 * stored tasks, the download tab's rows, shown texts and notifications. Notification buttons and
 * broadcasts reach the service as startService intents, so after each such action a test idles the
 * main looper and calls deliverServiceStarts before waiting.
 */
package zmob.com.magnetman.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import zmob.com.magnetman.DownloadKit
import zmob.com.magnetman.DownloadKit.completed
import zmob.com.magnetman.DownloadKit.download
import zmob.com.magnetman.DownloadKit.downloading
import zmob.com.magnetman.DownloadKit.waitFor
import zmob.com.magnetman.R
import zmob.com.magnetman.TestFiles
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus
import java.io.File
import java.security.Permission
import java.util.concurrent.atomic.AtomicInteger
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Created on first use by slowUrl and shared by every link in one test.
     */
    private var slow: HttpServer? = null

    @After
    fun tearDown() {
        // stop(0) drops the endless responses at once; DownloadKit.stop puts the service's poll
        // interval back to 4000 after start lowered it to 50.
        slow?.stop(0)
        DownloadKit.stop()
    }

    private fun slowUrl(name: String): String {
        if (slow == null) slow = DownloadKit.slowServer()
        return DownloadKit.url(slow!!, name)
    }

    /**
     * The ongoing notification is the one flagged FLAG_FOREGROUND_SERVICE; first throws if there
     * is none, which fails the test.
     */
    private fun ongoing(): Notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .first { it.flags and Notification.FLAG_FOREGROUND_SERVICE != 0 }

    /**
     * Inflates the notification's RemoteViews against the app to read a text; each call builds a
     * new view tree.
     */
    private fun ongoingText(id: Int) = ongoing().contentView.apply(app, null).findViewById<TextView>(id).text.toString()

    @Test
    fun aLinkDownloadsIsMovedToTheDownloadFolderListedAsDoneAndNotified() {
        val activity = DownloadKit.start()
        val (downloadingList, doneList) = DownloadKit.openDownloads(activity)
        val dir = Files.createTempDirectory("files").toFile()
        // 3 shl 20 is 3 MiB, the length the finished file must have.
        TestFiles.file(dir, "movie.mp4", 3 shl 20)
        download(activity, TestFiles.serve(dir) + "movie.mp4")
        waitFor { DownloadKit.shows(activity, "Download added") }

        waitFor { completed().size == 1 }
        val task = completed()[0]
        assertEquals(TaskStatus.COMPELETE, task.taskStatus)
        assertEquals(3L shl 20, File(task.taskLocalPath).length())
        // The copy under the temp folder must be gone once the task completes, so the file was
        // moved rather than left in place.
        assertFalse(File(activity.getExternalFilesDir(null), "SanwishMovies/.Temp/Movies/movie.mp4").exists())
        assertTrue(DownloadKit.rows(downloadingList).isEmpty())
        assertEquals("movie.mp4", DownloadKit.text(DownloadKit.rows(doneList).single(), R.id.item_title))
        // The completion notice is looked up by tag DownloadDone and id 1.
        val done = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification("DownloadDone", 1)
        assertEquals("movie.mp4 has finished downloading", shadowOf(done).contentText)
        // the ongoing notification keeps opening the downloading tab, the done one the completed tab
        assertEquals("downloading", shadowOf(ongoing().contentIntent).savedIntent.getStringExtra("START_DOWNLOAD"))
        assertEquals("download_compelete", shadowOf(done.contentIntent).savedIntent.getStringExtra("START_DOWNLOAD"))
    }

    @Test
    fun aRunningTaskShowsItsProgressAndTheNotificationsPauseButtonPausesIt() {
        val activity = DownloadKit.start()
        val (downloadingList, _) = DownloadKit.openDownloads(activity)
        download(activity, slowUrl("a.mkv"))
        // The slow server keeps sending, so a size above 0 shows that the transfer has started.
        waitFor { downloading().singleOrNull()?.let { it.taskStatus == TaskStatus.DOWNLOADING && it.taskDowenloadedSize > 0 } == true }
        val row = DownloadKit.rows(downloadingList).single()
        // The size column shows the downloaded part over the 256 MB the slow server announces,
        // hence "/ 256".
        assertTrue(DownloadKit.text(row, R.id.item_size).contains("/ 256"))
        assertTrue(DownloadKit.text(row, R.id.item_text_speed).endsWith("/s"))
        waitFor { ongoingText(R.id.notify_title) == "1 downloads running" }

        // The click's intent reaches the service only after the looper runs and
        // deliverServiceStarts hands it to onStartCommand.
        ongoing().contentView.apply(app, null).findViewById<View>(R.id.notify_control).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        TestSupport.deliverServiceStarts()
        waitFor { downloading()[0].taskStatus == TaskStatus.PAUSE }
    }

    @Test
    fun theShutdownButtonSavesTasksPausedAndStopsTheService() {
        val activity = DownloadKit.start()
        download(activity, slowUrl("a.mkv"))
        waitFor { downloading().singleOrNull()?.taskStatus == TaskStatus.DOWNLOADING }
        val exits = AtomicInteger()
        // Shutdown ends in System.exit; this manager counts the exit and throws so the test JVM
        // keeps running, while the empty checkPermission lets every other action through.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exits.incrementAndGet()
                throw SecurityException("the test JVM stays")
            }
        })
        try {
            ongoing().contentView.apply(app, null).findViewById<View>(R.id.notify_shutdown).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            TestSupport.deliverServiceStarts()
            waitFor { exits.get() == 1 }
        } finally {
            // Removed in finally so the exit guard does not carry into other tests.
            System.setSecurityManager(null)
        }
        // Read from storage, where shutdown must have written the running task as PAUSE.
        var saved: TaskStatus? = null
        LocalDataSource.getInstance(app).getAllTask(object : LocalDataSourceInterface.GetAllTaskCallback {
            override fun onGetTaskItems(taskItems: List<TaskItem>) { saved = taskItems.single().taskStatus }
            override fun onDataNotAvailable() {}
        })
        waitFor { saved != null }
        assertEquals(TaskStatus.PAUSE, saved)
    }

    @Test
    fun theQueueLimitHoldsTasksUntilASlotFrees() {
        // Allows one running download, so the second link has to wait.
        val activity = DownloadKit.start(mapOf("pref_key_download_count" to 1))
        download(activity, slowUrl("a.mkv"))
        waitFor { downloading().size == 1 }
        download(activity, slowUrl("b.mkv"))
        waitFor { downloading().size == 2 }
        assertEquals(TaskStatus.QUEUE, downloading()[1].taskStatus)
        // No counter exists for /b.mkv, so the queued task never opened a connection.
        assertEquals(null, DownloadKit.open["/b.mkv"])

        // Pausing the first task frees the single slot, and the queued task starts.
        activity.downloadPresenter!!.pauseTask(downloading()[0])
        waitFor { downloading()[1].taskStatus == TaskStatus.DOWNLOADING }
        assertEquals(TaskStatus.PAUSE, downloading()[0].taskStatus)
    }

    @Test
    fun addingALinkAgainResumesTheListedTaskAndStartsNoSecondDownload() {
        val activity = DownloadKit.start()
        val url = slowUrl("dup.mkv")
        download(activity, url)
        waitFor { downloading().singleOrNull()?.taskStatus == TaskStatus.DOWNLOADING }
        download(activity, url)
        waitFor { DownloadKit.shows(activity, "This download already exists") }
        // drain lets any queued storage work from the refused add finish before the connections
        // are counted.
        TestSupport.drain(LocalDataSource.getInstance(app))
        // One response in progress: the repeated add opened no second connection.
        assertEquals(1, DownloadKit.open["/dup.mkv"]!!.get())

        activity.downloadPresenter!!.pauseTask(downloading()[0])
        waitFor { downloading()[0].taskStatus == TaskStatus.PAUSE }
        // Re-adding the link of a paused task resumes it instead of listing a second task.
        download(activity, url)
        waitFor { downloading()[0].taskStatus == TaskStatus.DOWNLOADING }
        assertEquals(1, downloading().size)
    }

    @Test
    fun aFailedDownloadShowsItsErrorInTheList() {
        val activity = DownloadKit.start()
        val (downloadingList, _) = DownloadKit.openDownloads(activity)
        // The folder is empty, so the server answers 404 and the task ends in ERROR.
        download(activity, TestFiles.serve(Files.createTempDirectory("none").toFile()) + "missing.mp4")
        waitFor { downloading().singleOrNull()?.taskStatus == TaskStatus.ERROR }
        val row = DownloadKit.rows(downloadingList).single()
        assertEquals("Error: Download failed", DownloadKit.text(row, R.id.item_size))
        // its menu holds only the widened remove button
        row.findViewById<View>(R.id.mainView).performClick()
        assertEquals(View.GONE, row.findViewById<View>(R.id.sub_controll_play).visibility)
    }

    @Test
    fun tasksComeBackPausedAtTheNextStart() {
        val activity = DownloadKit.start()
        download(activity, slowUrl("a.mkv"))
        waitFor { downloading().singleOrNull()?.taskStatus == TaskStatus.DOWNLOADING }
        // A new service instance over the same storage stands in for the next start; the task it
        // loads is PAUSE even though it was downloading.
        val next = TestSupport.hostService()
        waitFor { next.getTasksItems(XLThunderService.TaskItemType.DOWNLOADING).isNotEmpty() }
        assertEquals(TaskStatus.PAUSE, next.getTasksItems(XLThunderService.TaskItemType.DOWNLOADING)[0].taskStatus)
    }

    /** A running task is paused by [trigger]'s broadcasts, then an add is refused with [message]. */
    private fun pauseControl(wifiOnly: Boolean, message: String, trigger: () -> Unit) {
        // wifiOnly switches on exactly one of the two conditions, so only the trigger under test
        // can pause the task.
        val activity = DownloadKit.start(mapOf("pref_key_wifi_only" to wifiOnly, "pref_key_low_battery" to !wifiOnly))
        download(activity, slowUrl("a.mkv"))
        waitFor { downloading().singleOrNull()?.taskStatus == TaskStatus.DOWNLOADING }
        trigger()
        shadowOf(Looper.getMainLooper()).idle()
        TestSupport.deliverServiceStarts()
        waitFor { downloading()[0].taskStatus == TaskStatus.PAUSE }
        // This add goes straight to the presenter's addThunderDownloadUrl, not through the dialog
        // that download() uses.
        activity.downloadPresenter!!.addThunderDownloadUrl(slowUrl("b.mkv"))
        waitFor { DownloadKit.shows(activity, message) }
        // drain lets a stored add land if there was one; a single task shows that the add was
        // refused.
        TestSupport.drain(LocalDataSource.getInstance(app))
        assertEquals(1, downloading().size)
    }

    @Test
    fun losingWifiPausesTasksAndRefusesAdds() = pauseControl(true, "Downloads are paused until Wi-Fi is connected") {
        (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setWifiEnabled(false)
        // A Wi-Fi NetworkInfo in the disconnected state, carried by the connectivity broadcast
        // below.
        val off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, off))
    }

    @Test
    fun aLowBatteryWithChargingOnlyPausesTasksAndRefusesAdds() = pauseControl(false, "Downloads are paused until the phone is charging") {
        // The battery is at 5 of 100 and discharging; the sticky broadcast keeps that state
        // readable, and ACTION_BATTERY_LOW follows it.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 5)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_LOW))
    }
}
