package zmob.com.magnetman.data.local.downloadtaskItem.Type

import android.arch.persistence.room.TypeConverter

class TaskTypeConverter {
    @TypeConverter
    fun toTaskType(taskid: Int): TaskType {
        // Any stored value outside 0..6 throws ArrayIndexOutOfBoundsException.
        return TaskType.values()[taskid]
    }

    @TypeConverter
    fun toInt(taskType: TaskType): Int {
        return taskType.ordinal
    }
}
