/*
 * Loads hot-website groups for the fragment and relays chosen URLs to the browser's root
 * presenter. Construction links the presenter into the view, and start runs getHotWebsite. That
 * call cancels any earlier request, shows loading, then reports the result back to the view
 * through a callback. Each request's Disposable is also kept in one CompositeDisposable, so
 * destory cancels them all.
 */
package zmob.com.magnetman.ui.broswer.home.hotWebsite

import android.content.Context

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import zmob.com.magnetman.data.remote.RemoteDataSource
import zmob.com.magnetman.data.remote.RemoteDataSourceInterface
import zmob.com.magnetman.data.remote.bean.RemoteWebsiteGroup
import zmob.com.magnetman.ui.broswer.main.WebMainContract

class WebHotPresenter(val content:Context?
                      ,val rootPresenter:WebMainContract.Presenter?
                      ,val view:WebHotContract.View?) : WebHotContract.Presenter {

    companion object {
        val  TAG:String = WebHotPresenter::class.java.toString()
    }

    init {
        view?.presenter = this
    }

    override fun start() {
        getHotWebsite()
    }
    var disposable : Disposable? = null
    val compositeDisposable = CompositeDisposable()
    override fun getHotWebsite() {
        // A pending request is cancelled before a new one starts, so a stale result cannot
        // overwrite the newer one.
        disposable?.run {
            if (!isDisposed) {
                dispose()
                disposable = null
            }
        }
        view?.showLoading()
        disposable = RemoteDataSource.getInstance(content!!).getRemoteWebsiteList(object : RemoteDataSourceInterface.GetWebsiteCallBack {
            override fun getWebSites(websites: List<RemoteWebsiteGroup>) {
                view?.showHotWebsite(websites)
            }

            override fun getWebSiteError(message: String) {
                    view?.showError()
            }
        })
        compositeDisposable.add(disposable!!)
    }

    override fun loadUrl(url: String) {
        rootPresenter?.loadUrl(url,true)
    }

    override fun destory() {
        compositeDisposable.dispose()
    }
}
