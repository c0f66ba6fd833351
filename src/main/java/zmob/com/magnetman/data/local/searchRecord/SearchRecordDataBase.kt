/*
 * Room database for the searchrecord table, lazily created as a single shared instance by
 * getInstance and reached through mSearchRecordDao.
 */
package zmob.com.magnetman.data.local.searchRecord

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem

@Database(
        entities = [SearchRecord::class],
        version = 1,
        exportSchema = false
)
abstract class SearchRecordDataBase:RoomDatabase() {
    abstract fun mSearchRecordDao(): SearchRecordDao
    companion object {
        @Volatile
        private var INSTANCE: SearchRecordDataBase? = null
        private var DATABASE_NAME = "searchrecord.db"
        fun getInstance(context: Context):SearchRecordDataBase {
            if (INSTANCE == null) {
                // Shares the TaskItem class lock with the other databases here, so concurrent
                // first calls for any of them are serialized.
                synchronized(TaskItem::class) {

                    // Rechecking inside the lock keeps two racing threads from each building a
                    // database; destructive migration means a version change wipes saved searches.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(context, SearchRecordDataBase::class.java, DATABASE_NAME).fallbackToDestructiveMigration().build()
                }
            }
            return INSTANCE!!
        }
    }
}
