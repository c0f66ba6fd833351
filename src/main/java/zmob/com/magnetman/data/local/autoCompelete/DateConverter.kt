/*
 * Room converter that stores a Date as Long epoch milliseconds and restores it.
 */
package zmob.com.magnetman.data.local.autoCompelete

import android.arch.persistence.room.TypeConverter

import java.util.Date

class  DateConverter {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return if (value == null) null else Date(value)
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        // A null date throws here through !!.
        return date!!.time
    }
}
