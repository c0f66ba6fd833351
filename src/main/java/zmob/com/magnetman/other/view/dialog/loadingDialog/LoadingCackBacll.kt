/*
 * Callback the loading dialog uses to report that its cancel button was pressed.
 */
package zmob.com.magnetman.other.view.dialog.loadingDialog

interface LoadingCackBacll {
    fun onLoadingDialogCancel()
}
