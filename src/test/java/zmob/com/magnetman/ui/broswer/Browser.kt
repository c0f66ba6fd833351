/*
 * Builds a browser fixture around a started MainActivity, after resetting state, calling
 * TestSupport.hostService and writing one preference. Its getters reach the web main presenter,
 * that presenter's page presenter, and the platform WebView behind the current tab. Tests drive a
 * page by calling the WebView shadow's clients in the order an engine would, and they run posted
 * work with later or a looper idle. Results are read back through fragment lookups, on-screen
 * texts and the local data source.
 */
package zmob.com.magnetman.ui.broswer

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.webHistory.WebHistory
import zmob.com.magnetman.data.local.website.Website
import zmob.com.magnetman.data.local.website.WebsiteType
import zmob.com.magnetman.data.setting.SettingsManager
import zmob.com.magnetman.ui.broswer.main.WebMainFragment
import zmob.com.magnetman.ui.main.MainActivity
import java.net.InetSocketAddress
import java.time.Duration

/** The browser tab of a started MainActivity (service hosted), and the page events a web engine would report. */
internal class Browser {
    val app = RuntimeEnvironment.getApplication()!!
    val activity: MainActivity

    /**
     * The service is hosted and the preference written before the activity is built, so both are
     * in place when MainActivity is set up. deliverServiceStarts runs only once the activity
     * exists.
     */
    init {
        TestSupport.resetSingletons()
        TestSupport.offline()
        TestSupport.hostService()
        SettingsManager(app).put("pref_key_go_into", true)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.deliverServiceStarts()
    }

    /**
     * Each getter looks its target up afresh, so after fragments are rebuilt it reaches the
     * presenter that is current then.
     */
    val main get() = fragment<WebMainFragment>().presenter!!
    val page get() = main.getWebPagePresenter()!!
    val current get() = sys(page.getCurrentWebView()!!)

    /**
     * The current tab is a com.tencent.smtt.sdk.WebView, and sys casts its inner view to the
     * platform WebView. That WebView's Robolectric shadow exposes the clients the tests call.
     */
    fun sys(w: com.tencent.smtt.sdk.WebView) = w.view as android.webkit.WebView
    fun <T : View> v(id: Int): T = activity.findViewById(id)

    /** The activity's fragments and, depth first, those of their child managers. */
    fun all(fm: FragmentManager = activity.supportFragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
    /**
     * Takes the last match in depth-first order and throws NoSuchElementException when there is
     * none.
     */
    inline fun <reified T> fragment(): T = all().last { it is T } as T
    inline fun <reified T : Fragment> shown(): T {
        TestSupport.waitUntil { all().any { it is T && it.isAdded } }
        return fragment()
    }

    /** Runs what the app posted with a delay (the screen switches wait 100 ms). */
    fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))

    /**
     * loadUrl hands the address to the presenter, and later then runs the delayed screen switch.
     * By the time current is read, it names the WebView now shown.
     */
    fun open(url: String): android.webkit.WebView {
        main.loadUrl(url, true)
        later()
        return current
    }

    /** A page load as the engine reports it; past 80 % the app asks the page for its HTML. */
    fun load(s: android.webkit.WebView, progress: Int = 80) {
        val client = shadowOf(s).webViewClient
        val chrome = shadowOf(s).webChromeClient
        client.onPageStarted(s, s.url, null)
        chrome.onReceivedTitle(s, s.title)
        chrome.onProgressChanged(s, progress)
        client.onPageFinished(s, s.url)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Collects text depth first. EditText and Button are TextViews too, so their text is included,
     * while other leaf views add nothing.
     */
    fun texts(root: View = activity.window.decorView): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Only onFavoriteAdded ends the wait. A URL already saved reaches onFavoriteExist and leaves
     * added false.
     */
    fun favorite(url: String) {
        var added = false
        LocalDataSource.getInstance(app).addWebsite(Website(null, url, null, "Fav", WebsiteType.FAVORITE, 1L), object : LocalDataSourceInterface.AddWebsiteCallBack {
            override fun onFavoriteAdded(task: Website) { added = true }
            override fun onFavoriteExist() {}
            override fun onDataNotAvailable() {}
        })
        TestSupport.waitUntil { added }
    }

    fun history(): List<WebHistory> {
        var rows: List<WebHistory>? = null
        LocalDataSource.getInstance(app).getAllWebHistory(object : LocalDataSourceInterface.GetAllWebHistoryCallback {
            // A null result counts as no rows, so the wait still ends.
            override fun onWebHistoryItems(records: List<WebHistory>?) { rows = records ?: emptyList() }
        })
        TestSupport.waitUntil { rows != null }
        return rows!!
    }

    companion object {
        /** A loopback server answering every path with [body] (404 when null). */
        fun serve(body: (String) -> String?): String {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { ex ->
                val bytes = body(ex.requestURI.path)?.toByteArray()
                // A length of -1 tells HttpServer that no body follows, which the 404 uses. A 200
                // sends exactly the body's byte count.
                ex.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
                bytes?.let { ex.responseBody.write(it) }
                ex.close()
            }
            server.start()
            // The trailing slash lets callers append a path directly, as in base + "a.html".
            return "http://127.0.0.1:${server.address.port}/"
        }
    }
}
