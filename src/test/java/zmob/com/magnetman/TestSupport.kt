package zmob.com.magnetman

import android.arch.persistence.room.RoomDatabase
import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.autoCompelete.SearchTipsDataBase
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItemDataBase
import zmob.com.magnetman.data.local.playRecord.PlayRecordDataBase
import zmob.com.magnetman.data.local.resource.MoviesResourceDataBase
import zmob.com.magnetman.data.local.searchRecord.SearchRecordDataBase
import zmob.com.magnetman.data.local.webHistory.WebHistoryDataBase
import zmob.com.magnetman.data.local.website.WebsiteDataBase

/** Helpers shared by the tests: each test gets a new Application, the app's singletons must follow it. */
object TestSupport {

    private val singletons = listOf(LocalDataSource::class.java, TaskItemDataBase::class.java, PlayRecordDataBase::class.java,
            WebsiteDataBase::class.java, WebHistoryDataBase::class.java, SearchRecordDataBase::class.java,
            MoviesResourceDataBase::class.java, SearchTipsDataBase::class.java)

    /** Drops the database and data-source singletons that the previous test's Application opened. */
    fun resetSingletons() {
        for (cls in singletons) {
            val field = cls.getDeclaredField("INSTANCE")
            field.isAccessible = true
            (field.get(null) as? RoomDatabase)?.close()
            field.set(null, null)
        }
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

    /** Lets the disk thread finish what was queued before, by queuing a read and waiting for its answer. */
    fun drain(source: LocalDataSource) {
        var done = false
        source.getAllSearchRecord(object : zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface.GetAllSearchRecordCallback {
            override fun onSearchRecordItems(records: List<zmob.com.magnetman.data.local.searchRecord.SearchRecord>?) { done = true }
        })
        waitUntil { done }
    }
}
