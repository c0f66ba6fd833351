/*
 * Lets the torrent file dialog report download indexes, a play index, or dismissal.
 */
package zmob.com.magnetman.other.view.dialog.AddTorrentDownloadDialog

import java.util.ArrayList

interface AddTorrentSelectCallBack {
    // 选中要下载的Torrent文件
    fun onSelectTorrentIndex(index: ArrayList<Int>)

    // 选中要播放的Torrent文件
    fun onSelectTorrentPlayIndex(index: Int)

    // 对话框被取消
    fun onDialogDismiss()
}
