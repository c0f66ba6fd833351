/*
 * Pairs the favorites screen's view with its presenter. The view shows, removes or reports on
 * Website entries. The presenter lists, deletes and edits favorites and loads a chosen URL.
 */
package zmob.com.magnetman.ui.broswer.home.favorite

import zmob.com.magnetman.data.local.website.Website
import zmob.com.tacomovies.utils.mvp.BasePresenter
import zmob.com.tacomovies.utils.mvp.BaseView

interface FavoriteContract {
    interface View : BaseView<Presenter> {
        fun showAllFavoriteWebsite(list: List<Website>?)
        fun showError()
        fun showLoading()
        fun delAdapterItem(website: Website)
    }

    interface Presenter : BasePresenter {
        fun delFavoriteItem(website: Website)
        fun getAllFavoriteWebSite()
        fun editFavoriteItem(website: Website)
        fun loadUrl(url: String)
    }
}
