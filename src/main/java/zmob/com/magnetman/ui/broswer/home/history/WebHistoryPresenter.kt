/*
 * Manages the history screen. Construction registers this presenter on the view. start shows the
 * loading state, then loads every history record from the local data source and passes it to the
 * view. URL requests go to the root presenter, which opens them in the browser.
 */
package zmob.com.magnetman.ui.broswer.home.history

import android.content.Context

import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.webHistory.WebHistory
import zmob.com.magnetman.ui.broswer.main.WebMainContract

class WebHistoryPresenter(var content: Context?, var rootPresenter: WebMainContract.Presenter?, var view: WebHistoryContract.View?) : WebHistoryContract.Presenter {

    init {
        this.view!!.presenter = this
    }

    override fun start() {
        getAllHistoryWebSite()
    }

    override fun getAllHistoryWebSite() {
        view!!.showLoading()
        LocalDataSource.getInstance(content!!).getAllWebHistory(object : LocalDataSourceInterface.GetAllWebHistoryCallback {
            override fun onWebHistoryItems(records: List<WebHistory>?) {
                view!!.showAllHistory(records!!)
            }
        })
    }

    override fun loadUrl(url: String) {
        // Passes the same true flag as the favorite screen when opening a URL.
        rootPresenter!!.loadUrl(url, true)
    }

}
