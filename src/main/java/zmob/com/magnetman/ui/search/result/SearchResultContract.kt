/*
 * Declares the contract between the search-result screen and its presenter. The view receives a
 * first page, further pages, an empty state and an end-of-data signal. The presenter serves
 * refresh, search-by-word and next-page requests, forwards chosen URLs and handles back
 * navigation.
 */
package zmob.com.magnetman.ui.search.result

import zmob.com.magnetman.data.remote.search.ResourceReponse
import zmob.com.magnetman.data.remote.search.ResourceResult
import zmob.com.magnetman.ui.download.downloadPresenter.MainDownloadContract
import zmob.com.tacomovies.utils.mvp.BasePresenter
import zmob.com.tacomovies.utils.mvp.BaseView

/**
 * 搜索结果接口
 */
interface SearchResultContract {
    interface View : BaseView<Presenter> {
        var keyword : String?
        fun showSearchResult(lists: List<ResourceReponse>?)
        fun loadMoreSearchResult(lists: List<ResourceReponse>?)
        /**
         * The fragment resolves msg as a string resource id before showing it.
         */
        fun showEmptyResult(msg: Int)
        /**
         * In the fragment this disables further load-more until a refresh or a new search resets
         * it.
         */
        fun finishSearchResult()

        fun goSearch(keyword: String?)
    }

    interface Presenter: BasePresenter {
        var goRecordLisenter: ()->Unit
        var mainDownloadPresenter : MainDownloadContract.Presenter?
        fun checkIsLastPage(result: ResourceResult): Boolean

        fun requestrefresh()

        fun requestSearchResultByWord(word: String)

        fun requestMoreSearchResult()

        fun addDownloadUrl(url: String?)

        fun addSearchRecord(keyword: String)

        fun goBack()

        /**
         * The fragment calls this from both onDestroy and onDetach.
         */
        fun onDestory()
    }
}
