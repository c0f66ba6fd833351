/*
 * Declares the view and presenter pair for the browser's main screen, which switches among a home
 * screen, a web page screen and a tab list screen. The presenter side also serves as a registry:
 * the home, page, tab and download presenters are stored in it and fetched from it, so they can
 * reach one another through one shared object.
 */
package zmob.com.magnetman.ui.broswer.main

import com.tencent.smtt.sdk.WebView
import zmob.com.magnetman.ui.broswer.home.home.WebHomePresenter
import zmob.com.magnetman.ui.broswer.tab.WebTabPresenter
import zmob.com.magnetman.ui.broswer.webpage.WebPagePresenter
import zmob.com.magnetman.ui.download.downloadPresenter.MainDownloadContract
import zmob.com.tacomovies.utils.mvp.BasePresenter
import zmob.com.tacomovies.utils.mvp.BaseView

interface WebMainContract {
    interface View : BaseView<Presenter> {
        fun showHomeFragment()
        fun showWebPageFragment()
        fun showWebTabFragment()
        fun loadUrl(url: String)
        fun onBackPress(): Boolean
    }

    interface Presenter : BasePresenter {
        fun showHomeFragment()
        fun showWebPageFragment()
        fun showWebTabFragment()
        /**
         * The implementation shows the page screen and then hands both the URL and the newWindows
         * flag to the page presenter.
         */
        fun loadUrl(url: String, newWindows: Boolean)
        fun showWebTabLlist(lists: List<WebView>)
        fun switchWebPage(position: Int)
        fun addWebPage()
        fun removePage(position: Int)
        fun removeAllPage()
        fun handleHtmlDownloadContent(html: String)
        fun setWebHomePresenter(presenter: WebHomePresenter?)
        fun getWebHomePresenter(): WebHomePresenter?
        fun setWebPagePresenter(presenter: WebPagePresenter?)
        fun getWebPagePresenter(): WebPagePresenter?
        fun setWebTabPresenter(presenter: WebTabPresenter?)
        fun getWebTabPresenter(): WebTabPresenter?
        fun setMainDownloadPresenter(presenter: MainDownloadContract.Presenter?)
        fun getMainDownloadPresenter(): MainDownloadContract.Presenter?
        fun showMessage(title: String, message: String, isError: Boolean)
    }
}
