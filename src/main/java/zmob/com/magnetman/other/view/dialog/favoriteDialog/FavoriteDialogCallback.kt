/*
 * Receives FavoriteDialog's confirmed title and URL, and its close notice.
 */
package zmob.com.magnetman.other.view.dialog.favoriteDialog

interface FavoriteDialogCallback {

    fun onAddFavoriteWeb(title: String, url: String)
    fun onDialogDimiss()
}
