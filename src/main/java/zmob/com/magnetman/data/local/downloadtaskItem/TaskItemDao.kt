/*
 * Room DAO for the taskItem table, offering lookup by hash, bulk delete by status, insert, update,
 * delete and a full listing.
 */
package zmob.com.magnetman.data.local.downloadtaskItem

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus

@Dao
interface TaskItemDao {


    /**
     * Returns null when no row has that hash.
     */
    @Query("SELECT * FROM taskItem WHERE hash = :hash ")
    fun getTaskByHash(hash: Int): TaskItem?

    @Query("DELETE FROM taskItem WHERE taskStatus = :stauts")
    fun deleteAll(stauts: TaskStatus)

    /**
     * Room's default conflict strategy aborts, so inserting an existing hash throws.
     */
    @Insert
    fun addTask(item: TaskItem)

    /**
     * Matches rows by the primary key hash; if no row matches, nothing changes.
     */
    @Update
    fun updateTask(item: TaskItem)

    @Delete
    fun delete(item: TaskItem)

    @Query("SELECT * FROM taskItem")
    fun getAll(): List<TaskItem>

}
