/*
 * Defines the MVP contract for a tabbed browser screen built on the Tencent smtt WebView. The View
 * receives page lifecycle events such as start, finish, progress, title and icon, and redraws the
 * toolbar, menu and content area. The Presenter keeps the list of WebView tabs and the current
 * one, and handles loading, history, favorites, downloads and switching between tabs.
 */
package zmob.com.magnetman.ui.broswer.webpage

import android.graphics.Bitmap

import com.tencent.smtt.sdk.WebView

import zmob.com.tacomovies.utils.mvp.BasePresenter
import zmob.com.tacomovies.utils.mvp.BaseView

interface WebPageContract {

    interface View : BaseView<Presenter> {

        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)

        fun onPageFinished(view: WebView?, url: String?)

        fun onProgressChanged(view: WebView, progress: Int)

        fun onReceivedTitle(view: WebView?, title: String?)

        fun onReceivedIcon(view: WebView?, icon: Bitmap?)

        fun onBackPressed(): Boolean

        fun updateToolBar(webView: WebView?, weblist: List<WebView>)

        fun showMoreMenu(isInFav: Boolean)

        fun removeAllViewFromContent()

        fun addWebViewToContent(webView: WebView)

        fun showDownloadableCount(count: Int)
    }

    interface Presenter : BasePresenter {

        /**
         * The current view is nullable, so callers must handle the case where no tab is selected.
         */
        fun getCurrentWebView(): WebView?

        fun setCurrentWebView(value: WebView?)

        /**
         * Declared as a var, so implementers must expose a settable property, unlike the current
         * view, which uses a getter and setter function pair.
         */
        var webviewList: MutableList<WebView>

        fun getErrorUrl(): String?

        fun createWebView(): WebView

        fun configWebView(webView: WebView): WebView

        fun switchWebView(index: Int)

        fun loadAdfliterList()

        fun setupMoreMenu()

        fun loadUrl(url: String, newWindow: Boolean)

        fun webViewGoBack()

        fun addBroswerHistory(url: String, title: String)

        fun setFavorite(title: String, url: String)

        fun setUnFavorite()

        fun startDownload(url: String)

        fun reloadPage()

        fun isCurrentErrorPage(): Boolean

        fun addNewPage()

        fun removePage(position: Int)

        fun switchWebPage(position: Int)

        fun removeAllPage()

        fun showWebTabLlist()

        fun goMultiWindows()

        fun backToHome()

        fun handleHtmlContent(html: String, userClick: Boolean)

        fun requestDownloadableList()
    }
}
