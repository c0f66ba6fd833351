/*
 * Holds one download task as a Room row keyed by an integer hash, and lets it travel through an
 * Android Parcel. writeToParcel and the Parcel constructor must handle fields in the same order,
 * and both code the two enums as fixed integers. Equality and hashing look only at hash, so
 * collections treat two items with the same hash as the same task whatever their progress. clone
 * makes a separate instance with the same field values.
 */
package zmob.com.magnetman.data.local.downloadtaskItem

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters
import android.os.Parcel
import android.os.Parcelable
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatusConverter
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskTypeConverter

/**
 * Rows live in table taskItem. The caller supplies hash as the primary key, since autoGenerate is
 * not set. taskType and taskStatus are stored through their type converters.
 */
@Entity(tableName = "taskItem")
data class TaskItem(

    @PrimaryKey
    var hash: Int,
    var taskID: Long?,
    var taskOriginUrl: String,                 //原始Url
    @TypeConverters(TaskTypeConverter::class)
    var taskType: TaskType,                     //  任务类型
    @TypeConverters(TaskStatusConverter::class)
    var taskStatus: TaskStatus,                  //任务状态
    var taskErrorCode: Int,
    var taskName: String,                       //任务名字
    var taskLocalPath: String,                  //任务本地路径
    var taskDowenloadedSize: Long,              //任务已完成下载
    var taskTotalSize: Long,                    //任务总文件大小
    var taskDownloadSpeed: Long,                //任务速度
    var taskAddDate: Long,                      //任务添加时间
    var taskLastModifityDate: Long,             //任务最后修改时间
    var taskCompeleteDate: Long,                //任务完成时间
    var downloadProgress: Int,
    var videoThumb: String?,
    var btdelectedIndexArray: String?,
    var sendtoServer: Boolean                 //是否提交服务器
) : Parcelable, Cloneable {

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of these writes is the parcel format, and the Parcel constructor reads the fields
     * back in exactly this order, so adding or reordering a field means changing both together.
     * taskID goes through writeValue so that a null ID survives and is read back as Long?.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(hash)
        parcel.writeValue(taskID)
        parcel.writeString(taskOriginUrl)
        // The codes are written explicitly rather than taken from ordinals, so reordering the enum
        // constants leaves the format unchanged. Each code must match the constructor's mapping;
        // for example, TORRENT writes 2 and 2 reads back as TORRENT.
        when (taskType) {
            TaskType.THUNDER -> parcel.writeInt(0)
            TaskType.MAGANT -> parcel.writeInt(1)
            TaskType.TORRENT -> parcel.writeInt(2)
            TaskType.ED2K -> parcel.writeInt(3)
            TaskType.FTP -> parcel.writeInt(4)
            TaskType.HTTP -> parcel.writeInt(5)
            TaskType.UNKOWN -> parcel.writeInt(6)
        }
        // Status codes run from 0 to 7 (QUEUE is 7) and must stay paired with the second when
        // block in the Parcel constructor.
        when (taskStatus) {
            TaskStatus.INIT -> parcel.writeInt(0)
            TaskStatus.DOWNLOADING -> parcel.writeInt(1)
            TaskStatus.PAUSE -> parcel.writeInt(2)
            TaskStatus.DOWNLOAD_COMPELETE -> parcel.writeInt(3)
            TaskStatus.FILE_TRANSFER -> parcel.writeInt(4)
            TaskStatus.COMPELETE -> parcel.writeInt(5)
            TaskStatus.ERROR -> parcel.writeInt(6)
            TaskStatus.QUEUE -> parcel.writeInt(7)
        }
        parcel.writeInt(taskErrorCode)
        parcel.writeString(taskName)
        parcel.writeString(taskLocalPath)
        parcel.writeLong(taskDowenloadedSize)
        parcel.writeLong(taskTotalSize)
        parcel.writeLong(taskDownloadSpeed)
        parcel.writeLong(taskAddDate)
        parcel.writeLong(taskLastModifityDate)
        parcel.writeLong(taskCompeleteDate)
        parcel.writeInt(downloadProgress)
        parcel.writeString(videoThumb)
        parcel.writeString(btdelectedIndexArray)
        // The Boolean is sent as 1 or 0, and the reader treats only 1 as true.
        parcel.writeInt(if (sendtoServer) 1 else 0)
    }

    override fun toString(): String {
        return "TaskItem(hash=$hash, " +
                "taskID=$taskID, " +
                "taskOriginUrl='$taskOriginUrl', " +
                "taskType=$taskType, " +
                "taskStatus=$taskStatus, " +
                "taskErrorCode=$taskErrorCode, " +
                "taskName='$taskName', " +
                "taskLocalPath='$taskLocalPath', " +
                "taskDowenloadedSize=$taskDowenloadedSize, " +
                "taskTotalSize=$taskTotalSize, " +
                "taskDownloadSpeed=$taskDownloadSpeed, " +
                "taskAddDate=$taskAddDate, " +
                "taskLastModifityDate=$taskLastModifityDate, " +
                "taskCompeleteDate=$taskCompeleteDate, " +
                "downloadProgress=$downloadProgress, " +
                "videoThumb=$videoThumb, " +
                "btdelectedIndexArray=$btdelectedIndexArray)"
    }

    /**
     * Builds a new TaskItem from the current values, so reassigning a var on the copy does not
     * touch the original. Strings and enums are immutable, so sharing their references is
     * harmless. It returns Any, so callers must cast.
     */
    public override fun clone(): Any {
        return TaskItem(
            hash,
            taskID,
            taskOriginUrl,
            taskType,
            taskStatus,
            taskErrorCode,
            taskName,
            taskLocalPath,
            taskDowenloadedSize,
            taskTotalSize,
            taskDownloadSpeed,
            taskAddDate,
            taskLastModifityDate,
            taskCompeleteDate,
            downloadProgress,
            videoThumb,
            btdelectedIndexArray,
            sendtoServer
        )
    }

    /**
     * This replaces the equals that a data class would generate. As a result, list contains or
     * indexOf finds an item by hash even when its status or sizes differ.
     */
    override fun equals(other: Any?): Boolean {
        // 转为TaskItem后只按hash比较
        val item: TaskItem = other as? TaskItem ?: return false
        return hash == item.hash
    }

    /**
     * Only hash, the key equals compares, so items equal by hash get the same hash code whatever
     * their status or progress.
     */
    override fun hashCode(): Int {
        return hash
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android looks up to
     * rebuild TaskItem objects from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<TaskItem> {
        override fun createFromParcel(parcel: Parcel): TaskItem {
            return TaskItem(parcel)
        }

        /**
         * Gives the Parcel machinery an all-null array of the requested size to fill.
         */
        override fun newArray(size: Int): Array<TaskItem?> {
            return arrayOfNulls(size)
        }

    }


    /**
     * Reads the fields in the same sequence that writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        when (parcel.readInt()) {
            // Code 6 maps to UNKOWN, but any code outside 0..6 (for example 9) falls through to
            // HTTP.
            0 -> TaskType.THUNDER
            1 -> TaskType.MAGANT
            2 -> TaskType.TORRENT
            3 -> TaskType.ED2K
            4 -> TaskType.FTP
            5 -> TaskType.HTTP
            6 -> TaskType.UNKOWN
            else -> TaskType.HTTP
        },
        when (parcel.readInt()) {
            // A status code outside 0..7 falls back to INIT.
            0 -> TaskStatus.INIT
            1 -> TaskStatus.DOWNLOADING
            2 -> TaskStatus.PAUSE
            3 -> TaskStatus.DOWNLOAD_COMPELETE
            4 -> TaskStatus.FILE_TRANSFER
            5 -> TaskStatus.COMPELETE
            6 -> TaskStatus.ERROR
            7 -> TaskStatus.QUEUE
            else -> TaskStatus.INIT
        },
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() == 1
    )


}
