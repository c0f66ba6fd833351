/*
 * Drives one download through the hosted service and checks that it is reported and can then be
 * found by keyword search. Before each test, setup resets the singletons and calls
 * TestSupport.offline. A loopback server feeds the download while waitUntil advances the main
 * looper between polls. storedTask reads the task back from LocalDataSource until its sendtoServer
 * flag is true, and RemoteDataSource's search must then return exactly that URL.
 */
package zmob.com.magnetman.services

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.remote.RemoteDataSource
import zmob.com.magnetman.data.remote.RemoteDataSourceInterface
import zmob.com.magnetman.data.remote.search.ResourceResult
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ResourceReportTest {

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        TestSupport.offline()
    }

    /** The service polls its tasks through delayed messages: let the main looper's clock run. */
    private fun waitUntil(done: () -> Boolean) = TestSupport.waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        done()
    }

    /**
     * Looks the task up by its origin URL among all stored tasks. Both callbacks set answered, so
     * the wait ends even when no rows exist. A null result means no task has that URL.
     */
    private fun storedTask(url: String): TaskItem? {
        var answered = false
        var task: TaskItem? = null
        LocalDataSource.getInstance(RuntimeEnvironment.getApplication()).getAllTask(object : LocalDataSourceInterface.GetAllTaskCallback {
            override fun onGetTaskItems(taskItems: List<TaskItem>) {
                task = taskItems.find { it.taskOriginUrl == url }
                answered = true
            }

            override fun onDataNotAvailable() {
                answered = true
            }
        })
        TestSupport.waitUntil { answered }
        return task
    }

    @Test
    fun aStartedTaskIsReportedMarkedSentAndFoundBySearch() {
        // a file that sends its first bytes and then holds the download open, so the task stays running
        val release = CountDownLatch(1)
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        val files = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        files.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 1000000)
            exchange.responseBody.write(ByteArray(1000))
            exchange.responseBody.flush()
            // The handler thread blocks here for up to 30 seconds, or until the finally block
            // counts the latch down.
            release.await(30, TimeUnit.SECONDS)
            exchange.close()
        }
        files.start()
        try {
            val url = "http://127.0.0.1:${files.address.port}/lighthouse-keeper-tapes.mp4"
            TestSupport.hostService().startThunderDownload(url)
            waitUntil { storedTask(url)?.sendtoServer == true }

            var found: ResourceResult? = null
            // The stored URL contains keeper-tapes, so a search for that keyword with arguments 0
            // and 40 must list this one download.
            RemoteDataSource.getInstance(RuntimeEnvironment.getApplication()).getSeachResultKeyword("keeper-tapes", 0, 40,
                    object : RemoteDataSourceInterface.GetSearchResultCallBack {
                        override fun onResultDone(result: ResourceResult) { found = result }
                        override fun onResultError(message: String) {}
                    })
            TestSupport.waitUntil { found != null }
            assertEquals(listOf(url), found!!.result!!.map { it.url })
            // The size reported is the declared length of 1000000, not the 1000 bytes actually
            // sent.
            assertEquals(1000000L, found!!.result!![0].size)
        } finally {
            // Releasing the latch first lets the blocked handler close its exchange before the
            // server stops.
            release.countDown()
            files.stop(0)
        }
    }
}
