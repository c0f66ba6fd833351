/*
 * Declares the contract between the search-history screen and its presenter. The view renders
 * nullable lists of hot words and saved records. The presenter loads and clears those lists and
 * turns a typed word or a selected position into a search, which it passes out through
 * goSearchLisenter.
 */
package zmob.com.magnetman.ui.search.record

import zmob.com.magnetman.data.local.searchRecord.SearchRecord
import zmob.com.magnetman.data.remote.search.HitWord
import zmob.com.tacomovies.utils.mvp.BasePresenter
import zmob.com.tacomovies.utils.mvp.BaseView

interface SearchRecordContract {

    interface View: BaseView<Presenter> {

        fun showSearchHit(lists: List<HitWord>?)

        fun showSerachRecord(lists: List<SearchRecord>?)
    }

    interface Presenter: BasePresenter{

        fun getSearchHistory()

        fun getSearchHitWord()

        fun clearHistory()

        fun goSearch(word: String)

        fun goSelectHit(postion: Int)

        fun goSelectHistory(postion: Int)

        fun onDestory()

        var searchHit: List<HitWord>?

        var searchRecord: List<SearchRecord>?

        var goSearchLisenter: (String) -> Unit
        
    }

}
