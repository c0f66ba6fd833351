package zmob.com.magnetman.data.local.webHistory

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * A null uid lets Room assign one on insert; modifyDate decides order and which rows are kept.
 */
@Entity(tableName = "webhistory")
class WebHistory(@PrimaryKey(autoGenerate = true) var uid:Int?,var website_url:String,var website_title:String,var modifyDate:Long) {

    override fun toString(): String {
        return "WebHistory(uid=$uid, website_url='$website_url', website_title='$website_title', modifyDate=$modifyDate)"
    }
}
