/*
 * Callback for the download-selection dialog: a chosen menu item, or a close.
 */
package zmob.com.magnetman.other.view.dialog.selectVideoFileDialog

import zmob.com.magnetman.other.view.dialog.selectDownloadVideoFileDialog.OZMenuItem

interface SelectDownloadVideoCallBack {
    fun onSelectVideoIndex(video: OZMenuItem)
    fun onDialogDismiss()
}
