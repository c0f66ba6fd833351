/*
 * Receives AddDownloadDialog's outcome: dismissal, or a download or play-now request for its URL.
 */
package zmob.com.magnetman.other.view.dialog.addDownloadDialog

interface AddDownloadDialogCallBack {
    fun onDialogDismiss()
    fun onAddDownload(url: String)
    fun onAddPlayNow(url: String)
}
