/*
 * Drives a directory picker view: it reads the starting directory and a file type from the
 * launching intent, and registers itself as the view's presenter. On start it shows the storage
 * list, selects the current storage, then lists the children of the current directory. When the
 * type is "Torrent", that listing is filtered by the torrent extension. Creating a folder
 * refreshes the listing on the new folder's parent.
 */
package zmob.com.magnetman.ui.picker

import android.content.Context
import android.content.Intent
import android.os.Environment

import java.io.File

import zmob.com.magnetman.other.Utils.StorgeUtils

class DirSelectPresenter(val intent: Intent, val context: Context, val view: DirSelectContract.View) : DirSelectContract.Presenter {
    private var curDir: String? = null
    private var fileType: String? = null

    init {
        curDir = intent.getStringExtra("curDownloadDir")
        fileType = intent.getStringExtra("TYPE")
        // Registering here means the view already holds its presenter before start runs.
        view.presenter = this
    }

    override fun start() {
        loadStorgeList()
        // Without the intent extra, the start point falls back to the public Downloads directory,
        // which keeps the later curDir!! from throwing.
        if (curDir == null) {
            curDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
        }
        curDir?.let {
            view.selectCurrentStorageSpinner(it)
        }
        if (fileType == "Torrent") {
            loadDirlist(curDir!!, DirSelectFragment.TORRENT_FILR_EXTEND)
        } else {
            loadDirlist(curDir!!, null)
        }
    }

    override fun loadStorgeList() {
        view.showStorgeList(StorgeUtils.getStorageList(context))
    }

    override fun loadDirlist(dir: String, fileExtend: String?) {
        val childItems = StorgeUtils.getChildItems(dir, fileExtend)
        view.showDirList(childItems, dir)
    }

    override fun createDir(name: String) {
        val file = File(name)
        // A name that already exists counts as an error before mkdir is tried, and mkdir creates
        // only one level.
        if (file.exists() || !file.mkdir()) {
            view.showErrorMessage("")
        } else {
            // Listing the parent again makes the new folder show up in the view.
            val parent = file.parent
            view.showDirList(StorgeUtils.getChildItems(parent, null), parent)
        }
    }

}
