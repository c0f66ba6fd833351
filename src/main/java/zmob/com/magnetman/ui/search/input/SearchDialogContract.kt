/*
 * Pairs the search input dialog with its presenter: the presenter requests tips for a typed word
 * or the stored history, and the view shows either list, which may be null.
 */
package zmob.com.magnetman.ui.search.input

import zmob.com.magnetman.data.local.autoCompelete.SearchTips
import zmob.com.magnetman.data.local.searchRecord.SearchRecord
import zmob.com.tacomovies.utils.mvp.BasePresenter
import zmob.com.tacomovies.utils.mvp.BaseView

interface SearchDialogContract {


    interface View: BaseView<Presenter> {

        fun showSearchRecommand(lists: List<SearchTips>?)
        fun showSearchhistory(lists: List<SearchRecord>?)
        /**
         * An assignable callback that takes the keyword to search.
         */
        var goSearchByKeyWord:(String) -> Unit


    }

    interface Presenter: BasePresenter {

        fun requestSearchRecommand(word:String)
        fun requestSeacrhHistory()

        fun onDestory()

    }



}
