/*
 * Lets Room store TaskStatus as its ordinal integer, for example PAUSE as 2, and read it back.
 */
package zmob.com.magnetman.data.local.downloadtaskItem.Type

import android.arch.persistence.room.TypeConverter

class TaskStatusConverter {
    @TypeConverter
    fun toTaskStatus(ordinal: Int): TaskStatus {
        // A number outside 0..7 throws ArrayIndexOutOfBoundsException.
        return TaskStatus.values()[ordinal]
    }

    @TypeConverter
    fun toInt(taskstatus: TaskStatus): Int {
        return taskstatus.ordinal
    }
}
