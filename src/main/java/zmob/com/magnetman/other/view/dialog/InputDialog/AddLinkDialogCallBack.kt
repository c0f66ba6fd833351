/*
 * Receiver for AddLinkDialog: it is called once with each accepted link and once on each dismiss.
 */
package zmob.com.magnetman.other.view.dialog.InputDialog

interface AddLinkDialogCallBack {
    fun onGetDownloadableLink(url: String)
    fun onDialogDimiss()
}
