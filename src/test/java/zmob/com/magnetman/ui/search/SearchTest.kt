/*
 * Runs the search screen end to end under Robolectric. The first test sends 45 resources to the
 * API server by HTTP POST and waits until the tips refresh time is stored. It then types into the
 * input dialog, runs a paged search, taps a result to add a download through the hosted service,
 * and checks that the keyword reaches the history. Results come from background work, so every
 * check polls with TestSupport.waitUntil instead of sleeping. Two shorter tests cover a search
 * with no hits and a recreated activity.
 */
package zmob.com.magnetman.ui.search

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zmob.com.magnetman.R
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.data.local.searchRecord.SearchRecord
import zmob.com.magnetman.data.setting.SettingsManager
import zmob.com.magnetman.other.view.dialog.addDownloadDialog.AddDownloadDialog
import zmob.com.magnetman.services.XLThunderService
import zmob.com.magnetman.ui.search.input.SearchDialogFragment
import zmob.com.magnetman.ui.search.main.SearchActivity
import zmob.com.magnetman.ui.search.record.SearchRecordFragment
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * Hosted service; the first test reads its DOWNLOADING task list to confirm that the download
     * dialog's button added a task.
     */
    private lateinit var service: XLThunderService

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        TestSupport.offline()
        service = TestSupport.hostService()
    }

    /** Stores a resource on the server as a client's report would. */
    private fun upload(name: String, url: String) {
        // The endpoint is built by joining the api.server.url system property with
        // "resource/upload", so the property must end with a slash. If the property is unset, the
        // string becomes "nullresource/upload" and the URL constructor throws
        // MalformedURLException.
        val connection = URL(System.getProperty("api.server.url") + "resource/upload").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        // The JSON body is built by string templating with no escaping, so name and url must not
        // contain quotes or backslashes. use closes the stream before the response code is read.
        connection.outputStream.use { it.write("""{"name":"$name","url":"$url","size":1000,"files":[{"name":"$name","size":1000}]}""".toByteArray()) }
        // Reading responseCode sends the request and waits for the reply, so a failed upload stops
        // the test here instead of in a later search assertion.
        assertEquals(200, connection.responseCode)
        connection.disconnect()
    }

    /**
     * Flushes pending main-looper work, then measures and lays out the view at a fixed 1080 by
     * 1920 pixels. Without a size, a RecyclerView binds no children, so scrolling and
     * findViewHolderForAdapterPosition would find nothing.
     */
    private fun laidOut(view: View) {
        shadowOf(Looper.getMainLooper()).idle()
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    @Test
    fun hotWordsTipsAPagedSearchKeptInHistoryAndATappedResultGoesToDownloads() {
        (1..45).forEach { upload("Harbor Reel $it", "http://127.0.0.1:9/harbor-reel-$it.mp4") }
        // the service filled the tips table at its start
        TestSupport.waitUntil { SettingsManager(RuntimeEnvironment.getApplication()).getLong("pref_key_Last_Update_searchtips", 0) != 0L }
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val record = activity.searchRecordFragment!!.view!!
        TestSupport.waitUntil { record.findViewById<TagFlowLayout>(R.id.tag_content).adapter != null }
        assertEquals(View.VISIBLE, record.findViewById<View>(R.id.tag_content).visibility)
        // No search has run yet in this test, so the history label shows the no-history text.
        assertEquals(activity.getString(R.string.search_title_no_history), record.findViewById<TextView>(R.id.search_title_history_error).text.toString())

        // the input dialog offers the stored tips that hold the typed text
        record.findViewById<View>(R.id.mSearch).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Lives in the framework fragmentManager, not the support one, and single() fails unless
        // exactly one such dialog exists.
        val dialog = activity.fragmentManager.fragments.filterIsInstance<SearchDialogFragment>().single()
        val input = dialog.view!!.findViewById<EditText>(R.id.search_text)
        input.setText("sinte")
        TestSupport.waitUntil { dialog.mSearchRecommandAdapter!!.list.isNotEmpty() }
        // The lowercase fragment "sinte" must match the stored tip "Sintel", and it must be the
        // only match.
        assertEquals(listOf("Sintel"), dialog.mSearchRecommandAdapter!!.list.map { it.title })

        // a keyword searched shows the first 40 results, scrolling to the end loads the last 5
        input.setText("harbor reel")
        // IME_ACTION_GO submits the typed keyword, just as the keyboard's go key would.
        input.onEditorAction(EditorInfo.IME_ACTION_GO)
        val result = activity.searchResultFragment!!
        // The safe calls keep the poll going while the fragment's view, the list or its adapter
        // does not exist yet.
        TestSupport.waitUntil { result.view?.findViewById<RecyclerView>(R.id.result_list)?.adapter?.itemCount == 40 }
        val list = result.view!!.findViewById<RecyclerView>(R.id.result_list)
        laidOut(list)
        // Scrolls 100000 pixels, far past 40 rows in a 1920-pixel viewport, so the end of the list
        // is reached and the next page is requested.
        list.scrollBy(0, 100000)
        TestSupport.waitUntil { list.adapter!!.itemCount == 45 }

        // a result tapped opens the download dialog for its link, whose button adds the task
        laidOut(list)
        list.scrollToPosition(0)
        laidOut(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestSupport.waitUntil { activity.supportFragmentManager.fragments.any { it is AddDownloadDialog } }
        val add = activity.supportFragmentManager.fragments.filterIsInstance<AddDownloadDialog>().single()
        val url = add.url!!
        // Any of the 45 links passes, so the order of the results is not fixed by this test. The
        // url doubles as the failure message.
        assertTrue(url, url.matches(Regex("http://127.0.0.1:9/harbor-reel-\\d+.mp4")))
        add.view!!.findViewById<View>(R.id.done_btn).performClick()
        TestSupport.waitUntil { service.getTasksItems(XLThunderService.TaskItemType.DOWNLOADING).any { it.taskOriginUrl == url } }

        // back on the first page the keyword is in the history
        result.view!!.findViewById<View>(R.id.back_btn).performClick()
        TestSupport.waitUntil { record.findViewById<View>(R.id.history_content).visibility == View.VISIBLE }
        val history = record.findViewById<TagFlowLayout>(R.id.history_content).adapter
        // Only "harbor reel" was submitted, because typing "sinte" never ran a search, so it is
        // the sole and first history entry.
        assertEquals("harbor reel", (history.getItem(0) as SearchRecord).keyword)
    }

    @Test
    fun aSearchWithNoHitsShowsTheEmptyView() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // No resources are uploaded in this test, so the server has no hit for this keyword.
        activity.searchRecordPresenter!!.goSearch("no such film anywhere")
        val result = activity.searchResultFragment!!
        TestSupport.waitUntil { result.view?.findViewById<View>(R.id.retry_btn) != null }
        // The retry button is present and the result list is missing, which shows that the empty
        // view replaced the list.
        assertEquals(null, result.view!!.findViewById<View>(R.id.result_list))
    }

    @Test
    fun aRecreatedSearchHoldsOneRecordPage() {
        // recreate() destroys the activity and builds it again from saved state. A count of
        // exactly one checks that the restored record fragment is not added a second time.
        val recreated = Robolectric.buildActivity(SearchActivity::class.java).setup().recreate().get()
        assertEquals(1, recreated.supportFragmentManager.fragments.count { it is SearchRecordFragment })
    }
}
