/*
 * Holds one Room database of TaskItem rows in taskitems.db and exposes its DAO, with enum columns
 * passing through the two ordinal converters. getInstance builds the database on its first call
 * and returns the cached copy after that, and destroyInstance clears the cache so the next call
 * builds a new one.
 */
package zmob.com.magnetman.data.local.downloadtaskItem

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.arch.persistence.room.migration.Migration
import android.content.Context

import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatusConverter
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskTypeConverter

@Database(entities = [TaskItem::class], version = 1, exportSchema = false)
@TypeConverters(TaskTypeConverter::class, TaskStatusConverter::class)
abstract class TaskItemDataBase : RoomDatabase() {

    abstract fun mTaskItemDao(): TaskItemDao

    companion object {
        /**
         * Volatile so the unlocked null check sees an instance another thread has published.
         */
        @Volatile
        private var INSTANCE: TaskItemDataBase? = null

        private var DATABASE_NAME = "taskitems.db"
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
            }
        }

        fun getInstance(context: Context): TaskItemDataBase {
            if (INSTANCE == null) {
                synchronized(TaskItem::class) {
                    // Rechecked under the lock so racing threads build only one database; a
                    // version change with no migration drops and recreates the tables, losing
                    // their rows.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(context, TaskItemDataBase::class.java, DATABASE_NAME)
                            .fallbackToDestructiveMigration()
                            .build()

                }

            }
            return INSTANCE!!

        }

        fun destroyInstance() {
            INSTANCE = null
        }
    }


}
