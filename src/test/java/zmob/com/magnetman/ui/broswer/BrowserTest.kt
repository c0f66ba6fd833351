/*
 * Walks through the browser's screens in a started MainActivity, with one scenario per test. They
 * cover the home page with its favourite and history tabs, page loading and the more menu, and
 * error pages. They also cover back navigation, the tab grid, rebuilt fragments and the history
 * limit. Pages come from a loopback server whose every path answers with an HTML body naming that
 * path, and the engine's events are fed by calling the WebView shadows' clients. Posted work runs
 * through later or ShadowLooper.idleMainLooper, and results are read from views, presenters,
 * toasts and the local data source.
 */
package zmob.com.magnetman.ui.broswer

import android.net.http.SslCertificate
import android.net.http.SslError
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.SslErrorHandler
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import zmob.com.magnetman.R
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.adapter.WebViewTabAdapter
import zmob.com.magnetman.other.config.Config
import zmob.com.magnetman.other.view.dia.AddressDialog
import zmob.com.magnetman.other.view.dialog.favoriteDialog.FavoriteDialog
import zmob.com.magnetman.ui.broswer.home.favorite.FavoriteFrgament
import zmob.com.magnetman.ui.broswer.home.history.WebHistoryFragment
import zmob.com.magnetman.ui.broswer.home.home.WebHomeFragment
import zmob.com.magnetman.ui.broswer.main.WebMainFragment
import zmob.com.magnetman.ui.broswer.tab.WebTabFragment
import zmob.com.magnetman.ui.broswer.webpage.WebPageFragment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    /**
     * Every path answers 200, so any page name opens.
     */
    private val base = Browser.serve { "<html><body>page $it</body></html>" }

    @After
    fun tearDown() = Glide.tearDown()

    /**
     * The home screen counts as shown when its WebHomeFragment is visible.
     */
    private fun Browser.home() = fragment<WebHomeFragment>().isVisible

    private fun list(f: android.support.v4.app.Fragment): RecyclerView? = f.view!!.findViewById(R.id.recycleView)

    /**
     * Measuring and laying out first makes RecyclerView create the view holders that
     * findViewHolderForAdapterPosition returns.
     */
    private fun row(list: RecyclerView, i: Int): View {
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Opens the page's more menu and waits for it (its favourite state is read on the disk thread). */
    private fun Browser.more(): PopupMenu {
        // Comparing by identity with the popup seen before the click tells a new menu apart from
        // the previous one.
        val before = ShadowPopupMenu.getLatestPopupMenu()
        v<View>(R.id.webpage_more_btn).performClick()
        TestSupport.waitUntil { ShadowPopupMenu.getLatestPopupMenu().let { it != null && it !== before } }
        return ShadowPopupMenu.getLatestPopupMenu()
    }

    private fun PopupMenu.pick(id: Int) {
        // Calls the menu's click listener directly with the item, then idles the looper so that
        // the action's posted work runs.
        shadowOf(this).onMenuItemClickListener.onMenuItemClick(menu.findItem(id))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun homeAddressOpensANewTabAndTheFavouriteAndHistoryTabsReload() {
        val b = Browser()
        assertTrue(b.home())
        b.v<View>(R.id.home_titleView).performClick()
        val address = b.shown<AddressDialog>()
        address.view!!.findViewById<EditText>(R.id.address_edittext).setText(base.removePrefix("http://") + "a.html")
        address.view!!.findViewById<View>(R.id.address_go_btn).performClick()
        b.later()
        assertTrue(b.fragment<WebPageFragment>().isVisible)
        assertEquals(base + "a.html", shadowOf(b.current).lastLoadedUrl)
        // load reports start, title, progress and finish, and the visit is then expected as one
        // history row.
        b.load(b.current)
        TestSupport.waitUntil { b.history().size == 1 }

        b.favorite(base + "f.html")
        b.v<View>(R.id.webpage_home_btn).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(b.home())
        val tabs = b.v<android.view.ViewGroup>(R.id.home_tab)
        // Child 1 of home_tab is the favourites tab and child 2 the history tab.
        tabs.getChildAt(1).performClick()
        TestSupport.waitUntil { list(b.fragment<FavoriteFrgament>())?.adapter?.itemCount == 1 }
        tabs.getChildAt(2).performClick()
        TestSupport.waitUntil { list(b.shown<WebHistoryFragment>())?.adapter?.itemCount == 1 }
        // Opening a history row adds a second tab rather than replacing the first.
        row(list(b.fragment<WebHistoryFragment>())!!, 0).performClick()
        b.later()
        assertEquals(2, b.page.webviewList.size)
        assertEquals(base + "a.html", shadowOf(b.current).lastLoadedUrl)
    }

    @Test
    fun aPageShowsItsLoadAndItsMenuFavouritesRefreshesAndGoesBackThenBackClosesTabsToHome() {
        val b = Browser()
        val a = b.open(base + "a.html")
        val bar = b.v<ProgressBar>(R.id.webpage_progressbar)
        val title = b.v<TextView>(R.id.webpage_tile)
        shadowOf(a).webViewClient.onPageStarted(a, a.url, null)
        // The bar runs at 100 steps per percent: page start sets it to 200, and 45 % becomes 4500.
        assertEquals(200, bar.progress)
        shadowOf(a).webChromeClient.onProgressChanged(a, 45)
        assertEquals(4500, bar.progress)
        shadowOf(a).webChromeClient.onReceivedTitle(a, a.title)
        shadowOf(a).webViewClient.onPageFinished(a, a.url)
        assertEquals(a.title, title.text.toString())
        assertEquals(View.INVISIBLE, bar.visibility)
        assertEquals(listOf(base + "a.html"), b.history().map { it.website_url })

        var menu = b.more()
        // Without a back history, the menu has no back item. The favourite item reads favorite
        // while the page is not saved.
        assertNull(menu.menu.findItem(R.id.favorite_back))
        assertEquals(b.app.getString(R.string.favorite), menu.menu.findItem(R.id.title_webview_favorite).title)
        menu.pick(R.id.title_webview_favorite)
        val fav = b.shown<FavoriteDialog>()
        fav.view!!.findViewById<EditText>(R.id.favorite_title_edittext).setText("Page A")
        fav.view!!.findViewById<View>(R.id.done_btn).performClick()
        // Saving reports through a toast once the disk work ends, so the test waits for it. The
        // next menu then offers unfavorite.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == b.app.getString(R.string.broswer_add_favorite_success) }
        menu = b.more()
        assertEquals(b.app.getString(R.string.unfavorite), menu.menu.findItem(R.id.title_webview_favorite).title)
        menu.pick(R.id.title_webview_favorite)
        // Unfavoriting shows its toast as soon as the looper idles.
        assertEquals(b.app.getString(R.string.broswer_add_unfavorite_success), ShadowToast.getTextOfLatestToast())
        assertEquals(b.app.getString(R.string.favorite), b.more().menu.findItem(R.id.title_webview_favorite).title)

        b.more().pick(R.id.title_webview_refresh)
        assertEquals(1, shadowOf(a).reloadInvocations)
        // With back history allowed, the menu's back item and the activity's back press each call
        // goBack once, for 2 in all.
        shadowOf(a).setCanGoBack(true)
        b.more().pick(R.id.favorite_back)
        b.activity.onBackPressed()
        assertEquals(2, shadowOf(a).goBackInvocations)
        shadowOf(a).setCanGoBack(false)

        val c = b.open(base + "c.html")
        // A back press on a tab with no back history destroys that tab's WebView and returns to
        // the previous tab, a. On the last tab it empties the list and shows home.
        b.activity.onBackPressed()
        assertTrue(shadowOf(c).wasDestroyCalled())
        assertSame(a, b.current)
        b.activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(b.page.webviewList.isEmpty())
        assertTrue(b.home())
        b.open(base + "a.html")
        b.v<View>(R.id.webpage_home_btn).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(b.home())
    }

    @Test
    fun aFailedPageShowsTheErrorPageAndRefreshRetriesItAndSslErrorsAreCancelled() {
        val b = Browser()
        val s = b.open(base + "gone.html")
        // Error code -2 with the failed URL swaps the page for Config.ERROR_WWW.
        shadowOf(s).webViewClient.onReceivedError(s, -2, "unreachable", base + "gone.html")
        assertEquals(Config.ERROR_WWW, shadowOf(s).lastLoadedUrl)
        val menu = b.more()
        // On the error page, the more menu has no favourite item, and refresh reloads the failed
        // URL rather than the error page.
        assertNull(menu.menu.findItem(R.id.title_webview_favorite))
        menu.pick(R.id.title_webview_refresh)
        assertEquals(base + "gone.html", shadowOf(s).lastLoadedUrl)
        // A title containing a number such as 500 keeps the page and is recorded in history. A
        // title of 404 Not Found swaps in the error page again and adds no row.
        shadowOf(s).webChromeClient.onReceivedTitle(s, "Top 500 films of 2004")
        assertEquals(base + "gone.html", shadowOf(s).lastLoadedUrl)
        assertEquals(listOf(base + "gone.html"), b.history().map { it.website_url })
        shadowOf(s).webChromeClient.onReceivedTitle(s, "404 Not Found")
        assertEquals(Config.ERROR_WWW, shadowOf(s).lastLoadedUrl)
        assertEquals(1, b.history().size)

        var cancelled = false
        val handler = object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }
        // An untrusted certificate error must end in the handler's cancel.
        shadowOf(s).webViewClient.onReceivedSslError(s, handler, SslError(SslError.SSL_UNTRUSTED, null as SslCertificate?, "https://127.0.0.1/"))
        assertTrue(cancelled)
    }

    @Test
    fun rebuiltBrowserAndHomeViewsKeepOneSetOfScreensAndPagesWithTheirPresenters() {
        val b = Browser()
        val a = b.open(base + "a.html")
        b.v<View>(R.id.webpage_home_btn).performClick()
        b.later()
        // Detaching and attaching with commitNow tears down and recreates the fragment's view
        // while the fragment instance stays.
        fun rebuild(f: android.support.v4.app.Fragment) = f.fragmentManager!!.run {
            beginTransaction().detach(f).commitNow()
            beginTransaction().attach(f).commitNow()
            ShadowLooper.idleMainLooper()
        }
        rebuild(b.fragment<WebMainFragment>())
        // The rebuilt main view must still hold exactly one home fragment, keep home showing and
        // keep tab a's WebView as current.
        assertEquals(1, b.all().count { it is WebHomeFragment })
        assertTrue(b.home())
        assertSame(a, b.current)
        rebuild(b.fragment<WebHomeFragment>())
        // After the home view is rebuilt, the favourites tab must still load new rows.
        b.favorite(base + "f.html")
        b.v<android.view.ViewGroup>(R.id.home_tab).getChildAt(1).performClick()
        TestSupport.waitUntil { b.fragment<FavoriteFrgament>().let { it.isVisible && list(it)?.adapter?.itemCount == 1 } }
    }

    @Test
    fun theTabGridShowsEachPageAndSwitchesClosesAndAddsTabs() {
        val b = Browser()
        val a = b.open(base + "a.html")
        b.load(a)
        val c = b.open(base + "c.html")
        b.load(c)
        // The multi-window button's label counts the open tabs.
        assertEquals("2", b.v<TextView>(R.id.webpage_multi_window_title).text.toString())
        b.v<View>(R.id.webpage_multi_window_btn).performClick()
        b.later()
        val grid = b.fragment<WebTabFragment>().view!!.findViewById<RecyclerView>(R.id.webTabrecycleView)
        TestSupport.waitUntil { grid.adapter!!.itemCount == 2 }
        assertTrue(b.fragment<WebTabFragment>().isVisible)
        val items = (grid.adapter as WebViewTabAdapter).websites
        assertEquals(listOf(a.title, c.title), items.map { it.title })
        // Each grid item keeps its page title in tab order, along with an image path that exists
        // as a file.
        assertTrue(items.all { File(it.image!!).isFile })
        row(grid, 0).performClick()
        ShadowLooper.idleMainLooper()
        assertSame(a, b.current)
        assertTrue(b.fragment<WebPageFragment>().isVisible)

        b.v<View>(R.id.webpage_multi_window_btn).performClick()
        b.later()
        TestSupport.waitUntil { grid.adapter!!.itemCount == 2 }
        // Closing row 1 removes tab c and leaves a, and the add button then shows home.
        row(grid, 1).findViewById<View>(R.id.close_btn).performClick()
        assertEquals(listOf(base + "a.html"), b.page.webviewList.map { b.sys(it).url })
        b.v<View>(R.id.tab_add_btn).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(b.home())

        b.open(base + "c.html")
        b.v<View>(R.id.webpage_multi_window_btn).performClick()
        b.later()
        // Removing all tabs destroys every WebView, a included, and returns home.
        b.v<View>(R.id.tab_removeall_btn).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(b.page.webviewList.isEmpty())
        assertTrue(shadowOf(a).wasDestroyCalled())
        assertTrue(b.home())
    }

    @Test
    fun favouritesOpenAndAreEditedAndDeletedFromTheirRowAndEmptyListsSaySo() {
        val b = Browser()
        b.favorite(base + "f.html")
        val tabs = b.v<android.view.ViewGroup>(R.id.home_tab)
        tabs.getChildAt(2).performClick()
        val historyView = b.shown<WebHistoryFragment>().view!!
        // An empty history shows an empty-state view instead of rows.
        TestSupport.waitUntil { historyView.findViewById<View>(R.id.emptySubTitleView) != null }
        tabs.getChildAt(1).performClick()
        val favorites = b.fragment<FavoriteFrgament>()
        TestSupport.waitUntil { list(favorites)?.adapter?.itemCount == 1 }
        val list = list(favorites)!!
        row(list, 0).performClick()
        b.later()
        assertEquals(base + "f.html", shadowOf(b.current).lastLoadedUrl)
        b.v<View>(R.id.webpage_home_btn).performClick()
        ShadowLooper.idleMainLooper()

        // Opens the row's more popup and clicks the entry with the given title. The popup's
        // content is either the ListView itself or a group holding it as its first child.
        fun rowMenu(title: String) {
            row(list, 0).findViewById<View>(R.id.fav_webview_more).performClick()
            val popup = shadowOf(b.app).latestPopupWindow.contentView
            val items = (if (popup is ListView) popup else (popup as android.view.ViewGroup).getChildAt(0)) as ListView
            items.performItemClick(null, (0 until items.count).first { (items.adapter.getItem(it) as android.view.MenuItem).title == title }, 0)
            ShadowLooper.idleMainLooper()
        }
        rowMenu(b.app.getString(R.string.edit))
        val edit = b.shown<FavoriteDialog>()
        edit.view!!.findViewById<EditText>(R.id.favorite_title_edittext).setText("Renamed")
        edit.view!!.findViewById<View>(R.id.done_btn).performClick()
        TestSupport.waitUntil { list.adapter!!.itemCount == 1 && b.texts(favorites.view!!).contains("Renamed") }
        rowMenu(b.app.getString(R.string.delete))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        TestSupport.waitUntil { favorites.view!!.findViewById<View>(R.id.emptySubTitleView) != null }
        // Deleting the only favourite leaves zero rows and shows the empty image and subtitle.
        assertEquals(0, list.adapter!!.itemCount)
        assertNotNull(favorites.view!!.findViewById<View>(R.id.emptyImageView))
    }

    @Test
    fun historyKeepsTheNewest100TitledPages() {
        val b = Browser()
        val s = b.open(base + "0.html")
        // There are 101 visits, 0 through 100, each recorded by its title event. Only the newest
        // 100 stay, newest first, so 0.html is gone.
        for (i in 0..100) {
            b.page.loadUrl(base + "$i.html", false)
            shadowOf(s).webChromeClient.onReceivedTitle(s, s.title)
            // The 2 ms pause keeps consecutive visits from sharing one millisecond reading of the
            // clock.
            Thread.sleep(2)
        }
        val rows = b.history()
        assertEquals(100, rows.size)
        assertEquals(base + "100.html", rows.first().website_url)
        assertFalse(rows.any { it.website_url == base + "0.html" })
    }
}
