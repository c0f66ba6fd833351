/*
 * Room entity for the searchTips table: each row is a remembered search title, unique because it
 * is the primary key, with its creation Date stored through DateConverter.
 */
package zmob.com.magnetman.data.local.autoCompelete

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters

import java.util.Date

@Entity(tableName = "searchTips")
data class SearchTips (
    @PrimaryKey
    var title: String,
    @TypeConverters(DateConverter::class)
    var createDate: Date) {
    override fun toString(): String {
        return "SearchTips(title='$title')"
    }

    /**
     * Equality requires both title and createDate to match, even though rows are keyed by title
     * alone.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchTips) return false
        return title == other.title &&
                createDate == other.createDate
    }

    override fun hashCode(): Int {
        return title.hashCode() * 31 + createDate.hashCode()
    }
}
