/*
 * Runs a tabbed in-app browser: it creates and configures WebViews, keeps every open tab in
 * webviewList and tracks the one on screen as currentWebView. Page events from each WebView's
 * clients go to the view for toolbar, progress and title updates. Download links, `.torrent`
 * responses and window-open requests go through rootPresenter to the main download presenter. A
 * background task fills adbloackList, which shouldInterceptRequest checks to suppress matching
 * requests. Only the current WebView keeps its clients attached, so configWebView must run on a
 * tab before it becomes current, and page HTML comes back through the java_obj bridge into
 * handleHtmlContent.
 */
package zmob.com.magnetman.ui.broswer.webpage

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import zmob.com.magnetman.R
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType
import zmob.com.magnetman.data.local.webHistory.WebHistory
import zmob.com.magnetman.data.local.website.Website
import zmob.com.magnetman.data.local.website.WebsiteType
import zmob.com.magnetman.data.utils.AppExecutors
import zmob.com.magnetman.other.Utils.ADFilterTool
import zmob.com.magnetman.other.Utils.DataUtils
import zmob.com.magnetman.other.Utils.RegexUtils
import zmob.com.magnetman.other.cache.ACache
import zmob.com.magnetman.other.config.Config
import zmob.com.magnetman.ui.broswer.main.WebMainContract

class WebPagePresenter(context: Context, rootPresenter: WebMainContract.Presenter?, view: WebPageContract.View?) : WebPageContract.Presenter {
    /**
     * Reset in onPageStarted and set once the HTML request is sent in onProgressChanged, so the
     * downloadable count is requested at most once per page load; the single flag is shared by all
     * tabs.
     */
    private var isGetDownloadableDone = false
    /**
     * Stays null until loadAdfliterList's background task assigns it, and while null no request is
     * blocked; it is written from the disk thread and the network callback and read from request
     * interception, hence the copy-on-write list.
     */
    var adbloackList: MutableList<String>? = null
    /**
     * One entry per open tab in opening order; most mutations and hand-offs synchronize on the
     * list itself.
     */
    override var webviewList: MutableList<WebView> = ArrayList()
    /**
     * Last URL that failed or returned an error title, kept so reloadPage can retry it instead of
     * reloading the error page.
     */
    private var errorUrl: String? = null
    private var currentWebView: WebView? = null
    var context = context
    var rootPresenter = rootPresenter
    var view: WebPageContract.View? = view
    val KEY_ADLIST = "broswer_ad_list"
    private lateinit var  mCache:ACache
    /**
     * Lock held by the network callback so appending remote entries and writing the cache happen
     * as one step.
     */
    private var adlistLocker = Any()
    private val mAppExecutors = AppExecutors()
    override fun getCurrentWebView(): WebView? {
        return currentWebView
    }

    override fun setCurrentWebView(value: WebView?) {
        currentWebView = value
    }

    init {
        // Construction wires both directions: the view and the root presenter get a reference to
        // this presenter before any other call.
        this.view?.presenter = this
        this.rootPresenter?.setWebPagePresenter(this)
    }

    override fun start() {
        loadAdfliterList()
    }

    override fun backToHome() {
        rootPresenter?.showHomeFragment()
    }

    override fun goMultiWindows() {
        rootPresenter?.showWebTabFragment()
    }

    override fun loadUrl(url: String, newWindow: Boolean) {
        // For example, with one tab open and newWindow false, the existing tab navigates and the
        // list size stays 1; with no tab yet, a tab is created even when newWindow is false.
        if (newWindow || currentWebView == null) {
            // Configured before it becomes current, so the old current WebView's clients are detached.
            currentWebView = configWebView(createWebView())
            synchronized(webviewList) {
                webviewList.add(currentWebView!!)
            }
            view?.addWebViewToContent(currentWebView!!)
        }
        currentWebView?.loadUrl(url)
    }

    /**
     * Several settings are assigned more than once and the last write wins: cacheMode ends as
     * LOAD_DEFAULT and builtInZoomControls as true with displayZoomControls false, giving pinch
     * zoom without on-screen buttons. No clients are set here, so configWebView must follow.
     */
    override fun createWebView(): WebView {
        val webview = WebView(context)
        // The user agent reports desktop Chrome on Windows, so sites tend to serve their desktop
        // pages.
        webview.settings.userAgentString = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36"
        webview.settings.setSupportZoom(true)
        webview.settings.useWideViewPort = true
        webview.settings.loadWithOverviewMode = true
        webview.settings.useWideViewPort = true
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.setSupportZoom(true)
        webview.settings.builtInZoomControls = false
        webview.isVerticalScrollBarEnabled = false
        webview.isHorizontalScrollBarEnabled = false
        webview.settings.builtInZoomControls = true
        webview.settings.displayZoomControls = false
        webview.settings.domStorageEnabled = true
        webview.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webview.settings.defaultTextEncodingName = "UTF-8"
        webview.settings.allowFileAccess = true
        webview.settings.setAppCacheEnabled(true)
        webview.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webview.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webview.settings.domStorageEnabled = true
        webview.settings.databaseEnabled = true
        // The database and app cache share one directory under the app's private files directory.
        val cacheDirPath = context.filesDir.absolutePath + Config.APP_CACAHE_DIRNAME
        webview.settings.databasePath = cacheDirPath
        webview.settings.setAppCachePath(cacheDirPath)
        webview.settings.setAppCacheEnabled(true)
        webview.settings.setSupportMultipleWindows(true)
        // The javascript: URLs in onProgressChanged and requestDownloadableList reach
        // InJavaScriptLocalObj by this name.
        webview.addJavascriptInterface(InJavaScriptLocalObj(), "java_obj")
        // Replaced with FrameLayout params when configWebView runs.
        webview.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webview.isFocusableInTouchMode = true
        webview.isFocusable = true
        return webview
    }

    override fun configWebView(webView: WebView): WebView {
        // Clearing the old current tab's clients stops a tab in the background from driving the
        // toolbar, progress, history or downloads.
        if (currentWebView != webView) {
            if (currentWebView != null) {
                currentWebView!!.setWebViewClient(null)
                currentWebView!!.setDownloadListener(null)
                currentWebView!!.setWebChromeClient(null)
            }
        }
        // The callbacks pass the captured webView, not the callback argument, to the view and
        // toolbar.
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(webview: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webview, url, favicon)
                view?.onPageStarted(webView, url, favicon)
                view?.updateToolBar(webView, webviewList)
                isGetDownloadableDone=false
            }

            //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
            override fun shouldOverrideUrlLoading(webview: WebView?, url: String?): Boolean {
                // Both branches return true, so the WebView never navigates by itself:
                // downloadable URLs go to startDownload and every other link loads in the same
                // tab.
                val isDownloadableUrl = RegexUtils.isDownloadableUrl(url)
                if (isDownloadableUrl == true) {
                    startDownload(url!!)
                    return true
                }
                webView.loadUrl(url!!)
                return true
            }

            override fun onPageFinished(webview: WebView?, url: String?) {
                super.onPageFinished(webview, url)
                view?.onPageFinished(webView, url)
                view?.updateToolBar(webView, webviewList)
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // The failing URL is recorded first, then the tab shows Config.ERROR_WWW, which
                // isCurrentErrorPage recognizes by URL.
                errorUrl = failingUrl
                view!!.loadUrl("about:blank")
                view.loadUrl(Config.ERROR_WWW)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // A certificate error cancels the load, so the page never continues past it.
                handler!!.cancel()
            }

            override fun shouldInterceptRequest(view: WebView?, urlold: String?): WebResourceResponse? {
                // The URL is lowercased only for list matching; super still receives the original.
                val url = urlold!!.toLowerCase()
                if (adbloackList != null && ADFilterTool.hasAdInlist(url, adbloackList!!)) {
                    // An empty response with no MIME type, encoding or data is returned in place
                    // of the blocked resource, so it is never fetched.
                    return WebResourceResponse(null, null, null)
                }
                return super.shouldInterceptRequest(view, urlold)
            }
        })
        // Only downloads whose Content-Disposition contains ".torrent" are handed to
        // getHttpTorrent; any other download is ignored.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength -> if (contentDisposition!!.contains(".torrent")) rootPresenter!!.getMainDownloadPresenter()?.getHttpTorrent(url!!) }
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(webview: WebView, progress: Int) {
                super.onProgressChanged(webview, progress)
                view?.onProgressChanged(webview, progress)
                // Once per page load, ask the page for its body HTML to count downloadable links
                if (currentWebView!=null&&progress>80 && !isGetDownloadableDone) {
                    currentWebView!!.loadUrl("javascript:window.java_obj.showDownloadable(document.getElementsByTagName('body')[0].innerHTML);")
                    isGetDownloadableDone=true
                }
            }
            override fun onReceivedTitle(webview: WebView?, title: String?) {
                super.onReceivedTitle(webview, title)
                view?.onReceivedTitle(webview, title)
                view?.updateToolBar(webView, webviewList)
                // A title naming a 404 or 500 status is treated like a load error; any other title
                // records a history entry with the tab's current URL and title.
                if (title!!.contains("404 Not Found") || title.contains("500 Internal Server Error")) {
                    errorUrl = webview!!.url!!.toString()
                    webview.loadUrl("about:blank")
                    webview.loadUrl(Config.ERROR_WWW)
                } else {
                    addBroswerHistory(webView.url, webView.title)
                }
            }

            override fun onReceivedIcon(webview: WebView?, icon: Bitmap?) {
                super.onReceivedIcon(webview, icon)
                view?.onReceivedIcon(webview, icon)
                view?.updateToolBar(webView, webviewList)
            }

            override fun onCreateWindow(webview: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                // The new window's target is read from the focused link's href, which
                // requestFocusNodeHref puts under the "url" key of the message data.
                val hrefMessage = webview!!.handler.obtainMessage()
                webview.requestFocusNodeHref(hrefMessage)
                val url = hrefMessage.data.getString("url")
                val isDownloadableUrl = RegexUtils.isDownloadableUrl(url)
                // A download link starts the download and returns false, so no new window is
                // created; a non-empty other URL opens a new tab via loadUrl(url, true).
                if (isDownloadableUrl == true) {
                    startDownload(url!!)
                    return false
                }
                if (url.isNullOrEmpty()) {
                    return false
                }
                loadUrl(url, true)
                return true
            }

        })
        webView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return webView
    }

    override fun startDownload(url: String) {
        if (url.startsWith("xunleiapp://")) {
            val downloadUrl = RegexUtils.findXunleiAppDownload(url)
            rootPresenter!!.getMainDownloadPresenter()?.setupDownloadDialog(downloadUrl)
        } else {
            when (RegexUtils.downloadUrlType(url)) {
                TaskType.FTP -> rootPresenter!!.getMainDownloadPresenter()?.addDownloadUrl(url)
                TaskType.MAGANT -> rootPresenter!!.getMainDownloadPresenter()?.addDownloadUrl(url)
                TaskType.TORRENT -> rootPresenter!!.getMainDownloadPresenter()?.addDownloadUrl(url)
                TaskType.ED2K -> rootPresenter!!.getMainDownloadPresenter()?.addDownloadUrl(url)
                TaskType.THUNDER -> {
                    rootPresenter!!.getMainDownloadPresenter()?.addDownloadUrl(url)
                }
                TaskType.HTTP -> rootPresenter!!.getMainDownloadPresenter()?.addDownloadUrl(url)
                else -> {}
            }
        }
    }

    // Loads the ad block list from the cache, or else from the bundled list plus the remote block file
    override fun loadAdfliterList() {
        // The cache handle is obtained on the calling thread before the background task reads it.
        mCache= ACache.get(context)
        mAppExecutors.diskIO().execute {
            val adlist = mCache.getAsString(KEY_ADLIST)
            // A cached list replaces the current contents and skips the network; it was stored for
            // two days (2 * ACache.TIME_DAY), so after it expires the bundled list and remote file
            // are used again.
            if(adlist!=null){
                 val listData=  DataUtils.stringToList(adlist)
                if(listData!=null){
                    if (adbloackList==null){
                        adbloackList= CopyOnWriteArrayList<String>()
                    }
                    adbloackList!!.clear()
                    adbloackList!!.addAll(listData)
                }
            }else{
                val urlfilter = context.resources.getStringArray(R.array.adBlockUrl)
                // The bundled list is installed at once so blocking works while the remote file
                // downloads; the remote entries are appended afterwards and the merged list is
                // cached.
                adbloackList = CopyOnWriteArrayList(urlfilter)
                ADFilterTool.getAdBlockFile(ADFilterTool.ADBLOACK_URL, object : Callback {
                    // On failure only the bundled entries stay in use and nothing is cached, so
                    // the next start fetches again.
                    override fun onFailure(call: Call?, e: IOException?) {
                    }

                    override fun onResponse(call: Call?, response: Response?) {
                        synchronized(adlistLocker) {
                            adbloackList!!.addAll(ADFilterTool.adaterBlockFile(response!!.body()!!.string()))
                            mCache.put(KEY_ADLIST, DataUtils.listToString(adbloackList!!), 2 * ACache.TIME_DAY)
                        }
                    }
                })
            }
        }
    }

    override fun showWebTabLlist() {
        synchronized(webviewList) {
            // The list is handed over while its lock is held.
            rootPresenter?.showWebTabLlist(webviewList)
        }
    }

    override fun webViewGoBack() {
        currentWebView?.goBack()
    }

    override fun removeAllPage() {
        // After the tabs are destroyed and the list cleared, the toolbar is updated with a null
        // current tab and an empty list.
        webviewList.forEach { it.destroy() }
        synchronized(webviewList) {
            webviewList.clear()
        }
        if (currentWebView != null) {
            currentWebView!!.destroy()
            currentWebView=null
        }
        view?.removeAllViewFromContent()
        rootPresenter?.showHomeFragment()
        view?.updateToolBar(currentWebView,webviewList)
    }

    /**
     * Example: tabs [A, B, C] with B current, removePage(1) leaves [A, C], destroys B and shows C,
     * because the last remaining tab becomes current; removing a tab that is not current only
     * destroys it.
     */
    override fun removePage(position: Int) {
        synchronized(webviewList) {
            val removeWebView = webviewList.get(position)
            webviewList.removeAt(position)
            if (removeWebView == currentWebView) {
                view?.removeAllViewFromContent()
                removeWebView.destroy()
                currentWebView = null
                if (webviewList.isNotEmpty()) {
                    var reloadWebView = webviewList[webviewList.size - 1];
                    // currentWebView is already null here, so configWebView detaches nothing.
                    configWebView(reloadWebView)
                    currentWebView = reloadWebView
                    view?.addWebViewToContent(reloadWebView)
                }
            } else removeWebView.destroy()
            if (webviewList.isEmpty()) rootPresenter?.showHomeFragment()
            view?.updateToolBar(currentWebView,webviewList)
        }
    }

    override fun switchWebPage(position: Int) {
        // The local name hides the property; this.currentWebView is the tab currently shown.
        val currentWebView = webviewList[position]
        if (currentWebView == this.currentWebView) {
            return
        } else {
            // With no view attached, nothing switches and currentWebView stays unchanged.
            if (view != null) {
                view!!.removeAllViewFromContent()
                configWebView(currentWebView)
                this.currentWebView = currentWebView
                view!!.addWebViewToContent(currentWebView)
                view!!.updateToolBar(currentWebView,webviewList)
            }
        }
    }

    override fun isCurrentErrorPage(): Boolean {
        return if (currentWebView != null) {
            // The error page is detected only by comparing the tab's URL with Config.ERROR_WWW.
            if (currentWebView!!.url == Config.ERROR_WWW) true else false
        } else {
            false
        }
    }

    override fun getErrorUrl(): String? {
        return errorUrl
    }

    /**
     * The favorite lookup is asynchronous, and the menu is shown from its callback with the
     * result; with no tab or no URL, no menu is shown.
     */
    override fun setupMoreMenu() {
        if (currentWebView != null) {
            if (currentWebView!!.url == null) {
                return
            } else {
                LocalDataSource.getInstance(context).isInfavorte(currentWebView!!.url, object : LocalDataSourceInterface.isInFavoriteCallback {
                    override fun onGetisInFavorite(isInFav: Boolean) {
                        view?.showMoreMenu(isInFav)
                    }
                })
            }
        }
    }

    override fun addNewPage() {
        rootPresenter?.showHomeFragment()
    }

    /**
     * The saved entry uses the title and URL passed in, not the current page; a current tab only
     * has to exist. A toast appears only on success, and an existing favorite is ignored silently.
     */
    override fun setFavorite(title: String, url: String) {
        if (currentWebView == null) return
        val websiteType = WebsiteType.FAVORITE
        val website = Website(null, url, null, title, websiteType, System.currentTimeMillis())
        LocalDataSource.getInstance(context).addWebsite(website, object : LocalDataSourceInterface.AddWebsiteCallBack {
            override fun onFavoriteAdded(task: Website) {
                Toast.makeText(context, R.string.broswer_add_favorite_success, Toast.LENGTH_SHORT).show()
            }

            override fun onDataNotAvailable() {

            }

            override fun onFavoriteExist() {

            }
        })
    }

    override fun setUnFavorite() {
        if (currentWebView == null) return
        // The toast is shown right after the request, without waiting for a result.
        LocalDataSource.getInstance(context).unFavoriteWebsite(currentWebView!!.url)
        Toast.makeText(context, R.string.broswer_add_unfavorite_success, Toast.LENGTH_SHORT).show()
    }

    override fun reloadPage() {
        // On the error page with a recorded URL, the failed address is loaded again; otherwise the
        // page on screen, which may be the error page, reloads.
        if (isCurrentErrorPage() && errorUrl != null) {
            currentWebView?.loadUrl(errorUrl!!)
        } else {
            currentWebView?.reload()
        }
    }

    /**
     * showSource serves the user's request from requestDownloadableList, and showDownloadable
     * serves the automatic count triggered by page progress.
     */
    inner class InJavaScriptLocalObj {
        @JavascriptInterface
        fun showSource(html: String) {
            handleHtmlContent(html,true)
        }
        @JavascriptInterface
        fun showDownloadable(html: String) {
            handleHtmlContent(html,false)
        }

    }

    /**
     * Called for each non-error title received, so one page that receives its title more than once
     * can add more than one entry.
     */
    override fun addBroswerHistory(url: String, title: String) {
        val webHistory = WebHistory(null, url, title, System.currentTimeMillis())
        LocalDataSource.getInstance(context).addWebHistory(webHistory)
    }

    override fun requestDownloadableList() {
        if (currentWebView != null)
            currentWebView!!.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('body')[0].innerHTML);")
    }
    /**
     * A user request passes the whole HTML to the root presenter; the automatic path only counts
     * downloadable items and shows the count when it is above zero.
     */
    override fun handleHtmlContent(html: String, userClick: Boolean) {
        if(userClick){
            rootPresenter?.handleHtmlDownloadContent(html)
        }else{
            rootPresenter?.let {
                val dataList=it.getMainDownloadPresenter()!!.getDownloadableList(html)
                if (dataList!=null&&dataList.size>0){
                    view?.showDownloadableCount(dataList.size)
                }
            }
        }
    }
    override fun switchWebView(index: Int) {

    }

}
