/*
 * Room database for the webhistory table, created once on demand by getInstance and shared, with
 * access through mWebHistoryDao.
 */
package zmob.com.magnetman.data.local.webHistory

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem

@Database(
        entities = [WebHistory::class],
        version = 1,
        exportSchema = false
)
abstract class WebHistoryDataBase: RoomDatabase() {

    abstract fun mWebHistoryDao():WebHistoryDao

    companion object {
        @Volatile
        private var INSTANCE: WebHistoryDataBase? = null
        private var DATABASE_NAME = "webhistory.db"
        fun getInstance(context: Context):WebHistoryDataBase {
            if (INSTANCE == null) {
                // Uses the TaskItem class lock, as the other two databases do, so first-time
                // builds across them never overlap.
                synchronized(TaskItem::class) {

                    // The inner null check prevents a second build after a racing thread wins;
                    // destructive migration drops the stored history whenever the version changes.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(context,WebHistoryDataBase::class.java, DATABASE_NAME).fallbackToDestructiveMigration().build()
                }
            }
            return INSTANCE!!
        }
    }
}
