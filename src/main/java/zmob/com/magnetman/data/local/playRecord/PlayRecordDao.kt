/*
 * Synchronous Room queries over playrecord; the builder does not allow main-thread queries, so
 * callers run them on a background thread.
 */
package zmob.com.magnetman.data.local.playRecord

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface PlayRecordDao {

    @Query("SELECT * FROM playrecord")
    fun getAll():List<PlayRecord>

    @Insert
    fun addRecord(item:PlayRecord)

    @Delete
    fun deletePlayRecord(item:PlayRecord)

    /**
     * Returns null when no row matches; rows whose playFileIndex is NULL never match, since SQL
     * NULL equals nothing.
     */
    @Query("SELECT * FROM playrecord WHERE taskHash = :taskHash AND playFileIndex =:playFileIndex")
    fun getPlayRecordByTaskItemHash(taskHash:Int,playFileIndex:Int):PlayRecord?

    @Query("DELETE FROM playrecord WHERE taskHash = :taskHash")
    fun delPlayRecordByTaskHash(taskHash: Int)

    /**
     * Matches the row by taskHash.
     */
    @Update
    fun updateRecord(item:PlayRecord)

    @Query("DELETE FROM playrecord ")
    fun delAllPlayRecord()
}
