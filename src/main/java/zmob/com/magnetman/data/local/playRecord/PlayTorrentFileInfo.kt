/*
 * Parcelable pair of a torrent file index and a file name. The Parcel constructor must read the
 * fields in the order writeToParcel writes them, int then string, and CREATOR uses that
 * constructor to rebuild instances.
 */
package zmob.com.magnetman.data.local.playRecord

import android.os.Parcel
import android.os.Parcelable

class PlayTorrentFileInfo() : Parcelable {
    var mFileIndex: Int = 0
    /**
     * Must be set before toString or writeToParcel runs, since both throw if it is not.
     */
    lateinit var mFileName: String

    override fun toString(): String {
        return "PlayTorrentFileInfo(mFileIndex=$mFileIndex, mFileName='$mFileName')"
    }

    constructor(parcel: Parcel) : this() {
        mFileIndex = parcel.readInt()
        mFileName = parcel.readString()!!

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mFileIndex)
        parcel.writeString(mFileName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlayTorrentFileInfo> {
        override fun createFromParcel(parcel: Parcel): PlayTorrentFileInfo {
            return PlayTorrentFileInfo(parcel)
        }

        override fun newArray(size: Int): Array<PlayTorrentFileInfo?> {
            return arrayOfNulls(size)
        }
    }


}
