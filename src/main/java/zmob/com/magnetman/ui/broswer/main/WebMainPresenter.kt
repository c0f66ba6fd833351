/*
 * Coordinates the browser's main screen: it registers itself as the fragment's presenter, turns
 * navigation requests into screen switches on that fragment, and forwards page, tab and download
 * work to the child presenters registered through its setters. Each forwarded call uses a safe
 * call, so it does nothing while the relevant presenter or view is null. Calls that first switch
 * screens and then act on the new screen delay the second step by 100 ms.
 */
package zmob.com.magnetman.ui.broswer.main

import android.content.Context
import android.os.Handler
import com.tencent.smtt.sdk.WebView
import zmob.com.magnetman.ui.broswer.home.home.WebHomePresenter
import zmob.com.magnetman.ui.broswer.tab.WebTabPresenter
import zmob.com.magnetman.ui.broswer.webpage.WebPagePresenter
import zmob.com.magnetman.ui.download.downloadPresenter.MainDownloadContract

class WebMainPresenter(context: Context?, view: WebMainFragment?) : WebMainContract.Presenter{
    var context: Context? = null
    var view: WebMainFragment? = null

    private var webHomePresenter: WebHomePresenter? = null
    override fun getWebHomePresenter(): WebHomePresenter? {
        return webHomePresenter
    }

    override fun setWebHomePresenter(webHomePresenter: WebHomePresenter?) {
        this.webHomePresenter = webHomePresenter
    }

    private var webPagePresenter: WebPagePresenter? = null
    override fun getWebPagePresenter(): WebPagePresenter? {
        return webPagePresenter
    }

    override fun setWebPagePresenter(webPagePresenter: WebPagePresenter?) {
        this.webPagePresenter = webPagePresenter
    }

    private var webTabPresenter: WebTabPresenter? = null
    override fun getWebTabPresenter(): WebTabPresenter? {
        return webTabPresenter
    }

    override fun setWebTabPresenter(webTabPresenter: WebTabPresenter?) {
        this.webTabPresenter = webTabPresenter
    }

    private var mainDownloadPresenter: MainDownloadContract.Presenter? = null
    override fun getMainDownloadPresenter(): MainDownloadContract.Presenter? {
        return mainDownloadPresenter
    }

    override fun setMainDownloadPresenter(mainDownloadPresenter: MainDownloadContract.Presenter?) {
        this.mainDownloadPresenter = mainDownloadPresenter
    }

    /**
     * This assignment must happen before the fragment's view is created, because the fragment
     * passes this presenter to the child presenters it builds at that point.
     */
    init {
        this.context = context
        this.view = view
        this.view?.presenter = this
    }

    override fun showHomeFragment() {
        view?.showHomeFragment()
    }

    override fun showWebPageFragment() {
        view?.showWebPageFragment()
    }

    override fun showWebTabFragment() {
        view?.showWebTabFragment()
    }

    /**
     * The fragment transaction behind the screen switch is committed asynchronously, so the load
     * is posted 100 ms later. Handler() binds to the calling thread's looper, so this must be
     * called on a looper thread such as the main thread.
     */
    override fun loadUrl(url: String, newWindows: Boolean) {
        view?.showWebPageFragment()
        Handler().postDelayed({
            webPagePresenter?.loadUrl(url, newWindows)
        }, 100)
    }

    /**
     * Same pattern as loadUrl: switch to the tab screen first, then hand the list over after the
     * delay.
     */
    override fun showWebTabLlist(lists: List<WebView>) {
        showWebTabFragment()
        Handler().postDelayed({
            webTabPresenter?.showWebViewlist(lists)
        }, 100)
    }

    /**
     * Unlike loadUrl and showWebTabLlist, the page switch here is not delayed.
     */
    override fun switchWebPage(position: Int) {
        showWebPageFragment()
        webPagePresenter?.switchWebPage(position)
    }

    /**
     * Adding a page only brings up the home screen; no page presenter call is made.
     */
    override fun addWebPage() {
        showHomeFragment()
    }

    override fun removePage(position: Int) {
        webPagePresenter?.removePage(position)
    }

    override fun removeAllPage() {
        webPagePresenter?.removeAllPage()
    }

    /**
     * Passes the raw HTML to the download presenter; nothing happens if none has been registered.
     */
    override fun handleHtmlDownloadContent(html: String) {
        mainDownloadPresenter?.handlefetchDownloadableList(html)
    }

    override fun start() {
    }

    override fun showMessage(title: String, message: String, isError: Boolean) {
    }
}
