package zmob.com.magnetman

import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.setting.SettingsManager
import zmob.com.magnetman.other.view.dialog.addDownloadDialog.AddDownloadDialog
import zmob.com.magnetman.services.XLThunderService
import zmob.com.magnetman.ui.download.DownloadFragment
import zmob.com.magnetman.ui.download.DownloadingFragment
import zmob.com.magnetman.ui.download.record.DownloadDoneFragment
import zmob.com.magnetman.ui.main.MainActivity
import android.support.v7.widget.RecyclerView
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** What the download tests share: the app started with its service, a slow loopback server, waits on the app's clock. */
object DownloadKit {

    lateinit var service: XLThunderService

    /** Starts MainActivity past its intro with the download service hosted; [settings] are stored before the service starts. */
    fun start(settings: Map<String, Any> = emptyMap()): MainActivity {
        TestSupport.resetSingletons()
        TestSupport.offline()
        XLThunderService.UPDATE_DUTION = 50
        open.clear()
        val prefs = SettingsManager(RuntimeEnvironment.getApplication())
        prefs.put("pref_key_go_into", true)
        settings.forEach { (k, v) -> if (v is Boolean) prefs.put(k, v) else prefs.put(k, v as Int) }
        service = TestSupport.hostService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.deliverServiceStarts()
        return activity
    }

    fun stop() {
        XLThunderService.UPDATE_DUTION = 4000
    }

    /** Runs the main looper, moving its clock on so the service's polls come round, until [done] holds. */
    fun waitFor(timeoutMs: Long = 20000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > deadline) fail("timed out")
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    fun downloading(): List<TaskItem> = service.getTasksItems(XLThunderService.TaskItemType.DOWNLOADING).toList()
    fun completed(): List<TaskItem> = service.getTasksItems(XLThunderService.TaskItemType.COMPELETE).toList()

    /** The link goes the way the app sends every link: the presenter's dispatch, then Download in the dialog. */
    fun download(activity: MainActivity, url: String) {
        activity.downloadPresenter!!.addDownloadUrl(url)
        var dialog: AddDownloadDialog? = null
        waitFor { dialog = activity.supportFragmentManager.fragments.filterIsInstance<AddDownloadDialog>().find { it.url == url && it.view != null }; dialog != null }
        dialog!!.view!!.findViewById<View>(R.id.done_btn).performClick()
    }

    inline fun <reified T : Fragment> waitForFragment(activity: MainActivity): T {
        var found: T? = null
        waitFor { found = activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.view != null }; found != null }
        return found!!
    }

    /** Opens the download tab; returns its two lists (downloading, completed). */
    fun openDownloads(activity: MainActivity): Pair<DownloadingFragment, DownloadDoneFragment> {
        activity.findViewById<View>(R.id.navigation_downloading).performClick()
        waitFor { activity.supportFragmentManager.fragments.filterIsInstance<DownloadFragment>().any { it.view != null } }
        val children = activity.supportFragmentManager.fragments.filterIsInstance<DownloadFragment>().first().childFragmentManager
        waitFor { children.fragments.count { it.view != null } == 2 }
        return Pair(children.fragments.filterIsInstance<DownloadingFragment>().first(), children.fragments.filterIsInstance<DownloadDoneFragment>().first())
    }

    /** The rows a list shows, laid out. */
    fun rows(fragment: Fragment): List<View> {
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView) ?: return emptyList()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** Whether some shown view (a snackbar's among them) reads [text]. */
    fun shows(activity: MainActivity, text: String): Boolean = texts(activity.window.decorView).contains(text)

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Responses of a [slowServer] being sent, per path. */
    val open = ConcurrentHashMap<String, AtomicInteger>()

    /** A loopback server whose files (any path) never finish: 256 MB announced, 64 KB sent every 20 ms. */
    fun slowServer(): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val sending = open.getOrPut(exchange.requestURI.path) { AtomicInteger() }.apply { incrementAndGet() }
            try {
                exchange.sendResponseHeaders(200, 256L shl 20)
                while (true) {
                    exchange.responseBody.write(ByteArray(64 shl 10))
                    exchange.responseBody.flush()
                    Thread.sleep(20)
                }
            } catch (e: Exception) {
                sending.decrementAndGet()
                exchange.close()
            }
        }
        server.executor = java.util.concurrent.Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.start()
        return server
    }

    fun url(server: HttpServer, name: String) = "http://127.0.0.1:${server.address.port}/$name"
}
