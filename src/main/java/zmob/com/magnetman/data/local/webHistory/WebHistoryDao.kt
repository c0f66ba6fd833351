/*
 * Room access to webhistory. It can look up a row by exact URL, add, update or delete rows, list
 * the 100 newest by modifyDate, and trim older rows.
 */
package zmob.com.magnetman.data.local.webHistory

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface WebHistoryDao {
    @Query("SELECT * FROM webhistory WHERE website_url = :url")
    fun getWebWebHistoryByUrl(url: String): WebHistory?

    @Insert
    fun addWebHistory(item: WebHistory)

    @Update
    fun updateWebHistory(item: WebHistory)

    @Delete
    fun deleteWebHistory(item:WebHistory)

    @Query("DELETE FROM webhistory")
    fun deleteAllWebHistory()

    /**
     * Caps the result at 100 rows, newest first, matching the size clearOverSizeItem keeps.
     */
    @Query("SELECT * FROM webhistory ORDER BY modifyDate DESC LIMIT 100")
    fun getAll():List<WebHistory>

    /**
     * Removes every row outside the 100 newest by modifyDate. For example, 130 rows shrink to 100,
     * while 80 rows stay untouched.
     */
    @Query("DELETE FROM webhistory where uid NOT IN (SELECT uid from webhistory ORDER BY modifyDate DESC LIMIT 100)")
    fun clearOverSizeItem()
}
