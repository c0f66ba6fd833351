/*
 * Room data access for website rows: reads filter by kind or by URL, URL deletes also match the
 * kind, and insert, delete and update take a whole Website matched on its uid.
 */
package zmob.com.magnetman.data.local.website

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface WebsiteDao {

    @Query("SELECT * FROM website WHERE website_type = :type")
    fun getAll(type: WebsiteType): List<Website>

    /**
     * Matches the URL under any kind, so a URL stored as both HIT and FAVORITE gives back only one
     * of its rows.
     */
    @Query("SELECT * FROM website WHERE website_url = :url")
    fun getWebSiteByUrl(url: String): Website?

    @Query("DELETE FROM website WHERE website_url = :url AND website_type = :type")
    fun deleteWebSiteBy(url: String, type: WebsiteType)

    /**
     * The literal 1 is the FAVORITE ordinal written by WebsiteTypeConverter, so this clears
     * favorites and keeps HIT rows; reordering WebsiteType changes what it deletes.
     */
    @Query("DELETE FROM website WHERE website_type = 1")
    fun delAllFavorite()

    @Insert
    fun addWebsite(item: Website)

    @Delete
    fun delete(item: Website)

    @Update
    fun updateWebsite(item: Website);
}
