package zmob.com.magnetman.ui.player

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import zmob.com.magnetman.TestSupport
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.Executors

/** Helpers of the play tests: a loopback server that holds its answers at a byte count, a clock for the service's polls, the player's open and close. */
internal object PlayKit {

    /** Bytes any answer of [serveHeld] sends before it waits for this to grow. */
    @Volatile
    var limit = Long.MAX_VALUE

    /** Serves [root]'s files like TestFiles.serve, each answer held after [limit] bytes; returns the base URL. */
    fun serveHeld(root: File): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { exchange ->
            val file = File(root, exchange.requestURI.path.removePrefix("/"))
            if (!file.isFile) {
                exchange.sendResponseHeaders(404, -1)
            } else try {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { out ->
                    file.inputStream().use { input ->
                        val buffer = ByteArray(65536)
                        var sent = 0L
                        while (true) {
                            val giveUp = System.currentTimeMillis() + 30000
                            while (sent >= limit && System.currentTimeMillis() < giveUp) Thread.sleep(5)
                            val n = input.read(buffer, 0, minOf(65536L, limit - sent).toInt())
                            if (n <= 0) break
                            out.write(buffer, 0, n)
                            out.flush()
                            sent += n
                        }
                    }
                }
            } catch (e: IOException) {
                // the engine stopped reading
            }
            exchange.close()
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}/"
    }

    /** Runs the main looper and its clock (the service polls on it) until [done] holds. */
    fun run(timeoutMs: Long = 20000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > deadline) fail("timed out")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
    }

    /** Waits for [from] to start the player, then opens it as Android would: [from] pauses, the player comes up. */
    fun openPlayer(from: ActivityController<out Activity>): ActivityController<TacoPlayerActivity> {
        var intent: Intent? = null
        run { shadowOf(from.get()).nextStartedActivity?.also { intent = it }?.component?.className == TacoPlayerActivity::class.java.name }
        from.pause()
        val player = Robolectric.buildActivity(TacoPlayerActivity::class.java, intent).setup()
        run(5000) { player.get().tacoPlayerFragment!!.view != null }
        return player
    }

    /** Closes the player, delivers its close action to the service and brings [from] back. */
    fun closePlayer(player: ActivityController<TacoPlayerActivity>, from: ActivityController<out Activity>) {
        player.pause().stop().destroy()
        TestSupport.deliverServiceStarts()
        from.resume()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
