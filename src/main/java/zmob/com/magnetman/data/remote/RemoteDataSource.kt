/*
 * Fetches movie-site lists, search suggestions, search results, hot keywords and popular movies
 * from the remote API, and pushes download resources to it. One lazily created instance holds the
 * Context and passes it to MovieApiClient.retrofit for every request. Each method runs its request
 * on the IO scheduler, delivers the result on the Android main thread and maps it to one call on
 * the supplied callback. The caller gets back the Disposable and can dispose it to stop the
 * callback from firing.
 */
package zmob.com.magnetman.data.remote

import android.annotation.SuppressLint
import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import zmob.com.magnetman.data.remote.downloadresource.Resource
import zmob.com.magnetman.data.setting.SettingsManager

class RemoteDataSource : RemoteDataSourceInterface {

    /**
     * Set only by the Context constructor; a remote call on an instance made with the no-argument
     * constructor throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private var settingsManager: SettingsManager? = null

    companion object {
        val TAG: String = RemoteDataSource::class.java.toString()
        /**
         * Used only by getRemoteWebsiteList: retry(3) resubscribes after up to three errors, so
         * the request is attempted at most four times before the error callback runs.
         */
        val RETRY_TIMES: Long = 3
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: RemoteDataSource? = null

        fun getInstance(context: Context): RemoteDataSource {
            if (INSTANCE == null) {
                synchronized(RemoteDataSource::class.java.kotlin, {
                    if (INSTANCE == null) INSTANCE = RemoteDataSource(context)
                })
            }
            return INSTANCE!!
        }
    }

    /**
     * Delegates to the empty constructor first, then assigns the fields that the request methods
     * depend on.
     */
    constructor(context: Context) : this() {
        this.context = context;
        settingsManager = SettingsManager(context)
    }

    constructor() {
    }

    /***
     * 获取云端的工资源列表
     */
    override fun getRemoteWebsiteList(cb: RemoteDataSourceInterface.GetWebsiteCallBack): Disposable {
        // A non-200 status, an empty list, or four consecutive failures all end in
        // getWebSiteError.
        return MovieApiClient.retrofit(context)
                .getWeisteCategory()
                .retry(RETRY_TIMES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty list counts as a failure, so getWebSites never receives an empty
                    // list from here.
                    if (it.status == 200 && !it.data.isEmpty()) {
                        cb.getWebSites(it.data)
                    } else {
                        cb.getWebSiteError("")
                    }
                }, {
                    // Throwable.message may be null, so an empty string is passed instead.
                    cb.getWebSiteError(it.message ?: "")
                })
    }

    /**
     * 推送资源
     */
    override fun sendDownloadResource(resource: Resource, cb: RemoteDataSourceInterface.AddDownloadResourceCallBack): Disposable {
        return MovieApiClient.retrofit(context)
                .sendDwonloadResource(resource)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only the status is checked; the response body is not passed to the callback.
                    if (it.status == 200) {
                        cb.onDownloadReourceAdd()
                    } else {
                        cb.onDownloadResourceError("")
                    }
                }, {
                    // The throwable's message is dropped; network and HTTP failures give the same
                    // empty error text as a non-200 status.
                    cb.onDownloadResourceError("")

                })

    }

    /**
     * 获取搜索联想关键字列表
     */
    override fun getSeachRecommandKeyword(keyword: String, cb: RemoteDataSourceInterface.GetSearchKeyWordCallBack): Disposable {
        return MovieApiClient.retrofit(context)
                .getSearchRecommand(keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty suggestion list and a transport error both report the same fixed
                    // message.
                    if (it.status == 200 && !it.data.isEmpty()) {
                        cb.onKeyWordDone(it.data)
                    } else {
                        cb.onKeyWordError("列表为空")
                    }
                }, {
                    cb.onKeyWordError("列表为空")
                })
    }

    /**
     * 获取搜索结果
     */
    override fun getSeachResultKeyword(keyword: String, page: Int, limit: Int, cb: RemoteDataSourceInterface.GetSearchResultCallBack): Disposable {
        return MovieApiClient.retrofit(context)
                .getSearchResult(keyword, page, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Unlike the other list calls, the data is forwarded even when it is empty, so
                    // an empty page counts as a successful result.
                    if (it.status == 200) {
                        cb.onResultDone(it.data)
                    } else {
                        cb.onResultError("")
                    }
                }, {
                    cb.onResultError("")
                })
    }

    /**
     * 获取热门搜索关键字
     */
    override fun getSeachHitKeyWord(cb: RemoteDataSourceInterface.GetSearchHitKeywordCallBack): Disposable {
        return MovieApiClient.retrofit(context)
                .getHotKeyWord()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty hot-keyword list is reported through onResultError with an empty
                    // message, not as an empty success.
                    if (it.status == 200 && !it.data.isEmpty()) {
                        cb.onResultDone(it.data)
                    } else {
                        cb.onResultError("")
                    }
                }, {
                    cb.onResultError("")
                })
    }

    /***
     * 获取最近流行电影
     */
    override fun getHitMovies(cb: RemoteDataSourceInterface.GetHitMoviesCallBack): Disposable {
        return MovieApiClient.retrofit(context)
                .getHitMovies()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 200 && !it.data.isEmpty()) {
                        cb.onGetHitMovies(it.data)
                    } else {
                        // On a non-200 status or an empty list, the server's own message from the
                        // response is forwarded.
                        cb.onGetHitMoviesError(it.message)
                    }
                }, {
                    cb.onGetHitMoviesError(it.message ?: "")
                })

    }

    /***
     * 获取最近流行电影(强制)
     */
    override fun forceGetHitMovies(cb: RemoteDataSourceInterface.GetHitMoviesCallBack): Disposable {
        // Same handling as getHitMovies, but it calls the forcegetHitMovies endpoint and reports
        // through the same callback type.
        return MovieApiClient.retrofit(context)
                .forcegetHitMovies()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == 200 && !it.data.isEmpty()) {
                        cb.onGetHitMovies(it.data)
                    } else {
                        cb.onGetHitMoviesError(it.message)
                    }
                }, {
                    cb.onGetHitMoviesError(it.message ?: "")
                })
    }

    /***
     * 获取所有的搜索关键字
     */
    override fun getAllSearchTips(cb: RemoteDataSourceInterface.GetAllSearchTipsCallBack): Disposable {
        return MovieApiClient.retrofit(context)
                .getAllSearchTips()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A 200 status with an empty tip list still goes to onGetAllSearchTipsError,
                    // carrying the response message.
                    if (it.status == 200 && !it.data.isEmpty()) {
                        cb.onGetAllSearchTips(it.data)
                    } else {
                        cb.onGetAllSearchTipsError(it.message)
                    }
                }, {
                    cb.onGetAllSearchTipsError(it.message ?: "")
                })

    }

}
