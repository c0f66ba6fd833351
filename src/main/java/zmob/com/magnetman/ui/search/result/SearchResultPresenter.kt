/*
 * Runs a keyword search and its paging for the search results screen, and records each new search
 * keyword in local storage. A new search resets paging to page 0, and each load-more asks for the
 * current page. The page counter moves on only after a page comes back that is not the last one.
 * At most one request is tracked at a time, since the previous one is disposed before the next
 * starts. `onDestory` cancels whatever is still pending.
 */
package zmob.com.magnetman.ui.search.result

import android.content.Context
import android.util.Log

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import zmob.com.magnetman.R
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.remote.RemoteDataSource
import zmob.com.magnetman.data.remote.RemoteDataSourceInterface
import zmob.com.magnetman.data.remote.search.ResourceResult
import zmob.com.magnetman.ui.download.downloadPresenter.MainDownloadContract

class SearchResultPresenter(var context: Context,
                            var view: SearchResultContract.View?) : SearchResultContract.Presenter{

    val compositeDisposable = CompositeDisposable()
    var disposable: Disposable? = null

    /**
     * Page size sent with every request, both for a new search and for load-more.
     */
    var limit = 40
    var currentKeyword: String? = null
    var currentPage: Int = 0
    /**
     * `goBack` invokes this, so it must be assigned before `goBack` is called.
     */
    override lateinit var goRecordLisenter:()->Unit
    override var mainDownloadPresenter:MainDownloadContract.Presenter? = null

    /**
     * The presenter registers itself with the view so the view's callbacks reach this instance.
     */
    init {
        view?.presenter = this
    }

    override fun requestSearchResultByWord(keyword: String) {

        if (keyword.isEmpty()) return

        currentKeyword = keyword
        currentPage = 0

        // Disposing the earlier request first keeps its callback from delivering results for an
        // old keyword or page.
        disposable?.let {
            it.dispose()
            compositeDisposable.remove(it)
        }

        disposable = RemoteDataSource.getInstance(context)
                .getSeachResultKeyword(keyword, currentPage, limit,object:RemoteDataSourceInterface.GetSearchResultCallBack{
                    override fun onResultDone(result: ResourceResult) {

                        // An empty first page shows the empty message and leaves `currentPage` at
                        // 0.
                        if (result.result!!.size == 0){
                            view?.showEmptyResult(R.string.search_empty_search)
                        }else{
                            view!!.showSearchResult(result.result!!)
                            if (checkIsLastPage(result)) {
                                view!!.finishSearchResult()
                            }else {
                                // The next `requestMoreSearchResult` then asks for the following
                                // page.
                                currentPage ++
                            }
                        }
                    }

                    // A failed search is shown the same way as a search with no hits.
                    override fun onResultError(message: String) {
                        view?.showEmptyResult(R.string.search_empty_search)
                    }

                })
        compositeDisposable.add(disposable!!)
        // The keyword is recorded as soon as the request is issued, whatever its outcome.
        addSearchRecord(keyword)
    }

    override fun requestMoreSearchResult() {

        disposable?.let {
            it.dispose()
            compositeDisposable.remove(it)
        }

        disposable = RemoteDataSource.getInstance(context)
                .getSeachResultKeyword(currentKeyword!!, currentPage, limit,object:RemoteDataSourceInterface.GetSearchResultCallBack{
                    override fun onResultDone(result: ResourceResult) {
                            view!!.loadMoreSearchResult(result.result!!)

                        if (checkIsLastPage(result)) {
                            view!!.finishSearchResult()
                        }else {
                            // For example, with totalPage 3 and currentPage 1, the page is not the
                            // last one, so the counter becomes 2.
                            currentPage ++
                        }
                    }

                    // A failed load-more ends the view's loading with nothing added and leaves
                    // `currentPage` unchanged, so the next call asks for the same page again.
                    override fun onResultError(message: String) {
                        view?.loadMoreSearchResult(emptyList())
                    }

                })
        compositeDisposable.add(disposable!!)
    }

    /**
     * Re-runs the last keyword from page 0, or does nothing if no search has been made yet.
     */
    override fun requestrefresh() {
        currentKeyword?.let {
            requestSearchResultByWord(it)
        }
    }

    override fun addSearchRecord(keyword:String){
        if (keyword.isEmpty()) return
        LocalDataSource.getInstance(context).addSearchRecord(keyword)
    }

    override fun checkIsLastPage(result: ResourceResult): Boolean {
        // Pages are zero-based. With totalPage 3, page 2 is the last one because 2 >= 3 - 1.
        return currentPage >= result.totalPage!! - 1
    }

    override fun goBack() {
        goRecordLisenter()
    }

    override fun addDownloadUrl(url: String?) {
        // A null URL, or a download presenter that is not set, drops the request silently.
        if (url==null) return
        mainDownloadPresenter?.let {
            it.addDownloadUrl(url)
            Log.i("TAG","-------:$url")
        }
    }

    override fun start() {

    }

    override fun onDestory() {
        // After dispose, RxJava disposes anything later added to this CompositeDisposable at once,
        // so the presenter is finished after this call.
        compositeDisposable.dispose()
    }
}
