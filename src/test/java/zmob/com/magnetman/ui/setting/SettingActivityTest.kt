/*
 * Tests the settings screen: two switches, the download-count stepper, the download-folder picker
 * round trip, and rows that start other screens, chooser and mail intents, dialogs and an update
 * check. Actions go through row() for setting rows and click() for plain views. Results are read
 * back from stored settings and from Robolectric's records of started activities, dialogs and
 * toasts. One test keeps open loopback sockets that never reply, so two downloads stay in flight.
 * Lowering the count to one then leaves the second task in QUEUE, and raising the count lets it
 * start.
 */
package zmob.com.magnetman.ui.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import zmob.com.magnetman.R
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus
import zmob.com.magnetman.data.setting.SettingsManager
import zmob.com.magnetman.services.XLThunderService
import zmob.com.magnetman.ui.picker.DirSelectActivity
import zmob.com.magnetman.ui.storage.SpaceManagerActivity
import java.net.ServerSocket
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    private lateinit var service: XLThunderService
    private lateinit var activity: SettingActivity
    /**
     * Each use builds a new SettingsManager, so every assertion reads the stored values at that
     * moment.
     */
    private val settings get() = SettingsManager(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        TestSupport.offline()
        service = TestSupport.hostService()
        // Built after the service is hosted, so every test starts with a fully set-up screen.
        activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Clicks the rootLayout child inside the row view with the given id, which is the view that
     * takes row clicks in these tests.
     */
    private fun row(id: Int) = activity.findViewById<View>(id).findViewById<View>(R.id.rootLayout).performClick()

    private fun shown() = activity.findViewById<TextView>(R.id.display).text.toString()

    /**
     * The cast fails the test if the latest dialog is not a MaterialDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    @Test
    fun switchesAndTheCountAreSavedAndARaisedCountStartsQueuedTasks() {
        row(R.id.item_wifionly)
        row(R.id.item_lowbattery)
        // Clicking each switch once stores the string "false", not a boolean.
        assertEquals("false", settings.getString("pref_key_wifi_only", null))
        assertEquals("false", settings.getString("pref_key_low_battery", null))
        click(R.id.decrement)
        click(R.id.decrement)
        // Two decrements bring the count to 1, and the display and the stored int agree.
        assertEquals("1", shown())
        assertEquals(1, settings.getInt("pref_key_download_count", 0))

        // A server that never answers keeps the running task running.
        val server = ServerSocket(0, 10, java.net.InetAddress.getLoopbackAddress())
        val clients = java.util.concurrent.CopyOnWriteArrayList<Socket>()
        // Accepts and keeps each connection but never writes a reply, so each download waits. The
        // thread is a daemon so it cannot keep the JVM alive, and the exception thrown when the
        // server closes ends the loop.
        Thread { try { while (true) clients.add(server.accept()) } catch (e: Exception) {} }.apply { isDaemon = true }.start()
        val urls = listOf("a.mp4", "b.mp4").map { "http://127.0.0.1:${server.localPort}/$it" }
        urls.forEach { url ->
            service.startThunderDownload(url)
            // Tasks are looked up by url.hashCode(), so the same expression must be used for every
            // later lookup.
            TestSupport.waitUntil { service.getTaskItemByHash(url.hashCode()) != null }
        }
        // With the count at 1, the first URL holds the only slot and the second waits in QUEUE.
        assertEquals(TaskStatus.QUEUE, service.getTaskItemByHash(urls[1].hashCode()).taskStatus)

        click(R.id.increment)
        assertEquals("2", shown())
        // Raising the count to 2 opens a slot, and the queued task must leave QUEUE with nothing
        // else prompting it.
        TestSupport.waitUntil { service.getTaskItemByHash(urls[1].hashCode()).taskStatus != TaskStatus.QUEUE }
        // Closing the server first ends the accept loop; the held client sockets are then closed
        // one by one.
        server.close()
        clients.forEach { it.close() }
    }

    @Test
    fun theCountStaysWithinOneToFive() {
        // Four decrements are more than needed, so the count must stop at 1. Six increments from 1
        // would reach 7 without a limit, so the count must stop at 5.
        repeat(4) { click(R.id.decrement) }
        assertEquals("1", shown())
        assertEquals(1, settings.getInt("pref_key_download_count", 0))
        repeat(6) { click(R.id.increment) }
        assertEquals("5", shown())
        assertEquals(5, settings.getInt("pref_key_download_count", 0))
    }

    @Test
    fun theFolderIsChosenThroughThePickerShownAndHandedBackToIt() {
        // A lambda, so each call reads the row's subtitle again after it changes.
        val subText = { activity.findViewById<View>(R.id.item_downloadDir).findViewById<TextView>(R.id.tv_leftsubtext).text.toString() }
        val first = subText()
        assertEquals(SettingsManager.default.getCacheDir(activity), first)
        row(R.id.item_downloadDir)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DirSelectActivity::class.java.name, started.intent.component!!.className)
        // The picker receives the current folder in the "curDownloadDir" extra.
        assertEquals(first, started.intent.getStringExtra("curDownloadDir"))

        val chosen = RuntimeEnvironment.getApplication().filesDir.absolutePath
        // The chosen folder must differ from the first one, or the later assertions would pass
        // without any change.
        assertNotEquals(first, chosen)
        // Delivers the picker's result with the folder in "download_dir", as the picker would
        // return it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("download_dir", chosen))
        assertEquals(chosen, subText())
        assertEquals(chosen, settings.getString("pref_key_cache_dir", null))

        row(R.id.item_downloadDir)
        // Opening the picker again passes the new folder, which shows the choice was kept and not
        // just displayed.
        assertEquals(chosen, shadowOf(activity).nextStartedActivityForResult.intent.getStringExtra("curDownloadDir"))
    }

    @Test
    fun rowsOpenTheSpaceManagerHelpShareRateVersionAndFeedbackAndBackCloses() {
        row(R.id.item_cleancache)
        assertEquals(SpaceManagerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        row(R.id.item_help)
        assertTrue(dialog().contentView!!.text.toString().startsWith("Copyright"))

        row(R.id.item_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(activity.getString(R.string.setting_share__content), share.getStringExtra(Intent.EXTRA_TEXT))

        row(R.id.item_rate)
        assertEquals("market://details?id=" + activity.packageName, shadowOf(activity).nextStartedActivity.dataString)
        // checkActivities(true) makes Robolectric throw when no component resolves an intent, so
        // the market link fails and the activity's toast is shown. It is switched off again so the
        // next row can start normally.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        row(R.id.item_rate)
        assertEquals("Couldn't launch the market !", ShadowToast.getTextOfLatestToast())
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false)

        row(R.id.item_feedback)
        // Feedback first opens a dialog; only its positive button sends the mail intent.
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:feedback@mail.example", mail.dataString)
        assertEquals(activity.getString(R.string.setting_email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        row(R.id.item_feedback)
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals("Couldn't launch the mail app !", ShadowToast.getTextOfLatestToast())
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false)

        // The API server stand-in offers version 1.1 to this 1.0 app: the check shows the update.
        row(R.id.item_version)
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        // The update answer arrives asynchronously, so the test polls for the alert before it
        // reads the title.
        TestSupport.waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("New version 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        click(R.id.back_btn)
        // The back button finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRecreatedScreenHoldsOneSettingsPage() {
        val recreated = Robolectric.buildActivity(SettingActivity::class.java).setup().recreate().get()
        // After recreate() the restored screen must hold exactly one SettingFragment.
        assertEquals(1, recreated.supportFragmentManager.fragments.count { it is SettingFragment })
    }
}
