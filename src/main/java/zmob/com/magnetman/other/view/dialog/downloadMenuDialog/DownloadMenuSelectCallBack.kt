/*
 * Receives the menu index chosen in DownloadMenuDialog, plus a dismissal notice.
 */
package zmob.com.magnetman.other.view.dialog.downloadMenuDialog

interface DownloadMenuSelectCallBack {
    fun onDialogDismiss()
    fun onSelectIndex(index: Int)
}
