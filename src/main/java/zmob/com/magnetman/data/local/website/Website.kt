/*
 * Room entity for the website table, one row per saved site keyed by uid, with its kind stored as
 * an integer through WebsiteTypeConverter.
 */
package zmob.com.magnetman.data.local.website

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters

@Entity (tableName = "website")
class Website(
        @PrimaryKey var uid: Int?, //子项uid
        var website_url: String, //URL
        var website_image: String?, //站点iconurl
        var website_title: String, //标题
        @TypeConverters(WebsiteTypeConverter::class)
        var website_type: WebsiteType, //type
        var modifyDate: Long           //date
) {
    // The printed text leaves out modifyDate, so two rows that differ only in modification time
    // print the same.
    override fun toString(): String {
        return "Website(uid=$uid, website_url='$website_url', website_image=$website_image, website_title='$website_title', website_type=$website_type)"
    }
}
