/*
 * Room database for the moviesresource table, built once per process on first getInstance call and
 * then shared; callers reach rows through mMoviesResourceDao.
 */
package zmob.com.magnetman.data.local.resource

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem

@Database(
        entities = [MoviesResource::class],
        version = 1,
        exportSchema = false
)
abstract class MoviesResourceDataBase: RoomDatabase() {
    abstract fun mMoviesResourceDao(): MoviesResourceDao

companion object {
        @Volatile
        private var INSTANCE: MoviesResourceDataBase? = null
        private var DATABASE_NAME = "moviesresource.db"
        fun getInstance(context: Context):MoviesResourceDataBase {
            if (INSTANCE == null) {
                // Locks on TaskItem's class object, the same lock the search-record and
                // web-history databases use, so their first builds run one at a time.
                synchronized(TaskItem::class) {

                    // The second null check stops a thread that passed the outer check from
                    // building another instance; version changes drop and recreate the table,
                    // losing stored hashes.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(context, MoviesResourceDataBase::class.java, DATABASE_NAME).fallbackToDestructiveMigration().build()
                }
            }
            return INSTANCE!!
        }
    }
}
