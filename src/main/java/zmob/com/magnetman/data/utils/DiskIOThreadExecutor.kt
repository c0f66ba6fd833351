/*
 * Runs each command on one background thread, so disk tasks execute in submission order.
 */
package zmob.com.magnetman.data.utils

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DiskIOThreadExecutor : Executor {

    private val mDiskIO: Executor = Executors.newSingleThreadExecutor()

    override fun execute(command: Runnable) {
        mDiskIO.execute(command)
    }
}
