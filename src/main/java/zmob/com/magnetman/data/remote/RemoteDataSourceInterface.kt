/*
 * Declares the asynchronous contract for fetching remote data: website groups, keyword
 * suggestions, popular keywords, paged resource search, posting a download resource, search tips
 * and popular movies. Each request method takes a callback interface declared next to it and
 * returns an RxJava Disposable, so the caller can dispose the pending work. Results arrive through
 * the callback's success method, and failures arrive through its error method as a message string.
 */
package zmob.com.magnetman.data.remote

import io.reactivex.disposables.Disposable
import zmob.com.magnetman.data.local.autoCompelete.SearchTips
import zmob.com.magnetman.data.remote.bean.RemoteWebsiteGroup
import zmob.com.magnetman.data.remote.downloadresource.Resource
import zmob.com.magnetman.data.remote.movies.RemoteMovies
import zmob.com.magnetman.data.remote.search.HitWord
import zmob.com.magnetman.data.remote.search.Keyword
import zmob.com.magnetman.data.remote.search.ResourceResult

interface RemoteDataSourceInterface {

    fun getRemoteWebsiteList(cb : GetWebsiteCallBack) : Disposable

    interface GetWebsiteCallBack{
        fun getWebSites(websites: List<RemoteWebsiteGroup>)
        fun getWebSiteError(message: String)
    }

    fun getSeachRecommandKeyword(keyword: String, cb: GetSearchKeyWordCallBack): Disposable
    fun getSeachHitKeyWord(cb: GetSearchHitKeywordCallBack): Disposable


    interface GetSearchKeyWordCallBack {
        fun onKeyWordDone(keywords: List<Keyword>)
        fun onKeyWordError(message: String)
    }

    interface GetSearchHitKeywordCallBack{
        fun onResultDone(keywords: List<HitWord>)
        fun onResultError(message:  String)
    }
    /**
     * The page and limit values select one slice of results, and the ResourceResult handed to the
     * callback reports currentPage, limit, totalPage and count.
     */
    fun getSeachResultKeyword(keyword: String, page: Int, limit: Int, cb: GetSearchResultCallBack): Disposable

    interface GetSearchResultCallBack {
        fun onResultDone(keywords: ResourceResult)
        fun onResultError(message: String)
    }

    /**
     * The success callback carries no data, so only completion or an error message reaches the
     * caller.
     */
    fun sendDownloadResource(resource: Resource,cb: AddDownloadResourceCallBack) : Disposable

    interface AddDownloadResourceCallBack {
        fun onDownloadReourceAdd()
        fun onDownloadResourceError(message: String)
    }

    fun getAllSearchTips(cb: GetAllSearchTipsCallBack): Disposable
    interface GetAllSearchTipsCallBack {
        fun onGetAllSearchTips(lists: List<SearchTips>)
        fun onGetAllSearchTipsError(msg: String)
    }

    fun getHitMovies(cb: GetHitMoviesCallBack): Disposable
    /**
     * This shares GetHitMoviesCallBack with getHitMovies, so one callback implementation can
     * handle both requests.
     */
    fun forceGetHitMovies(cb: GetHitMoviesCallBack): Disposable
    interface GetHitMoviesCallBack {
        fun onGetHitMovies(lists: List<RemoteMovies>)
        fun onGetHitMoviesError(msg: String)
    }



}
