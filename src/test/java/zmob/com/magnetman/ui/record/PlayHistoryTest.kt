/*
 * Checks the play history screen, RecordActivity, with records stored directly into
 * LocalDataSource. Each record has a ten-minute total, and its added time is set back by a given
 * age, which drives both the newest-first order and the age text. The tests reach the screen from
 * the download tab's popup menu, replay a record through PlayKit's held server, delete one record,
 * a multi-selection and then everything, and check that recreation keeps one page. Every delete
 * passes a MaterialDialog confirm, after which the source is drained before records are read.
 */
package zmob.com.magnetman.ui.record

import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import zmob.com.magnetman.R
import zmob.com.magnetman.TestFiles
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType
import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.magnetman.data.setting.SettingsManager
import zmob.com.magnetman.other.Utils.StorgeUtils
import zmob.com.magnetman.other.view.dialog.CompeleteMenuDialog.CompeleteMenuDialog
import zmob.com.magnetman.services.XLThunderService
import zmob.com.magnetman.ui.main.MainActivity
import zmob.com.magnetman.ui.player.PlayKit
import zmob.com.magnetman.ui.player.TacoPlayerActivity
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class PlayHistoryTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val source get() = LocalDataSource.getInstance(app)
    private val minute = 60_000L

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        TestSupport.offline()
        TestSupport.hostService()
        XLThunderService.UPDATE_DUTION = 400
        TestSupport.deliverServiceStarts()
    }

    @After
    fun tearDown() {
        // limit is shared with the other player tests, so any held value is undone.
        PlayKit.limit = Long.MAX_VALUE
        // Clears Glide's process-wide state, which the history rows use, so that it does not carry
        // into the next test.
        Glide.tearDown()
    }

    /**
     * Adds each record with a callback that counts successes, then waits until all have been
     * added; a record reported as already existing is not counted, so a duplicate keeps the count
     * short.
     */
    private fun store(vararg records: PlayRecord) {
        var added = 0
        for (record in records) source.addPlayRecord(record, object : LocalDataSourceInterface.AddPlayRecordCallBack {
            override fun onPlayRecordAdded(record: PlayRecord) { added++ }
            override fun onPlayRecordExist(record: PlayRecord) {}
            override fun onDataNotAvailable() {}
        })
        TestSupport.waitUntil { added == records.size }
    }

    /**
     * last is the played position, the total is fixed at ten minutes, and the added time is now
     * minus age; for example, last 5 minutes out of 10 shows as 50%.
     */
    private fun record(hash: Int, title: String, url: String, last: Long, age: Long) =
            PlayRecord(hash, title, TaskType.HTTP, url, null, last, 10 * minute, -1, System.currentTimeMillis() - age)


    private fun history(): ActivityController<RecordActivity> = Robolectric.buildActivity(RecordActivity::class.java).setup()

    private fun row(activity: RecordActivity, position: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        PlayKit.run { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Waits until the completed-menu dialog is attached with a view, then returns that view.
     */
    private fun menu(activity: RecordActivity): View {
        PlayKit.run { activity.supportFragmentManager.fragments.any { it is CompeleteMenuDialog && it.view != null } }
        return activity.supportFragmentManager.fragments.filterIsInstance<CompeleteMenuDialog>().single().view!!
    }

    /**
     * Presses the positive button of the newest dialog, the delete confirm, then drains the source
     * so the stored records reflect it.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        TestSupport.drain(source)
    }

    @Test
    fun downloadTabMenuOpensTheHistoryNewestFirstWithAgeAndHowFarPlayed() {
        // older was added 3 minutes ago with 5 of its 10 minutes played; newer was added just now
        // with nothing played.
        store(record(1, "older", "http://127.0.0.1/older.mp4", 5 * minute, 3 * minute), record(2, "newer", "http://127.0.0.1/newer.mp4", 0, 0))
        SettingsManager(app).put("pref_key_go_into", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.navigation_downloading).performClick()
        PlayKit.run { main.findViewById<View>(R.id.download_more_btn)?.isShown == true }
        main.findViewById<View>(R.id.download_more_btn).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The item click is delivered through the shadow's stored listener rather than through a
        // view on screen.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.download_record))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(RecordActivity::class.java.name, intent.component!!.className)

        // The history screen is built from the exact intent that the main activity started.
        val activity = Robolectric.buildActivity(RecordActivity::class.java, intent).setup().get()
        val first = row(activity, 0)
        val second = row(activity, 1)
        assertEquals("newer", first.findViewById<TextView>(R.id.item_title).text.toString())
        // An age of 0 shows the now text, and an age of 3 minutes shows the minute form with 3.
        assertEquals(app.getString(R.string.date_format_ago_now), first.findViewById<TextView>(R.id.item_added_date).text.toString())
        assertEquals("older", second.findViewById<TextView>(R.id.item_title).text.toString())
        assertEquals(app.getString(R.string.date_format_ago_min, 3), second.findViewById<TextView>(R.id.item_added_date).text.toString())
        // 5 of 10 minutes gives 50 in the last-position string, with % appended after it.
        assertEquals(app.getString(R.string.playrecord_last_postion, 50) + "%", second.findViewById<TextView>(R.id.item_size_progress).text.toString())
    }

    @Test
    fun tapAndPlayRestartsTheTaskFromItsLinkAndOpensThePlayer() {
        val dir = Files.createTempDirectory("history").toFile()
        TestFiles.file(dir, "clip.mp4", 10 * 1024 * 1024 + 65536)
        // Ten MiB plus 32 KiB are served, which passes the play threshold so the player can open.
        PlayKit.limit = 10L * 1024 * 1024 + 32768
        val url = PlayKit.serveHeld(dir) + "clip.mp4"
        // The record's hash is the URL's hashCode and its link is the held URL, so playing it
        // restarts the task from that link.
        store(record(url.hashCode(), "clip.mp4", url, minute, minute))
        val controller = history()
        row(controller.get(), 0).performClick()
        menu(controller.get()).findViewById<View>(R.id.play_btn).performClick()
        PlayKit.run { controller.get().loadingDialog != null } // shown; past 10 MB it may close again before a look

        val player = PlayKit.openPlayer(controller)
        assertEquals(url, player.get().intent.getParcelableExtra<TaskItem>(TacoPlayerActivity.INTENT_TASK_ITEM_TAG)!!.taskOriginUrl)
        // Playback goes through the play-now temp folder, just as for a new link.
        assertEquals(Uri.fromFile(File(StorgeUtils.getTempPlayNowDir(app), "clip.mp4")).toString(),
                player.get().intent.getStringExtra(TacoPlayerActivity.INTENT_PLAY_URL_TAG))
        PlayKit.closePlayer(player, controller)
        // No tearDown removes this folder, so the test deletes it itself.
        dir.deleteRecursively()
    }

    @Test
    fun deleteFromTheMenuMultiSelectDeleteAndClearAll() {
        // Ages of 3, 2, 1 and 0 minutes put the rows in the order d, c, b, a, newest first.
        store(record(1, "a", "http://127.0.0.1/a.mp4", 0, 3 * minute), record(2, "b", "http://127.0.0.1/b.mp4", 0, 2 * minute),
                record(3, "c", "http://127.0.0.1/c.mp4", 0, minute), record(4, "d", "http://127.0.0.1/d.mp4", 0, 0))
        val activity = history().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        row(activity, 0).performClick()
        menu(activity).findViewById<View>(R.id.del_btn).performClick()
        // Row 0 is d, the newest, so deleting it from the menu leaves hashes 1, 2 and 3.
        confirm()
        assertEquals(listOf(1, 2, 3), TestSupport.playRecords().map { it.taskHash }.sorted())

        // A long press on row 0, now c, starts multi-selection and shows the bottom toolbar.
        row(activity, 0).performLongClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar_bottom).visibility)
        // Row 1, b, joins the selection, so deleting both leaves only a.
        row(activity, 1).performClick()
        activity.findViewById<View>(R.id.del_Btn).performClick()
        confirm()
        assertEquals(listOf(1), TestSupport.playRecords().map { it.taskHash })
        // Selection ends after the delete, and the bottom toolbar hides with it.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbar_bottom).visibility)

        activity.findViewById<View>(R.id.clear_btn).performClick()
        confirm()
        assertTrue(TestSupport.playRecords().isEmpty())
        // Clear all must empty both the store and the adapter.
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun aRecreatedScreenHoldsOneHistoryPage() {
        // recreate() rebuilds the activity from its saved state; exactly one RecordFragment must
        // remain afterwards.
        assertEquals(1, history().recreate().get().supportFragmentManager.fragments.count { it is RecordFragment })
    }
}
