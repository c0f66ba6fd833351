/*
 * Carries a snapshot of one download task's progress as a Parcelable, so it can travel in Intent
 * extras such as those built by XLThunderServiceMsg. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, with the status flattened to an integer code. CREATOR
 * is what Android calls to rebuild instances from a parcel.
 */
package zmob.com.magnetman.services

import android.os.Parcel
import android.os.Parcelable
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus

class DownloadInfo() : Parcelable {

    var hash: Int = 0
    var taskID: Long = 0
    var downloadSpeed: Long = 0
    var downloadProgress: Long = 0
    var downloadedSize: Long = 0
    var fileSize: Long = 0
    var taskkStatus = TaskStatus.INIT
    var taskErroeCode: Int = -1
    var videoThumb: String = ""

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(hash)
        parcel.writeLong(taskID)
        parcel.writeLong(downloadSpeed)
        parcel.writeLong(downloadProgress)
        parcel.writeLong(downloadedSize)
        parcel.writeLong(fileSize)
        // INIT and any status not listed here become 0, DOWNLOADING becomes 1, PAUSE 2, COMPELETE
        // 3 and ERROR 4. The constructor below maps these codes back.
        val code = when (taskkStatus) {
            TaskStatus.DOWNLOADING -> 1
            TaskStatus.PAUSE -> 2
            TaskStatus.COMPELETE -> 3
            TaskStatus.ERROR -> 4
            else -> 0
        }
        parcel.writeInt(code)
        parcel.writeInt(taskErroeCode)
        parcel.writeString(videoThumb)
    }

    constructor(parcel: Parcel) : this() {
        hash = parcel.readInt()
        taskID = parcel.readLong()
        downloadSpeed = parcel.readLong()
        downloadProgress = parcel.readLong()

        downloadedSize = parcel.readLong()
        fileSize = parcel.readLong()

        // An unknown code leaves taskkStatus at INIT, the default set by the primary constructor.
        when (parcel.readInt()) {
            0 -> taskkStatus = TaskStatus.INIT
            1 -> taskkStatus = TaskStatus.DOWNLOADING
            2 -> taskkStatus = TaskStatus.PAUSE
            3 -> taskkStatus = TaskStatus.COMPELETE
            4 -> taskkStatus = TaskStatus.ERROR
            else -> {
            }
        }
        taskErroeCode = parcel.readInt()
        videoThumb = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        // Only some fields are printed; taskID, the sizes and the error code are left out.
        return "DownloadInfo(hash=$hash, downloadSpeed=$downloadSpeed, downloadProgress=$downloadProgress, taskkStatus=$taskkStatus, videoThumb='$videoThumb')"
    }

    companion object CREATOR : Parcelable.Creator<DownloadInfo> {
        override fun createFromParcel(parcel: Parcel): DownloadInfo {
            return DownloadInfo(parcel)
        }

        override fun newArray(size: Int): Array<DownloadInfo?> {
            return arrayOfNulls(size)
        }
    }

}
