/*
 * Checks how the browser page routes links and how it handles the ad block list. Magnet, thunder,
 * ed2k, ftp, xunleiapp, video and torrent links go to download dialogs, while ordinary page links
 * load in a tab. The ad block list is fetched, cached and applied to requests. Each test builds a
 * Browser, opens links.html served from a temporary directory and calls the WebView shadow's
 * clients directly. The FocusedLink shadow supplies the href that window.open reads, and dialogs
 * are checked by counting fragments in the activity's fragment manager.
 */
package zmob.com.magnetman.ui.broswer

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView
import zmob.com.magnetman.R
import zmob.com.magnetman.TestFiles
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.other.Utils.ADFilterTool
import zmob.com.magnetman.other.cache.ACache
import zmob.com.magnetman.other.view.dialog.AddTorrentDownloadDialog.AddTorrentDownloadDialog
import zmob.com.magnetman.other.view.dialog.addDownloadDialog.AddDownloadDialog
import zmob.com.magnetman.other.view.dialog.selectVideoFileDialog.SelectDownloadVideoFileDialog
import zmob.com.magnetman.ui.broswer.webpage.WebPagePresenter
import java.io.File
import java.net.URL
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BrowserLinksTest.FocusedLink::class])
class BrowserLinksTest {

    /** The engine's part in window.open: the href of the link the page focused. */
    @Implements(android.webkit.WebView::class)
    class FocusedLink : ShadowWebView() {
        /**
         * Writes the shared href into the message's data under "url". href lives in the companion,
         * so each test sets it right before the onCreateWindow call that reads it.
         */
        @Implementation
        protected fun requestFocusNodeHref(msg: Message?) {
            msg?.data?.putString("url", href)
        }

        companion object {
            var href: String? = null
        }
    }

    private val dir: File = Files.createTempDirectory("pages").toFile()
    /**
     * TestFiles serves dir, and base is used as the prefix of every served file's URL.
     */
    private val base = TestFiles.serve(dir)
    private val hash: String

    /**
     * links.html holds three links. The first is a magnet whose ampersands are escaped as &amp;
     * and whose xs points to the torrent file, the second an ftp link, and the third a plain page
     * link to p.html.
     */
    init {
        TestFiles.file(dir, "movie.mkv", 4096)
        hash = TestFiles.torrent(dir, "movie.mkv", base + "movie.mkv")
        File(dir, "links.html").writeText("<html><body><a href=\"magnet:?xt=urn:btih:$hash&amp;dn=movie.mkv&amp;xs=${base}movie.mkv.torrent\">m</a>" +
                "<a href=\"ftp://127.0.0.1/f.mkv\">f</a><a href=\"" + base + "p.html\">p</a></body></html>")
    }

    @After
    fun tearDown() = Glide.tearDown()

    /**
     * Counts only the activity's top-level fragments, which is where the download dialogs are
     * expected.
     */
    private inline fun <reified T> Browser.count() = activity.supportFragmentManager.fragments.count { it is T }

    /**
     * Waits for an AddDownloadDialog with the given title and rethrows a timeout together with
     * every on-screen text, to show what appeared instead. It then dismisses all such dialogs and
     * idles, so the next link starts from none.
     */
    private fun Browser.offered(name: String) {
        try {
            TestSupport.waitUntil(5000) { activity.supportFragmentManager.fragments.any { it is AddDownloadDialog && it.title == name } }
        } catch (e: AssertionError) {
            throw AssertionError("$name not offered: " + texts(), e)
        }
        activity.supportFragmentManager.fragments.filterIsInstance<AddDownloadDialog>().forEach { it.dismiss() }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun tappedDownloadLinksAWindowOnOneAndATorrentDownloadGoToTheDownloadDialogs() {
        val b = Browser()
        val s = b.open(base + "links.html")
        b.load(s)
        val client = shadowOf(s).webViewClient
        // The torrent dialog count rises by one per step. The magnet, then window.open of a
        // .torrent href, then a torrent download each open a further AddTorrentDownloadDialog.
        assertTrue(client.shouldOverrideUrlLoading(s, "magnet:?xt=urn:btih:$hash&dn=movie.mkv&xs=${base}movie.mkv.torrent"))
        TestSupport.waitUntil { b.count<AddTorrentDownloadDialog>() == 1 }
        FocusedLink.href = base + "movie.mkv.torrent"
        // onCreateWindow returns false for a torrent target, so no window is made. The Message
        // carries a WebViewTransport as its obj.
        assertFalse(shadowOf(s).webChromeClient.onCreateWindow(s, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, s.WebViewTransport())))
        TestSupport.waitUntil { b.count<AddTorrentDownloadDialog>() == 2 }
        shadowOf(s).downloadListener.onDownloadStart(base + "movie.mkv.torrent", "ua", "attachment; filename=movie.mkv.torrent", "application/x-bittorrent", 100)
        TestSupport.waitUntil { b.count<AddTorrentDownloadDialog>() == 3 }
        // None of the three downloads moved the page or added a tab.
        assertEquals(base + "links.html", shadowOf(s).lastLoadedUrl)
        assertEquals(1, b.page.webviewList.size)

        FocusedLink.href = base + "p.html"
        // A page href does get a window, returning true here. After the delayed switch, a second
        // tab loads p.html.
        assertTrue(shadowOf(s).webChromeClient.onCreateWindow(s, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, s.WebViewTransport())))
        b.later()
        assertEquals(2, b.page.webviewList.size)
        assertEquals(base + "p.html", shadowOf(b.current).lastLoadedUrl)
    }

    @Test
    fun thunderEd2kFtpXunleiappAndVideoLinksAreHandedOffAndPageLinksLoadInThePage() {
        val b = Browser()
        val s = b.open(base + "links.html")
        val client = shadowOf(s).webViewClient
        // The thunder link wraps the page URL in AA and ZZ, with the template's space removed, and
        // Base64-encodes it without line breaks. Its expected name, t.mkv, ends the wrapped URL.
        val thunder = "thunder://" + Base64.encodeToString("AA${base}t.mkv ZZ".replace(" ", "").toByteArray(), Base64.NO_WRAP)
        val links = mapOf(thunder to "t.mkv",
                "ed2k://|file|e.avi|1024|0123456789abcdef0123456789abcdef|/" to "e.avi",
                "ftp://127.0.0.1/f.mkv" to "f.mkv",
                "xunleiapp://xunleiapp/?url=" + thunder.replace("://", "%3A%2F%2F").replace("==", "%3D%3D") + "&x=1" to "t.mkv",
                base + "v.mp4" to "v.mp4")
        // Every download link is taken over, offered under its file name, and leaves links.html
        // loaded. The xunleiapp entry carries the thunder link percent-encoded in its url
        // parameter.
        for ((link, name) in links) {
            assertTrue(client.shouldOverrideUrlLoading(s, link))
            b.offered(name)
            assertEquals(base + "links.html", shadowOf(s).lastLoadedUrl)
        }
        // a xunleiapp link that carries no thunder link is reported as unreadable
        assertTrue(client.shouldOverrideUrlLoading(s, "xunleiapp://xunleiapp/?url=none"))
        TestSupport.waitUntil { b.texts().contains(b.activity.getString(R.string.home_message_title_error_parser)) }
        // A plain page link also returns true, yet the test expects the same WebView to have
        // loaded it.
        assertTrue(client.shouldOverrideUrlLoading(s, base + "p.html"))
        assertEquals(base + "p.html", shadowOf(s).lastLoadedUrl)
    }

    @Test
    fun pastEightyPercentThePageLinksAreCountedThenListedAndAPickAddsTheDownload() {
        val b = Browser()
        val html = URL(base + "links.html").readText()
        val s = b.open(base + "links.html")
        // A progress of 90 is past the 80 % mark, so the page is asked for its HTML through a
        // javascript: URL calling showDownloadable.
        b.load(s, 90)
        assertTrue(shadowOf(s).lastLoadedUrl.startsWith("javascript:window.java_obj.showDownloadable"))
        // Calls on the bridge stand in for the page's JavaScript answering with the HTML of
        // links.html.
        val bridge = shadowOf(s).getJavascriptInterface("java_obj") as WebPagePresenter.InJavaScriptLocalObj
        bridge.showDownloadable(html)
        ShadowLooper.idleMainLooper()
        val content = b.v<ViewGroup>(R.id.webpage_content)
        // The expected snackbar text carries the count 2, for the magnet and the ftp link. The
        // page link to p.html is not counted.
        assertTrue(b.texts(content).contains("检测到2个下载"))
        content.findViewById<View>(R.id.snackbar_action).performClick()
        assertTrue(shadowOf(s).lastLoadedUrl.startsWith("javascript:window.java_obj.showSource"))
        // Each pick answers showSource with the HTML and lays out the list, so that RecyclerView
        // creates its view holders. It then checks that both links are listed and taps one: row 0
        // is the magnet and row 1 the ftp link.
        val pick = { row: Int ->
            bridge.showSource(html)
            val rows = b.shown<SelectDownloadVideoFileDialog>().view!!.findViewById<RecyclerView>(R.id.files_list)
            rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
            assertEquals(2, rows.adapter!!.itemCount)
            rows.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        }
        pick(1)
        b.offered("f.mkv")
        // the page's &amp; reads as &: the magnet keeps its torrent address
        b.v<View>(R.id.raddar_btn).performClick()
        pick(0)
        TestSupport.waitUntil { b.count<AddTorrentDownloadDialog>() == 1 }

        b.v<View>(R.id.raddar_btn).performClick()
        assertTrue(shadowOf(s).lastLoadedUrl.startsWith("javascript:window.java_obj.showSource"))
        bridge.showSource("<p>no links</p>")
        ShadowLooper.idleMainLooper()
        // With no links in the answered source, the page shows broswer_no_downloadable instead of
        // a list.
        assertTrue(b.texts().contains(b.app.getString(R.string.broswer_no_downloadable)))
    }

    @Test
    fun theFetchedBlockListJoinsTheBundledOneIsCachedAndBlocksMatchingRequests() {
        val b = Browser()
        // The fetched list has two rules. Only the Reject one, tracker.test, joins the bundled
        // array, and the Proxy one, cdn.test, is dropped.
        ADFilterTool.ADBLOACK_URL = Browser.serve { "DOMAIN-SUFFIX,tracker.test,Reject\nDOMAIN-SUFFIX,cdn.test,Proxy\n" }
        val s = b.open(base + "p.html")
        // The fetched result is stored in ACache under broswer_ad_list, so waiting for
        // tracker.test there shows the fetch has finished.
        TestSupport.waitUntil { ACache.get(b.app).getAsString("broswer_ad_list")?.contains("tracker.test") == true }
        assertEquals(b.app.resources.getStringArray(R.array.adBlockUrl).toList() + "tracker.test", b.page.adbloackList)
        val client = shadowOf(s).webViewClient
        // A non-null response blocks the request, and ads.tracker.test matches the tracker.test
        // suffix.
        assertNotNull(client.shouldInterceptRequest(s, "http://ads.tracker.test/a.js"))
        assertNull(client.shouldInterceptRequest(s, "http://x.cdn.test/a.js"))
    }

    @Test
    fun aFailedFetchLeavesTheBundledListAndACachedListIsUsedAsItIs() {
        val b = Browser()
        val s = b.open(base + "p.html")
        val bundled = b.app.resources.getStringArray(R.array.adBlockUrl).toList()
        TestSupport.waitUntil { ACache.get(b.app).getAsString("broswer_ad_list") != null }
        assertEquals(bundled, b.page.adbloackList)
        val client = shadowOf(s).webViewClient
        // The upper-case scheme and host are still blocked, so matching is expected to ignore
        // case.
        assertNotNull(client.shouldInterceptRequest(s, "HTTP://AdServer.Example.NET/banner.png"))
        assertNull(client.shouldInterceptRequest(s, base + "app.js"))

        // A cached list is used as it is. After start rereads it, only cached.test remains and the
        // bundled host passes.
        ACache.get(b.app).put("broswer_ad_list", "cached.test", ACache.TIME_DAY)
        b.page.start()
        TestSupport.waitUntil { b.page.adbloackList == listOf("cached.test") }
        assertNull(client.shouldInterceptRequest(s, "http://adserver.example.net/banner.png"))
    }
}
