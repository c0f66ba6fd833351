/*
 * Room queries over searchrecord. They list every row newest first by modeitydate, look one up by
 * exact keyword, clear the table, and insert or update a single record.
 */
package zmob.com.magnetman.data.local.searchRecord

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface SearchRecordDao {

    @Query("SELECT * FROM searchrecord ORDER BY modeitydate DESC")
    fun getAll():List<SearchRecord>

    /**
     * The keyword column has no unique constraint, so if duplicates exist only one matching row
     * comes back, or null when none match.
     */
    @Query("SELECT * FROM searchrecord WHERE keyword = :keyword")
    fun getSearchRecordByKeyword(keyword:String): SearchRecord?

    @Query("DELETE FROM searchrecord")
    fun delAllSearchRecord()

    @Insert
    fun addSearchRecord(record: SearchRecord?)

    @Update
    fun updateSearchRecord(record: SearchRecord?)
}
