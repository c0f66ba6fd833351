/*
 * Bundles three executors: a single-thread disk executor, an eight-thread pool for network work,
 * and one that posts to the Android main looper. The test-visible primary constructor accepts any
 * executors, and the no-argument one builds these defaults.
 */
package zmob.com.magnetman.data.utils

import android.os.Handler
import android.os.Looper
import android.support.annotation.VisibleForTesting

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AppExecutors @VisibleForTesting constructor(private val diskIO: Executor,
                                                  private val networkIO: Executor,
                                                  private val mainThread: Executor) {

    constructor() : this(DiskIOThreadExecutor(), Executors.newFixedThreadPool(THREAD_COUNT),
            MainThreadExecutor()) {
    }

    fun diskIO(): Executor {
        return diskIO
    }

    fun networkIO(): Executor {
        return networkIO
    }

    fun mainThread(): Executor {
        return mainThread
    }

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        /**
         * Posting queues the command on the main thread's message queue, so it runs later even
         * when execute is called from the main thread.
         */
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }

    companion object {
        private val THREAD_COUNT = 8
    }
}
