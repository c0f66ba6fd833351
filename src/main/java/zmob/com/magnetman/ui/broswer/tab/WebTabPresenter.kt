/*
 * Forwards tab-switcher actions to the root browser presenter and builds the tab list that the
 * fragment displays. Constructing it links it both ways: into the fragment's presenter property
 * and into the root presenter's tab slot. Every action does nothing when the root presenter is
 * null. Listing tabs runs on the main thread, regenerates screenshots into a fresh directory and
 * builds one item per WebView in input order. The result is then posted to the fragment in a later
 * main-thread task.
 */
package zmob.com.magnetman.ui.broswer.tab

import android.app.Activity
import android.content.Context
import com.tencent.smtt.sdk.WebView
import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.item.WebViewItem
import zmob.com.magnetman.data.utils.AppExecutors
import zmob.com.magnetman.other.Utils.ImageUtils
import zmob.com.magnetman.other.Utils.StorgeUtils
import zmob.com.magnetman.ui.broswer.main.WebMainContract

class WebTabPresenter(
        val context: Context,
        val actovity: Activity, val rootPresenter: WebMainContract.Presenter?, var view: WebTabFragment?) : WebTabContract.Presenter {
    var mAppExecutors :AppExecutors = AppExecutors()
    /**
     * Reused and cleared on every listing; the fragment receives this same list object.
     */
    var lists :ArrayList<WebViewItem> = ArrayList<WebViewItem>()
    init {
        view?.presenter = this
        rootPresenter?.setWebTabPresenter(this)
    }

    override fun backToWebPage() {
        if (rootPresenter != null) {
            rootPresenter.showWebPageFragment()
        }
    }

    override fun start() {

    }

    override fun switchWebPage(position: Int) {
        if (rootPresenter != null) {
            rootPresenter.switchWebPage(position)
        }
    }

    override fun addWebPage() {
        if (rootPresenter != null) {
            rootPresenter.addWebPage()
        }
    }

    override fun removePage(position: Int) {
        if (rootPresenter != null) {
            rootPresenter.removePage(position)
        }
    }

    override fun removeAllPage() {
        if (rootPresenter != null) {
            rootPresenter.removeAllPage()
        }
    }

    override fun showWebViewlist(webViewList: List<WebView>) {
        // Runs on the main thread, the only thread that may read and draw the WebViews; the
        // finished list is posted to the view afterwards.
        mAppExecutors.mainThread().execute(Runnable {
            // Screenshots are rebuilt from scratch on each listing
            val webshotdir = StorgeUtils.getWebViewShotDir(context)!!
            StorgeUtils.RecursionDeleteFile(webshotdir)
            webshotdir.mkdirs()
            lists.clear()

            for ( webview in webViewList) {
                // A null or empty title falls back to the unknow_name string resource.
                var name = context.resources.getString(R.string.unknow_name)
                if (webview.getTitle() != null && webview.getTitle().length>0 ) {
                    name =  webview.getTitle()
                }
                var imagefile = ImageUtils.captureWebView(webview, webshotdir)

                var item = WebViewItem(name, imagefile, webview.url)
                lists.add(item)
            }
            // Posting again lets the listing task finish before the grid is refreshed; the refresh
            // is skipped if view has been set to null.
            mAppExecutors.mainThread().execute(Runnable {
                if (view != null) {
                    view!!.showWebTablist(lists)
                }
            })
        })
    }

}
