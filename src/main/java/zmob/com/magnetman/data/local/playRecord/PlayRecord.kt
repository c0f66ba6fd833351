/*
 * Room entity for the playrecord table, keyed by taskHash so each task keeps at most one row of
 * playback state; taskType is stored by ordinal through TaskTypeConverter.
 */
package zmob.com.magnetman.data.local.playRecord

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters

import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskTypeConverter

@Entity(tableName = "playrecord")
class PlayRecord(
    @PrimaryKey
    var taskHash: Int,
    var title: String,
    @TypeConverters(TaskTypeConverter::class)
    var taskType: TaskType,
    var LocalUrl: String?,
    var image: String?,
    var lastPlayTime: Long,
    var totalPlayTime:Long,
    var playFileIndex:Int?,
    var modeitydate:Long) {

    override fun toString(): String {
        return "PlayRecord(taskHash=$taskHash, title='$title', taskType=$taskType, LocalUrl=$LocalUrl, image=$image, lastPlayTime=$lastPlayTime, totalPlayTime=$totalPlayTime, playFileIndex=$playFileIndex, modeitydate=$modeitydate)"
    }
}
