/*
 * Room database over the website table, reached through one lazily built process-wide instance
 * whose DAO serves all website reads and writes. getInstance builds it on the first call with
 * double-checked locking, and because the builder gets no migration, a schema version change drops
 * the stored rows and recreates the tables.
 */
package zmob.com.magnetman.data.local.website

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.arch.persistence.room.migration.Migration
import android.content.Context

import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem

@Database(entities = [(Website::class)], version = 2,exportSchema = false)
@TypeConverters(WebsiteTypeConverter::class)
abstract class WebsiteDataBase : RoomDatabase() {
    abstract fun mWebsiteDao(): WebsiteDao

    companion object {
        @Volatile
        private var INSTANCE: WebsiteDataBase? = null
        private var DATABASE_NAME = "websites.db";
        fun getInstance(context: Context): WebsiteDataBase {
            if (INSTANCE == null) {
                // The lock is the TaskItem class object, so this block also waits on any other
                // code that synchronizes on TaskItem.
                synchronized(TaskItem::class) {
                    // The second null check inside the lock stops two threads that both passed the
                    // first check from each building a database.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(context, WebsiteDataBase::class.java, DATABASE_NAME)
                            .fallbackToDestructiveMigration() //如果版本不一致，直接清空数据库
                            .build()
                }
            }
            return INSTANCE!!
        }

        /**
         * After this, the next getInstance call builds a new database object.
         */
        fun destroyInstance() {
            INSTANCE = null
        }

        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
            }
        }
    }
}
