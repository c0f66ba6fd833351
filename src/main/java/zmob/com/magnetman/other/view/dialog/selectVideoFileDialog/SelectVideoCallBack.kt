/*
 * Callback for the video-file dialog: a chosen torrent file, or a close.
 */
package zmob.com.magnetman.other.view.dialog.selectVideoFileDialog

import com.xunlei.downloadlib.parameter.TorrentFileInfo

interface SelectVideoCallBack {
    fun onSelectVideoIndex(video: TorrentFileInfo)
    fun onDialogDismiss()
}
