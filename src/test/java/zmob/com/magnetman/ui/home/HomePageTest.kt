package zmob.com.magnetman.ui.home

import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.greenrobot.eventbus.EventBus
import zmob.com.magnetman.R
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.data.setting.SettingsManager
import zmob.com.magnetman.ui.broswer.Browser
import zmob.com.magnetman.ui.main.MainActivity
import zmob.com.magnetman.ui.search.main.SearchActivity
import java.net.Proxy
import java.net.ServerSocket
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomePageTest {

    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        TestSupport.offline()
        TestSupport.hostService()
    }

    @After
    fun tearDown() {
        Glide.tearDown()
    }

    /** Starts the app past its intro and opens the "+" page; returns the activity and the page. */
    private fun openAddPage(): Pair<MainActivity, HomeFragment> {
        SettingsManager(RuntimeEnvironment.getApplication()).put("pref_key_go_into", true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        TestSupport.deliverServiceStarts()
        activity.findViewById<View>(R.id.add_btn).performClick()
        var home: HomeFragment? = null
        TestSupport.waitUntil {
            home = activity.supportFragmentManager.fragments.firstOrNull { it is HomeFragment && it.isVisible } as HomeFragment?
            home != null
        }
        return activity to home!!
    }

    private fun grid(home: HomeFragment) = home.view!!.findViewById<RecyclerView>(R.id.homeViewPager)

    private fun laidOut(view: View) {
        shadowOf(Looper.getMainLooper()).idle()
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    private fun touch(view: View, action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100f, y, 0))
    }

    /** Runs [block] with every http request sent through a proxy at the loopback [port]. */
    private fun <T> throughProxy(port: Int, block: () -> T): T {
        val keys = listOf("http.proxyHost", "http.proxyPort", "http.nonProxyHosts")
        keys.zip(listOf("127.0.0.1", port.toString(), "")).forEach { System.setProperty(it.first, it.second) }
        try {
            return block()
        } finally {
            keys.forEach { System.clearProperty(it) }
        }
    }

    /** Pulls the page down past the spinner and waits until the refresh closes it. */
    private fun pullToRefresh(home: HomeFragment) {
        val refresh = home.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        laidOut(refresh)
        touch(refresh, MotionEvent.ACTION_DOWN, 100f)
        touch(refresh, MotionEvent.ACTION_MOVE, 300f)
        touch(refresh, MotionEvent.ACTION_MOVE, 800f)
        touch(refresh, MotionEvent.ACTION_UP, 800f)
        val spinner = refresh.getChildAt(0)
        assertEquals(View.VISIBLE, spinner.visibility)
        TestSupport.waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            spinner.visibility == View.INVISIBLE
        }
    }

    @Test
    fun showsTheHotMoviesShowsAllRefreshesAndATappedMovieFetchesItsMagnet() {
        val (activity, home) = openAddPage()
        TestSupport.waitUntil { grid(home)?.adapter?.itemCount == 9 }
        val grid = grid(home)
        laidOut(grid)
        // the first row as the server sends it; the header takes position 0, position n shows movie n
        assertEquals("Metropolis", grid.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.item_title).text)

        // "more" shows all ten of the first row, the compact header with its back button replaces the big one
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.titleView_section_more).performClick()
        assertEquals(10, grid.adapter!!.itemCount)
        assertEquals(View.VISIBLE, home.view!!.findViewById<View>(R.id.mSearch_CV).visibility)
        home.view!!.findViewById<View>(R.id.back_btn).performClick()
        assertEquals(9, grid.adapter!!.itemCount)

        // the server's movies change (a proxy in the way renames one and repeats eight, making a second row of ten
        // led by a 6.3 with an 8.6 after it); pull down past the spinner: the refresh asks the server again, past the
        // still fresh cached answer, and closes the spinner after its answer
        val answer = JSONObject(URL(System.getProperty("api.server.url") + "v1/hitmovies").openConnection(Proxy.NO_PROXY)
                .getInputStream().reader().readText().replace("Metropolis", "Metropolis (restored)"))
        answer.getJSONArray("data").let { movies -> (0..7).forEach { movies.put(movies.get(it)) } }
        throughProxy(URL(Browser.serve { answer.toString() }).port) { pullToRefresh(home) }
        assertEquals(9, grid.adapter!!.itemCount)
        laidOut(grid)
        assertEquals("Metropolis (restored)", grid.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.item_title).text)

        // a tapped movie (all of the server's are magnets) starts fetching its magnet behind the loading dialog
        grid.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        TestSupport.waitUntil { activity.loadingDialog != null }
        assertEquals(activity.getString(R.string.dialog_progress_magnet_dialog), activity.loadingDialog!!.title)

        // the search button opens the search screen
        home.view!!.findViewById<View>(R.id.big_search_btn).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // shown all, past the first row the best rated movie of a row leads that row
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.titleView_section_more).performClick()
        grid.scrollToPosition(10)
        laidOut(grid)
        assertEquals("A Trip to the Moon", grid.findViewHolderForAdapterPosition(10)!!.itemView.findViewById<TextView>(R.id.item_title).text)
    }

    @Test
    fun aFailingAnswerShowsTheRetryViewAndRetryLoadsTheMovies() {
        // every http request goes through a proxy at a closed loopback port: the server can't be reached
        val home = throughProxy(ServerSocket(0).use { it.localPort }) {
            val (_, home) = openAddPage()
            TestSupport.waitUntil { home.view!!.findViewById<View>(R.id.retry_btn) != null }
            assertNull(grid(home))
            home
        }
        home.view!!.findViewById<View>(R.id.retry_btn).performClick()
        TestSupport.waitUntil { grid(home)?.adapter?.itemCount == 9 }
        assertNotNull(grid(home))
        assertNull(home.view!!.findViewById<View>(R.id.retry_btn))
    }

    @Test
    fun thePageClosedAndOpenedAgainLeavesTheEventBusWhenTheAppCloses() {
        val (activity, home) = openAddPage()
        activity.findViewById<View>(R.id.add_btn).performClick()
        TestSupport.waitUntil { home.isHidden }
        activity.findViewById<View>(R.id.add_btn).performClick()
        TestSupport.waitUntil { home.isVisible }
        assertTrue(EventBus.getDefault().isRegistered(home))
        controller.pause().stop().destroy()
        assertFalse(EventBus.getDefault().isRegistered(home))
    }

    @Test
    fun offlineARefreshShowsTheCachedMovies() {
        val (_, home) = openAddPage()
        TestSupport.waitUntil { grid(home)?.adapter?.itemCount == 9 }
        // no network, and the server out of reach: the refresh answers from the cache
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        throughProxy(ServerSocket(0).use { it.localPort }) { pullToRefresh(home) }
        assertNull(home.view!!.findViewById<View>(R.id.retry_btn))
        assertEquals(9, grid(home)!!.adapter!!.itemCount)
    }
}
