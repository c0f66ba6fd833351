/*
 * Defines how the history screen's presenter and view work together: the presenter loads history
 * and opens URLs, and the view shows the list, drops single entries and switches between loading
 * and error states.
 */
package zmob.com.magnetman.ui.broswer.home.history

import zmob.com.magnetman.data.local.webHistory.WebHistory
import zmob.com.tacomovies.utils.mvp.BasePresenter
import zmob.com.tacomovies.utils.mvp.BaseView

interface WebHistoryContract {

    interface Presenter : BasePresenter {

        fun getAllHistoryWebSite()

        fun loadUrl(url: String)
    }

    interface View : BaseView<Presenter> {

        fun showAllHistory(list: List<WebHistory>?)

        fun delHistoryItem(website: WebHistory)

        fun showLoading()

        fun showError()
    }
}
