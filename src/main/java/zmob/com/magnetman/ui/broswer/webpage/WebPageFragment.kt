/*
 * Hosts the browser page screen as the view half of a presenter contract: toolbar and menu clicks
 * are forwarded to the presenter, and the presenter calls back into the override methods to show
 * load progress, title, favicon, tab count, the overflow menu and a snackbar with the number of
 * downloads found. The presenter owns the list of WebView tabs and decides which one is current;
 * this fragment only re-parents that view into its content layout and reads its state (title, url,
 * back and forward history). The presenter must be set before onViewCreated, because start() is
 * called there. Every lookup goes through view!!, so these callbacks must only arrive while the
 * fragment's view exists.
 */
package zmob.com.magnetman.ui.broswer.webpage

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView

import com.tencent.smtt.sdk.WebView

import zmob.com.magnetman.R
import zmob.com.magnetman.other.view.dia.AddressDialog
import zmob.com.magnetman.other.view.dia.AddressDialogCallBack
import zmob.com.magnetman.other.view.dialog.favoriteDialog.FavoriteDialog
import zmob.com.magnetman.other.view.dialog.favoriteDialog.FavoriteDialogCallback

class WebPageFragment : Fragment(), WebPageContract.View {

    /**
     * Paths that use presenter!! crash if it is still null, while paths that use ?. silently do
     * nothing.
     */
    override var presenter: WebPageContract.Presenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_web_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are wired before start() so the buttons are ready once the presenter begins
        // driving the view.
        setupUI()

        presenter?.start()
    }

    private fun setupUI() {
        view!!.findViewById<ImageButton>(R.id.webpage_back_btn).setOnClickListener {
            presenter?.webViewGoBack()
        }
        view!!.findViewById<ImageButton>(R.id.webpage_home_btn).setOnClickListener {
            presenter?.backToHome()
        }
        // Tapping the title opens the address dialog prefilled with an editable URL. The error URL
        // takes precedence over the web view's own URL when the presenter reports an error page,
        // and the field stays empty when neither is available.
        view!!.findViewById<TextView>(R.id.webpage_tile).setOnClickListener {
            var oldUrl : String = ""
            val currentWebiew = presenter!!.getCurrentWebView()
            if (currentWebiew != null && currentWebiew.url != null) {
                oldUrl = currentWebiew.url
            }
            presenter?.let {
                if (it.isCurrentErrorPage() && it.getErrorUrl() != null) {
                    oldUrl = it.getErrorUrl()!!
                }
            }

            AddressDialog().apply{
                setHolderString(oldUrl)
                setOnDialoadCallback(object : AddressDialogCallBack {
                    override fun onUrlsumit(url: String) {
                        // Whatever the user submits is passed to the presenter unchanged, together
                        // with the flag true.
                        presenter?.loadUrl(url, true)
                    }

                    override fun onDialogDimiss() {

                    }

                })
            }.show(requireActivity().supportFragmentManager)
        }
        view!!.findViewById<ImageButton>(R.id.webpage_multi_window_btn).setOnClickListener {
            presenter?.showWebTabLlist()
        }
        view!!.findViewById<ImageButton>(R.id.webpage_more_btn).setOnClickListener {
            presenter?.setupMoreMenu()
        }
        view!!.findViewById<ImageButton>(R.id.raddar_btn).setOnClickListener {
            presenter?.requestDownloadableList()
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Resets the bar for a new load; onProgressChanged later overwrites the value as progress
        // arrives.
        this.view!!.findViewById<ProgressBar>(R.id.webpage_progressbar).isIndeterminate = false
        this.view!!.findViewById<ProgressBar>(R.id.webpage_progressbar).visibility = View.VISIBLE
        this.view!!.findViewById<ProgressBar>(R.id.webpage_progressbar).progress = 200
        this.view!!.findViewById<TextView>(R.id.webpage_tile).text = resources.getText(R.string.broswer_web_loading)
    }

    /**
     * Inside this method the parameter view is the WebView, and this.view is the fragment's root,
     * so view!!.title reads the page title.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        this.view!!.findViewById<ProgressBar>(R.id.webpage_progressbar).progress = 0
        //标题栏未获得焦点时才更新标题
        if(!this.view!!.findViewById<TextView>(R.id.webpage_tile).isFocused) {
            this.view!!.findViewById<TextView>(R.id.webpage_tile).text = view!!.title
        }
        this.view!!.findViewById<ProgressBar>(R.id.webpage_progressbar).visibility = View.INVISIBLE
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        this.view!!.findViewById<TextView>(R.id.webpage_tile).text = title
    }

    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        // context!! requires the fragment to be attached when the favicon arrives.
        val resources = context!!.resources
        val drawable = BitmapDrawable(resources, icon)
        this.view!!.findViewById<TextView>(R.id.webpage_tile).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }

    override fun onProgressChanged(view: WebView, progress: Int) {
        this.view!!.findViewById<ProgressBar>(R.id.webpage_progressbar).isIndeterminate = false
        // Progress is scaled by 100 before it is shown, so a reported 45 sets the bar to 4500.
        this.view!!.findViewById<ProgressBar>(R.id.webpage_progressbar).progress = progress * 100
    }

    /**
     * A null webView means no page is open: the title shows the URL hint, back and tab buttons are
     * disabled and the counter reads "0". Otherwise back follows canGoBack() and the counter shows
     * the list size, so three tabs display "3".
     */
    override fun updateToolBar(webView: WebView?, weblist: List<WebView>) {
        if (webView == null) {
            view!!.findViewById<TextView>(R.id.webpage_tile).text = context!!.resources.getString(R.string.broswer_webview_title_url_hint)
            view!!.findViewById<ImageButton>(R.id.webpage_back_btn).setEnabled(false)
            view!!.findViewById<ImageButton>(R.id.webpage_multi_window_btn).setEnabled(false)
            view!!.findViewById<TextView>(R.id.webpage_multi_window_title).text = "0"
        } else {
            view!!.findViewById<TextView>(R.id.webpage_tile).text = webView.title
            view!!.findViewById<ImageButton>(R.id.webpage_back_btn).setEnabled(webView.canGoBack())
            view!!.findViewById<ImageButton>(R.id.webpage_multi_window_btn).setEnabled(!weblist.isEmpty())
            view!!.findViewById<TextView>(R.id.webpage_multi_window_title).text = weblist.size.toString()
        }
    }

    override fun addWebViewToContent(webView: WebView) {
        // A view can have only one parent, so a WebView already shown elsewhere is detached first;
        // the cast assumes that previous parent is a CoordinatorLayout.
        val p = webView.parent
        if(p != null) {
            (p as CoordinatorLayout).removeView(webView)
        }
        view!!.findViewById<CoordinatorLayout>(R.id.webpage_content).addView(webView)
    }

    override fun removeAllViewFromContent() {
        view!!.findViewById<CoordinatorLayout>(R.id.webpage_content).removeAllViews()
    }

    override fun showMoreMenu(isInFav: Boolean) {
        val popupMenu = PopupMenu(activity, view!!.findViewById<ImageButton>(R.id.webpage_more_btn))
        val inflater = popupMenu.menuInflater
        inflater.inflate(R.menu.webmore, popupMenu.menu)
        // 通过反射强制显示菜单图标
        try {
            // The menu's private mPopup helper is found by field name and setForceShowIcon(true)
            // is invoked on it; if any step fails, the exception is only printed and the menu
            // still shows without icons.
            val fields = popupMenu.javaClass.declaredFields
            for (field in fields) {
                if ("mPopup" == field.name) {
                    field.isAccessible = true
                    val menuPopupHelper = field.get(popupMenu)
                    val classPopupHelper = Class.forName(menuPopupHelper.javaClass.name)
                    val setForceIcons = classPopupHelper.getMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
                    setForceIcons.invoke(menuPopupHelper, true)
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // On an error page the favorite entry is removed; otherwise its label toggles according to
        // isInFav.
        if(presenter!!.isCurrentErrorPage()) {
            popupMenu.menu.removeItem(R.id.title_webview_favorite)
        } else
        if(isInFav) {
            popupMenu.menu.findItem(R.id.title_webview_favorite).setTitle(R.string.unfavorite)
        } else {
            popupMenu.menu.findItem(R.id.title_webview_favorite).setTitle(R.string.favorite)
        }

        // Back and forward entries are dropped when the current page has no history in that
        // direction; with no current web view both stay in the menu.
        presenter?.getCurrentWebView()?.let {
            if (!it.canGoBack()) {
                popupMenu.menu.removeItem(R.id.favorite_back)
            }
        }

        presenter?.getCurrentWebView()?.let {
            if (!it.canGoForward()) {
                popupMenu.menu.removeItem(R.id.favorite_forword)
            }
        }

        popupMenu.setOnMenuItemClickListener {
            when (it!!.itemId) {
                R.id.title_webview_favorite -> {
                    // An existing favorite is removed at once; a new one goes through the dialog,
                    // prefilled with the current page's title and url, which needs a non-null
                    // current web view.
                    if(isInFav) {
                        presenter!!.setUnFavorite()
                    } else {
                        FavoriteDialog().apply {
                            title = presenter!!.getCurrentWebView()!!.title
                            url = presenter!!.getCurrentWebView()!!.url
                            editMode = false
                            setOnDialoadCallback(object: FavoriteDialogCallback{
                                override fun onAddFavoriteWeb(title: String, url: String) {
                                    presenter!!.setFavorite(title, url);
                                }

                                override fun onDialogDimiss() {

                                }
                            })
                        }.show(requireActivity().supportFragmentManager)
                    }
                }
                R.id.title_webview_refresh -> presenter!!.reloadPage()
                R.id.favorite_back -> presenter?.getCurrentWebView()?.goBack()
                R.id.favorite_forword -> presenter?.getCurrentWebView()?.goForward()
                R.id.favorite_raddar -> presenter?.requestDownloadableList()
            }
            // Returning true marks every clicked item as handled.
            true
        }
        popupMenu.show()
    }

    /**
     * Back first walks the page history. When there is none, it closes the current tab by its
     * index in the presenter's list, or returns home if the list is empty. It returns false in
     * every case, including after navigating.
     */
    override fun onBackPressed(): Boolean {
        val webview = presenter!!.getCurrentWebView()
        if (webview != null) {
            if (webview.canGoBack()) {
                webview.goBack()
            } else {
                val weblist = presenter!!.webviewList
                if (!weblist.isEmpty()) {
                    presenter!!.removePage(weblist.indexOf(webview))
                } else {
                    presenter!!.backToHome()
                }
            }
        }
        return false
    }

    override fun showDownloadableCount(count: Int) {
        // The snackbar is anchored to the current web view, so one must exist. The message embeds
        // the count, e.g. 3 gives "检测到3个下载".
        val snackbar = Snackbar.make(presenter!!.getCurrentWebView()!!, "检测到" + count + "个下载", Snackbar.LENGTH_LONG)
        val snackbar_view = snackbar.getView()
        val snackbar_text = snackbar_view.findViewById<View>(R.id.snackbar_text) as TextView
        val snackbar_action = snackbar_view.findViewById<View>(R.id.snackbar_action) as TextView
        snackbar.setActionTextColor(requireContext().resources.getColor(R.color.white))
        snackbar_action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.toFloat())
        snackbar_view.setBackgroundColor(requireContext().resources.getColor(R.color.ufo_green))
        snackbar_text.setTextColor(requireContext().resources.getColor(R.color.white))
        snackbar_text.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_downloadable_white, 0, 0, 0)
        // This padding value is in pixels.
        snackbar_text.setCompoundDrawablePadding(12)
        // The action asks the presenter for the downloadable list again, the same request the
        // radar button makes.
        snackbar.setAction("立即查看") { presenter?.requestDownloadableList() }
        snackbar.show()
    }
}
