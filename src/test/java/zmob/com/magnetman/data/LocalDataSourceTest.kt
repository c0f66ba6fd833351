/*
 * Checks the app's local storage through LocalDataSource under Robolectric: download tasks, play
 * records, favourite websites, web history, search records, search tips and settings.
 * LocalDataSource answers through callbacks that land on the main looper, so each read helper
 * keeps the answer in a nullable local and spins waitUntil until it is set. Writes that take no
 * callback are checked by the read queued after them, which relies on the disk thread handling
 * requests in the order they were queued.
 */
package zmob.com.magnetman.data

import android.content.Context
import org.robolectric.RuntimeEnvironment
import net.grandcentrix.tray.core.OnTrayPreferenceChangeListener
import net.grandcentrix.tray.core.TrayItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.TestSupport.drain
import zmob.com.magnetman.TestSupport.waitUntil
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.autoCompelete.SearchTips
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType
import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.magnetman.data.local.searchRecord.SearchRecord
import zmob.com.magnetman.data.local.webHistory.WebHistory
import zmob.com.magnetman.data.local.website.Website
import zmob.com.magnetman.data.local.website.WebsiteType
import zmob.com.magnetman.data.setting.SettingsManager
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LocalDataSourceTest {

    private lateinit var context: Context
    private lateinit var source: LocalDataSource

    @Before
    fun setUp() {
        // Clears the INSTANCE fields before getInstance runs, so the source and its databases are
        // built for this test's Application rather than the previous test's.
        TestSupport.resetSingletons()
        context = RuntimeEnvironment.getApplication()
        source = LocalDataSource.getInstance(context)
    }

    /**
     * Every field of the task comes from the hash, so two calls with the same number give equal
     * tasks; the duplicate add and the hash-set check depend on that.
     */
    private fun task(hash: Int) = TaskItem(hash, 1L, "http://127.0.0.1/f$hash.mp4", TaskType.HTTP, TaskStatus.DOWNLOADING, 0,
            "f$hash.mp4", "/tmp/f$hash.mp4", 0, 100, 0, 1, 1, 0, 0, null, null, false)

    /**
     * The 10 is what the find test later reads back as lastPlayTime, and index defaults to 0, the
     * index getPlayRecord is asked for.
     */
    private fun record(hash: Int, index: Int = 0) = PlayRecord(hash, "f$hash", TaskType.HTTP, "file:///f$hash", null, 10, 100, index, 5)

    /**
     * onDataNotAvailable is treated as an empty list, so an emptied table answers with an empty
     * list instead of leaving the wait to time out.
     */
    private fun allTasks(): List<TaskItem> {
        var result: List<TaskItem>? = null
        source.getAllTask(object : LocalDataSourceInterface.GetAllTaskCallback {
            override fun onGetTaskItems(tasks: List<TaskItem>) { result = tasks }
            override fun onDataNotAvailable() { result = emptyList() }
        })
        waitUntil { result != null }
        return result!!
    }


    /**
     * Turns whichever of the three callbacks fires into a string, so a test can assert which
     * outcome it got.
     */
    private fun addRecord(record: PlayRecord): String {
        var answer: String? = null
        source.addPlayRecord(record, object : LocalDataSourceInterface.AddPlayRecordCallBack {
            override fun onPlayRecordAdded(record: PlayRecord) { answer = "added" }
            override fun onPlayRecordExist(record: PlayRecord) { answer = "exist" }
            override fun onDataNotAvailable() { answer = "none" }
        })
        waitUntil { answer != null }
        return answer!!
    }

    @Test
    fun taskIsAddedRefusedTwiceUpdatedListedAndDeletedWithItsPlayRecords() {
        val answers = ArrayList<String>()
        // One callback serves both adds, so answers holds their outcomes in the order the source
        // handled them.
        val cb = object : LocalDataSourceInterface.AddTaskItemCallBack {
            override fun onTaskItemAdded(task: TaskItem) { answers.add("added") }
            override fun onTaskItemExist() { answers.add("exist") }
            override fun onDataNotAvailable() { answers.add("none") }
        }
        val item = task(7)
        source.addTask(item, cb)
        source.addTask(task(7), cb)
        // Both adds are queued before waiting; the expected order added then exist shows the
        // second, equal task was refused.
        waitUntil { answers.size == 2 }
        assertEquals(listOf("added", "exist"), answers)

        // The instance that was added is changed and written back; single() on the listing shows
        // the update replaced the row instead of adding a second one.
        item.taskStatus = TaskStatus.PAUSE
        item.taskDowenloadedSize = 50
        source.updateTask(item)
        val listed = allTasks().single()
        assertEquals(TaskStatus.PAUSE, listed.taskStatus)
        assertEquals(50L, listed.taskDowenloadedSize)
        // equal (same hash) items hash alike whatever their status; null is equal to none
        assertTrue(hashSetOf(item).contains(task(7)))
        assertFalse(item.equals(null))

        // A play record for the same hash is stored first, so the delete can be seen to take that
        // record with the task.
        addRecord(record(7))
        source.delTask(item)
        assertTrue(allTasks().isEmpty())
        assertTrue(TestSupport.playRecords().isEmpty())
    }

    @Test
    fun playRecordIsAddedFoundUpdatedAndDeleted() {
        val played = record(3)
        assertEquals("added", addRecord(played))
        assertEquals("exist", addRecord(record(3)))

        var found: PlayRecord? = null
        // found stays null unless a record matches task 3 at index 0, in which case the wait times
        // out.
        source.getPlayRecord(task(3), 0, object : LocalDataSourceInterface.GetPlayRecordCallback {
            override fun onPlayRecordItem(record: PlayRecord?) { found = record }
        })
        waitUntil { found != null }
        assertEquals(10L, found!!.lastPlayTime)

        // played is the stored instance; lastPlayTime goes from 10 to 60 and the read-back must
        // show 60.
        played.lastPlayTime = 60
        source.updatePlayRecord(played)
        assertEquals(60L, TestSupport.playRecords().single().lastPlayTime)

        source.delPlayRecord(played)
        assertTrue(TestSupport.playRecords().isEmpty())
        // A null callback must still store the record; single() also shows that the deleted record
        // for hash 3 stayed gone.
        source.addPlayRecord(record(4), null)
        assertEquals(4, TestSupport.playRecords().single().taskHash)
    }

    @Test
    fun favouriteIsAddedFoundAndUnfavourited() {
        val url = "http://127.0.0.1/page"
        var added = false
        // Only onFavoriteAdded ends the wait, so an exist or not-available answer fails the test
        // by timeout.
        source.addWebsite(Website(null, url, null, "page", WebsiteType.FAVORITE, 1), object : LocalDataSourceInterface.AddWebsiteCallBack {
            override fun onFavoriteAdded(task: Website) { added = true }
            override fun onFavoriteExist() {}
            override fun onDataNotAvailable() {}
        })
        waitUntil { added }
        assertTrue(isFavourite(url))
        // No callback here; the isFavourite read queued after it sees the removal.
        source.unFavoriteWebsite(url)
        assertFalse(isFavourite(url))
        source.addWebsite(Website(null, url + "2", null, "page 2", WebsiteType.FAVORITE, 2), null)
        assertTrue(isFavourite(url + "2"))
    }

    private fun isFavourite(url: String): Boolean {
        // Nullable so that an answer of false can be told apart from no answer yet.
        var result: Boolean? = null
        source.isInfavorte(url, object : LocalDataSourceInterface.isInFavoriteCallback {
            override fun onGetisInFavorite(isInFav: Boolean) { result = isInFav }
        })
        waitUntil { result != null }
        return result!!
    }

    @Test
    fun webHistoryKeepsTheNewestHundred() {
        // Times run from 1 to 105; the list keeps 100 with the newest first, so page 105 heads it,
        // page 6 ends it, and pages 1 to 5 are dropped.
        for (i in 1..105) source.addWebHistory(WebHistory(null, "http://127.0.0.1/$i", "page $i", i.toLong()))
        var items: List<WebHistory>? = null
        source.getAllWebHistory(object : LocalDataSourceInterface.GetAllWebHistoryCallback {
            override fun onWebHistoryItems(records: List<WebHistory>?) { items = records }
        })
        waitUntil { items != null }
        assertEquals(100, items!!.size)
        assertEquals("page 105", items!!.first().website_title)
        assertEquals("page 6", items!!.last().website_title)
    }

    @Test
    fun searchRecordIsUpsertedByKeywordAndListedNewestFirst() {
        source.addSearchRecord("alpha")
        // Each drain waits until the previous add is handled, and the short sleep keeps the adds
        // apart in time.
        drain(source)
        Thread.sleep(5)
        source.addSearchRecord("beta")
        drain(source)
        Thread.sleep(5)
        source.addSearchRecord("alpha")
        var items: List<SearchRecord>? = null
        source.getAllSearchRecord(object : LocalDataSourceInterface.GetAllSearchRecordCallback {
            override fun onSearchRecordItems(records: List<SearchRecord>?) { items = records }
        })
        waitUntil { items != null }
        // alpha appears once and first: the repeated add updated the existing record and moved it
        // ahead of beta.
        assertEquals(listOf("alpha", "beta"), items!!.map { it.keyword })
    }

    @Test
    fun searchTipsAreReplacedAndMatchedBySubstring() {
        var tips: List<SearchTips>? = null
        // -1 marks no answer yet, because 0 is a valid count.
        var count = -1
        val cb = object : LocalDataSourceInterface.SearchTipsCallBack {
            override fun updateDone() {}
            override fun getTipsByName(tips: MutableList<SearchTips>?) { tipsFound(tips) }
            override fun getTipsCountDone(count: Int) { countFound(count) }
            // getTipsByName and getTipsCountDone name their parameters tips and count, hiding the
            // outer variables, so these helpers do the assignment.
            fun tipsFound(found: List<SearchTips>?) { tips = found }
            fun countFound(found: Int) { count = found }
        }
        source.updateSearchtips(listOf(SearchTips("old movie", Date(1))), cb)
        // The second list replaces the first, so the count is 2 and not 3, and old movie is gone.
        source.updateSearchtips(listOf(SearchTips("Big Movie", Date(2)), SearchTips("small film", Date(3))), cb)
        source.getTipCount(cb)
        source.getTipsByWord("movie", cb)
        waitUntil { tips != null && count >= 0 }
        assertEquals(2, count)
        // The word movie finds Big Movie but not small film, so the match ignores case.
        assertEquals(listOf("Big Movie"), tips!!.map { it.title })
    }

    @Test
    fun settingIsPutReadBackAndTheListenerTold() {
        val settings = SettingsManager(context)
        val told = ArrayList<String>()
        val listener = OnTrayPreferenceChangeListener { items: Collection<TrayItem> -> items.forEach { told.add(it.key() + "=" + it.value()) } }
        settings.registerOnTrayPreferenceChangeListener(listener)
        // Nothing has been put yet, so the read gives 3.
        assertEquals(3, settings.getInt("pref_key_download_count", SettingsManager.default.downloadCount))
        // A second SettingsManager does the write, so the listener registered on the first one
        // must hear a change made through another instance.
        SettingsManager(context).put("pref_key_download_count", 5)
        waitUntil { told.isNotEmpty() }
        assertEquals(5, settings.getInt("pref_key_download_count", 3))
        // Exactly one change arrives, shown as key=value.
        assertEquals(listOf("pref_key_download_count=5"), told)
        settings.unregisterOnTrayPreferenceChangeListener(listener)
        // A key that was never written gives back the default that was passed, here null.
        assertNull(settings.getString("missing", null))
    }
}
