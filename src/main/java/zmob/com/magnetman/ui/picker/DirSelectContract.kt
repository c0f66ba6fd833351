/*
 * Defines the two sides of the chooser's model-view-presenter split. The presenter loads storage
 * roots and directory listings and creates folders. The view receives those results as display
 * calls and gets error and current-directory updates back.
 */
package zmob.com.magnetman.ui.picker

import java.util.ArrayList

import zmob.com.magnetman.adapter.FileManagerSpinnerAdapter
import zmob.com.magnetman.data.bean.FileManagerNode
import zmob.com.tacomovies.utils.mvp.BasePresenter
import zmob.com.tacomovies.utils.mvp.BaseView

interface DirSelectContract {
    interface View : BaseView<Presenter> {
        fun showStorgeList(list: ArrayList<FileManagerSpinnerAdapter.StorageSpinnerItem>)
        fun showDirList(list: List<FileManagerNode>, path:String)
        fun showErrorMessage(message:String)
        fun updateCurrent(dir:String)
        fun selectCurrentStorageSpinner(path:String)
    }
    interface Presenter : BasePresenter {
        fun loadStorgeList()
        /**
         * fileExtend narrows the listing by file extension; the fragment passes "torrent" in
         * Torrent mode and null otherwise.
         */
        fun loadDirlist(dir:String,fileExtend:String?)
        fun createDir(name:String)
    }
}
