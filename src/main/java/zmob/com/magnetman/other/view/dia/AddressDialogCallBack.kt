/*
 * Callback for an address dialog's URL submission and dismissal.
 */
package zmob.com.magnetman.other.view.dia

interface AddressDialogCallBack {
    fun onUrlsumit(url: String)
    fun onDialogDimiss()
}
