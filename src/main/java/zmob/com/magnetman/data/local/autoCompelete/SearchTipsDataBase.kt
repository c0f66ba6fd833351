/*
 * Room database over the searchTips table that exposes SearchTipsDao through one lazily built
 * shared instance.
 */
package zmob.com.magnetman.data.local.autoCompelete

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.content.Context

import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem

@Database(entities = arrayOf(SearchTips::class),version = 1, exportSchema = false)
@TypeConverters(DateConverter::class)
abstract class SearchTipsDataBase: RoomDatabase() {

    companion object {
        /**
         * Volatile, so a thread that skips the lock still sees a fully published instance.
         */
        @Volatile
        private var INSTANCE: SearchTipsDataBase? = null
        private var DATABASE_NAME = "searchTips.db"
        fun getInstance(context: Context): SearchTipsDataBase {
            // Rechecked under the lock so two racing threads never both build a database.
            if (INSTANCE == null) {
                synchronized(TaskItem::class) {
                    // Destructive fallback means a version change drops the stored tips instead of
                    // migrating them.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(context,
                        SearchTipsDataBase::class.java, DATABASE_NAME).fallbackToDestructiveMigration().build()
                }
            }
            return INSTANCE!!
        }
    }

     abstract fun mSearchTipsDao(): SearchTipsDao
}
