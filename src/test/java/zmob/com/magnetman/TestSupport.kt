package zmob.com.magnetman

import android.arch.persistence.room.RoomDatabase
import apiserver.ApiServer
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.junit.Assert.fail
import com.tencent.smtt.sdk.QbSdk
import com.xunlei.downloadlib.XLDownloadManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import zmob.com.magnetman.services.XLThunderService
import zmob.com.magnetman.other.Utils.ADFilterTool
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.magnetman.data.remote.RemoteDataSource
import zmob.com.magnetman.data.local.autoCompelete.SearchTipsDataBase
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItemDataBase
import zmob.com.magnetman.data.local.playRecord.PlayRecordDataBase
import zmob.com.magnetman.data.local.resource.MoviesResourceDataBase
import zmob.com.magnetman.data.local.searchRecord.SearchRecordDataBase
import zmob.com.magnetman.data.local.webHistory.WebHistoryDataBase
import zmob.com.magnetman.data.local.website.WebsiteDataBase

/** Helpers shared by the tests: each test gets a new Application, the app's singletons must follow it. */
object TestSupport {

    private val singletons = listOf(LocalDataSource::class.java, RemoteDataSource::class.java, TaskItemDataBase::class.java, PlayRecordDataBase::class.java,
            WebsiteDataBase::class.java, WebHistoryDataBase::class.java, SearchRecordDataBase::class.java,
            MoviesResourceDataBase::class.java, SearchTipsDataBase::class.java)

    /**
     * Keeps a run on this machine: the app talks to the API server stand-in (started once for the JVM on a free
     * local port, unless a run already set one), X5 posts no statistics, the ad list comes from that server.
     */
    fun offline() {
        if (System.getProperty("api.server.url") == null) {
            val server = ApiServer.start(0)
            System.setProperty("api.server.url", server.url())
            System.setProperty("ico.url", server.url() + "favicon?domain=")
        }
        QbSdk.initTbsSettings(hashMapOf<String, Any>(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD to "false"))
        ADFilterTool.ADBLOACK_URL = System.getProperty("api.server.url") + "adblock.conf"
    }

    /** Stops the engine's tasks and drops the database and data-source singletons (local and remote) that the previous test's Application opened. */
    fun resetSingletons() {
        XLDownloadManager.getInstance().uninit()
        for (cls in singletons) {
            val field = cls.getDeclaredField("INSTANCE")
            field.isAccessible = true
            (field.get(null) as? RoomDatabase)?.close()
            field.set(null, null)
        }
    }

    private var service: ServiceController<XLThunderService>? = null
    private var starts = 0

    /**
     * Plays the Android host's part for the download service: Robolectric only records startService and answers
     * bindService with no binder, so this creates the service, hands its binder to every bindService, and runs
     * the intents that the app started it with through onStartCommand.
     */
    fun hostService(): XLThunderService {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildService(XLThunderService::class.java).create()
        service = controller
        starts = 0
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, XLThunderService::class.java),
                controller.get().onBind(Intent(app, XLThunderService::class.java)))
        return controller.get()
    }

    /** Delivers the startService intents sent to the download service since the last call. */
    fun deliverServiceStarts() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className == XLThunderService::class.java.name) service?.withIntent(intent)?.startCommand(0, ++starts)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until [done] holds: the app answers on the main thread from its own threads. */
    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > deadline) fail("timed out")
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The play records as the app stores them. */
    fun playRecords(): List<PlayRecord> {
        var result: List<PlayRecord>? = null
        LocalDataSource.getInstance(RuntimeEnvironment.getApplication()).getAllPlayRecord(object : LocalDataSourceInterface.GetAllPlayRecordCallback {
            override fun onPlayRecordItems(records: List<PlayRecord>?) { result = records }
        })
        waitUntil { result != null }
        return result!!
    }

    /** Lets the disk thread finish what was queued before, by queuing a read and waiting for its answer. */
    fun drain(source: LocalDataSource) {
        var done = false
        source.getAllSearchRecord(object : zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface.GetAllSearchRecordCallback {
            override fun onSearchRecordItems(records: List<zmob.com.magnetman.data.local.searchRecord.SearchRecord>?) { done = true }
        })
        waitUntil { done }
    }
}
