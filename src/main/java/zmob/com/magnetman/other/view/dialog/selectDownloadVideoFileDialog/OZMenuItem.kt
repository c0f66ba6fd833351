/*
 * Holds the icon, title and url of one entry in the download-selection dialog.
 */
package zmob.com.magnetman.other.view.dialog.selectDownloadVideoFileDialog

class OZMenuItem(var icon: Int, var title: String, var url: String ) {
    override fun toString(): String {
        return "OZMenuItem(icon=$icon, title='$title', url='$url')"
    }
}
