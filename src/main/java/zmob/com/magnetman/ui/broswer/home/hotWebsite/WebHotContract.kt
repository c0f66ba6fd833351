/*
 * Pairs the hot-website screen with its presenter: the presenter fetches website groups and
 * forwards chosen URLs, and the view shows loading, the groups or an error.
 */
package zmob.com.magnetman.ui.broswer.home.hotWebsite

import zmob.com.magnetman.data.remote.bean.RemoteWebsiteGroup
import zmob.com.tacomovies.utils.mvp.BasePresenter
import zmob.com.tacomovies.utils.mvp.BaseView

interface WebHotContract {
    interface View : BaseView<Presenter> {
        fun showHotWebsite(lists: List<RemoteWebsiteGroup>)

        fun showError()

        fun showLoading()
    }

    interface Presenter : BasePresenter {
        fun getHotWebsite()

        fun loadUrl(url: String)

        fun destory()
    }
}
