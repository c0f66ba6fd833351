/*
 * Manages the favorite-website screen. It loads the websites stored with the favorite type from
 * the local data source and passes them to the view. Deletes and edits are written to that store
 * first, then the view is updated and the root presenter shows a confirmation message.
 * Construction registers this presenter on the view, so the view must be non-null at that point,
 * and start triggers the first load.
 */
package zmob.com.magnetman.ui.broswer.home.favorite

import android.content.Context

import zmob.com.magnetman.R
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.website.Website
import zmob.com.magnetman.data.local.website.WebsiteType
import zmob.com.magnetman.ui.broswer.main.WebMainContract

class FavoritePresenter(private val content: Context?, private val rootPresenter: WebMainContract.Presenter?, private val view: FavoriteContract.View?) : FavoriteContract.Presenter {

    init {
        this.view!!.presenter = this
    }

    override fun start() {
        getAllFavoriteWebSite()
    }

    override fun getAllFavoriteWebSite() {
        // The loading state is shown before the query starts, and one of the two callbacks below
        // replaces it.
        view!!.showLoading()
        LocalDataSource.getInstance(content!!).getAllWebsite(
            WebsiteType.FAVORITE,
            object : LocalDataSourceInterface.GetAllWebsiteCallback {
                override fun onDataNotAvailable() {
                    // When no data is available the view receives null instead of an empty list.
                    view.showAllFavoriteWebsite(null)
                }

                override fun onGetFavoriteItems(tasks: List<Website>) {
                    view.showAllFavoriteWebsite(tasks)
                }
            })
    }

    override fun delFavoriteItem(website: Website) {
        LocalDataSource.getInstance(content!!).delWebsite(website)
        // Only the deleted entry is removed from the adapter; the list is not reloaded from the
        // store.
        view!!.delAdapterItem(website)
        rootPresenter!!.showMessage("", content.resources.getString(R.string.broswer_favorite_item_delete_success), false)
    }

    override fun editFavoriteItem(website: Website) {
        LocalDataSource.getInstance(content!!).updateWebsite(website)
        // After an edit the whole list is reloaded, so the view shows the stored values.
        getAllFavoriteWebSite()
        rootPresenter!!.showMessage("", content.resources.getString(R.string.broswer_favorite_item_edit_success), false)
    }

    override fun loadUrl(url: String) {
        rootPresenter!!.loadUrl(url, true)
    }


    companion object {
        val TAG = FavoritePresenter::class.java.toString()
    }
}
