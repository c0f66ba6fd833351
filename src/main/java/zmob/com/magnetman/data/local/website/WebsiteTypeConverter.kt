/*
 * Room converter that stores WebsiteType as its ordinal, HIT as 0 and FAVORITE as 1.
 */
package zmob.com.magnetman.data.local.website

import android.arch.persistence.room.TypeConverter

class WebsiteTypeConverter{

    @TypeConverter
    fun toWebsiteType(ordinal: Int): WebsiteType {
        // A stored value outside 0..1 throws ArrayIndexOutOfBoundsException.
        return WebsiteType.values()[ordinal]
    }

    @TypeConverter
    fun toInt(websiteType: WebsiteType): Int {
        return websiteType.ordinal
    }
}
