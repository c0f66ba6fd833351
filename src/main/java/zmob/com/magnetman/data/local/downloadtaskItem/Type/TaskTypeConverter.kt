/*
 * Maps TaskType to and from its ordinal for Room columns, for example TORRENT as 2, so reordering
 * the constants changes what stored numbers mean.
 */
package zmob.com.magnetman.data.local.downloadtaskItem.Type

import android.arch.persistence.room.TypeConverter

class TaskTypeConverter {
    @TypeConverter
    fun toTaskType(ordinal: Int): TaskType {
        // A number outside 0..6 throws.
        return TaskType.values()[ordinal]
    }

    @TypeConverter
    fun toInt(taskType: TaskType): Int {
        return taskType.ordinal
    }
}
