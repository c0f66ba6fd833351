/*
 * Declares both sides of the tab-switcher screen: a view that shows the tab items, and a presenter
 * whose actions take a tab position or act on every tab.
 */
package zmob.com.magnetman.ui.broswer.tab

import com.tencent.smtt.sdk.WebView
import zmob.com.magnetman.adapter.item.WebViewItem
import zmob.com.tacomovies.utils.mvp.BasePresenter
import zmob.com.tacomovies.utils.mvp.BaseView

interface WebTabContract {

    interface View : BaseView<Presenter> {
        fun showWebTablist(list: List<WebViewItem>?)
    }

    interface Presenter : BasePresenter {
        fun addWebPage()
        fun removePage(postion: Int)
        fun removeAllPage()
        fun switchWebPage(postion: Int)
        fun backToWebPage()

        fun showWebViewlist(weblist: List<WebView>)
    }
}
