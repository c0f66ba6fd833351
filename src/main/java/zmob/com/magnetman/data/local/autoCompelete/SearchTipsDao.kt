/*
 * Room DAO for searchTips: bulk insert, clear all, substring lookup, and row count.
 */
package zmob.com.magnetman.data.local.autoCompelete

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query

@Dao
interface SearchTipsDao {

    /**
     * An already stored title makes this insert throw under Room's default ABORT strategy.
     */
    @Insert
    fun insertAll(users: List<SearchTips>)

    @Query("DELETE FROM searchTips")
    fun deleteAll()

    /**
     * Matches titles that contain name anywhere, with the oldest createDate first.
     */
    @Query("SELECT * FROM searchTips WHERE title LIKE '%' || :name || '%' ORDER BY createDate")
    fun getWord(name: String) :List<SearchTips>?

    @Query("SELECT COUNT(title) FROM searchTips")
    fun getTipsCount(): Int
}
