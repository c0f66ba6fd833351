/*
 * Holds one Room database of PlayRecord rows in playrecords.db, with taskType columns using the
 * ordinal converter. getInstance builds it on first use and caches it until destroyInstance clears
 * the reference.
 */
package zmob.com.magnetman.data.local.playRecord

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.content.Context

import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskTypeConverter

@Database(entities = [PlayRecord::class], version = 1, exportSchema = false)
@TypeConverters(TaskTypeConverter::class)
abstract class PlayRecordDataBase : RoomDatabase() {

    abstract fun mPlayRecordDao(): PlayRecordDao

    companion object {
        /**
         * Volatile so the unlocked check sees an instance another thread has published.
         */
        @Volatile
        private var INSTANCE: PlayRecordDataBase? = null

        private var DATABASE_NAME= "playrecords.db"
        fun getInstance(context: Context): PlayRecordDataBase {
            if (INSTANCE == null) {
                // Locks the TaskItem class, the same monitor TaskItemDataBase uses, so building
                // either database waits for the other; the recheck limits racing threads to one
                // instance.
                synchronized(TaskItem::class) {
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(context, PlayRecordDataBase::class.java, DATABASE_NAME)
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
