package zmob.com.magnetman.data.local.searchRecord

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * A null uid lets Room assign one on insert; modeitydate orders the list.
 */
@Entity(tableName = "searchrecord")
class SearchRecord(
        @PrimaryKey(autoGenerate = true) var uid:Int?,var keyword:String,var modeitydate:Long) {

    override fun toString(): String {
        return "SearchRecord(uid=$uid, keyword='$keyword', modeitydate=$modeitydate)"
    }
}
