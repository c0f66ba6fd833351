/*
 * Drives the browser's home screen under Robolectric. The code builds the activity with
 * pref_key_go_into set to true and digs the hot-site fragment out of two levels of nested fragment
 * managers. Once the grid's adapter reports 11 items, it lays the grid out at a fixed size and
 * clicks two site tiles by title. It then checks that the page fragment is visible and that its
 * web views, in tree order, last loaded the two expected addresses.
 */
package zmob.com.magnetman.ui.broswer.home.hotWebsite

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zmob.com.magnetman.R
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.data.setting.SettingsManager
import zmob.com.magnetman.ui.broswer.home.home.WebHomeFragment
import zmob.com.magnetman.ui.broswer.main.WebMainFragment
import zmob.com.magnetman.ui.broswer.webpage.WebPageFragment
import zmob.com.magnetman.ui.main.MainActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebHotTest {

    @Before
    fun setUp() {
        // Runs before every test, so each activity is built against reset singletons and the
        // TestSupport offline and host-service setup, in this order.
        TestSupport.resetSingletons()
        TestSupport.offline()
        TestSupport.hostService()
    }

    @After
    fun tearDown() {
        // Tears down the Glide singleton so the next test's fresh Robolectric application does not
        // reuse it.
        Glide.tearDown()
    }

    /**
     * Depth-first walk that returns every web view in child order, so the list order follows the
     * view tree; the final assertion compares against an ordered list.
     */
    private fun webViews(root: View): List<com.tencent.smtt.sdk.WebView> = when (root) {
        is com.tencent.smtt.sdk.WebView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { webViews(root.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theBrowserHomeShowsTheServersSitesAndEachOpensInANewTab() {
        SettingsManager(RuntimeEnvironment.getApplication()).put("pref_key_go_into", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Follows WebMainFragment, then WebHomeFragment, then WebHotFragment; each single() throws
        // if a level holds no match or more than one.
        val hot = activity.supportFragmentManager.fragments.single { it is WebMainFragment }.childFragmentManager.fragments
                .single { it is WebHomeFragment }.childFragmentManager.fragments.filterIsInstance<WebHotFragment>().single()
        // three groups of 3, 2 and 3 sites, all opened
        TestSupport.waitUntil { hot.view!!.findViewById<RecyclerView>(R.id.recycleView)?.adapter?.itemCount == 11 }
        val grid = hot.view!!.findViewById<RecyclerView>(R.id.recycleView)
        // Flushes work posted to the paused main looper before measuring, so the adapter's pending
        // updates are applied.
        shadowOf(Looper.getMainLooper()).idle()
        // A RecyclerView attaches child views only after measure and layout, so without these two
        // calls childCount is 0 and site() finds nothing; exact 1080 by 3000 gives room for the
        // tiles.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 3000)
        // Finds the attached tile whose title text matches; single() throws if the tile was not
        // laid out or the title appears twice.
        fun site(title: String) = (0 until grid.childCount).map { grid.getChildAt(it) }
                .single { it.findViewById<TextView>(R.id.website_title)?.text?.toString() == title }

        site("Debian").performClick()
        site("Wikipedia").performClick()
        // Advances the looper clock by 200 ms so the delayed work posted by the two clicks runs
        // before the page fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val page = activity.supportFragmentManager.fragments.single { it is WebMainFragment }.childFragmentManager.fragments.filterIsInstance<WebPageFragment>().single()
        assertEquals(true, page.isVisible)
        val tabs = webViews(page.view!!)
        // The shadow records each underlying web view's last loaded URL, and the order matches the
        // tab order from webViews().
        assertEquals(listOf("https://www.debian.org/CD/torrent-cd/", "https://www.wikipedia.org/"),
                tabs.map { shadowOf(it.view as android.webkit.WebView).lastLoadedUrl })
    }
}
