/*
 * Shows saved favorite websites in a RecyclerView inside a status fragment that switches between
 * content, empty and loading views. onCreateView builds the views, and onViewCreated wires the
 * adapter before starting the presenter. Taps pass the URL to the presenter. Menu actions either
 * confirm and then request a delete, or open an edit dialog. The presenter reports back through
 * showAllFavoriteWebsite and delAdapterItem.
 */
package zmob.com.magnetman.ui.broswer.home.favorite

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.umeng.analytics.MobclickAgent
import com.taldeza.statusfragment.StatusFragment

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.FavorAdapter
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.adapter.callback.OnRecyclePopupMenuClickListener
import zmob.com.magnetman.data.local.website.Website
import zmob.com.magnetman.other.view.dialog.favoriteDialog.FavoriteDialog
import zmob.com.magnetman.other.view.dialog.favoriteDialog.FavoriteDialogCallback

class FavoriteFrgament : StatusFragment(), FavoriteContract.View {

    /**
     * Every use goes through ?. so while this is null, taps, deletes and edits do nothing and
     * start is never called.
     */
    override var presenter: FavoriteContract.Presenter? = null
    /**
     * Set in setupUI, so showAllFavoriteWebsite or delAdapterItem called before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var websiteAdapter: FavorAdapter
    companion object {
        val TAG = FavoriteFrgament::class.java.toString()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {

        // The content, empty and loading views are inflated unattached to container, and the
        // status fragment fields hold them for switching.
        inflater.inflate(R.layout.fragment_base_status, container, false).let {
            rootView = it
            containerView = it.findViewById<android.view.View>(R.id.containerView) as FrameLayout
            contentView = inflater.inflate(R.layout.layout_fragment_recycle, container, false)
            emptyView = inflater.inflate(R.layout.layout_empty, container, false)
            loadingView = inflater.inflate(R.layout.layout_loading, container, false)
        }

        return rootView
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        // setupUI runs first so the adapter exists by the time the presenter answers start.
        presenter?.start()
    }

    override fun onResume() {
        super.onResume()
        // This page name must match the one passed to onPageEnd in onPause so the start and end
        // calls pair.
        MobclickAgent.onPageStart("FavoriteFrgament")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("FavoriteFrgament")
    }

    private fun setupUI() {
        // emptyView was inflated unattached, so it is shown first so its image and subtitle can be
        // found through view. After that, the content view is shown again.
        showEmptyView("")
        view!!.findViewById<ImageView>(R.id.emptyImageView).let {
            it.setImageResource(R.drawable.ic_empty_fav)
        }
        view!!.findViewById<TextView>(R.id.emptySubTitleView).let {
            it.text = getString(R.string.broswer_empty_favorite)
        }
        showContentView()
        websiteAdapter = FavorAdapter(context!!)
        view!!.findViewById<RecyclerView>(R.id.recycleView).let {
            it.layoutManager = LinearLayoutManager(requireContext())
        }
        view!!.findViewById<RecyclerView>(R.id.recycleView).let {
            it.adapter = websiteAdapter
        }
        websiteAdapter.setmOnRecycleItemClickListener(object : OnRecycleItemClickListener {
            override fun onItemClick(view: android.view.View?, postion: Int) {
                // The position indexes websites directly, so the adapter list must stay in
                // displayed order.
                var item = websiteAdapter.websites.get(postion)
                presenter?.loadUrl(item.website_url)
            }

            override fun onItemLongClick(view: android.view.View, position: Int): Boolean {
                // Returning true consumes the long click without acting on it.
                return true
            }

        })
        websiteAdapter.setMOnRecyclePopupMenuClickListener(object : OnRecyclePopupMenuClickListener {
            override fun onMenuItemClick(menuItem: MenuItem, postion: Int) {
                // The Website is read before the dialog opens, so the delete acts on that object
                // even if the list changes meanwhile.
                var item = websiteAdapter.websites.get(postion)
                when (menuItem.itemId) {
                    R.id.favorite_delete -> {
                        MaterialDialog.Builder(requireContext())
                                .content(R.string.broswer_web_quit_fav_content)
                                .positiveText(R.string.delete)
                                .onPositive(object : MaterialDialog.SingleButtonCallback {
                                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                        // Only the positive button deletes. This callback does not
                                        // touch the adapter, and delAdapterItem does that.
                                        presenter?.delFavoriteItem(item)
                                    }
                                })
                                .negativeText(R.string.cancel)
                                .show()
                    }
                    R.id.favorite_edit -> {
                        editFavoriteItem(item)
                    }
                }
            }
        })
    }


    override fun showAllFavoriteWebsite(list: List<Website>?) {
        // Clearing first means a null or empty list leaves zero rows under the empty view. A list
        // of three shows the content view with three rows.
        websiteAdapter.websites.clear()
        if (list == null || list.isEmpty()) {
            showError()
        } else {
            showContentView()
            websiteAdapter.websites.addAll(list)
        }
        websiteAdapter.notifyDataSetChanged()
    }

    override fun delAdapterItem(website: Website) {
        // The index is read before removal, because after remove, indexOf no longer finds the
        // item.
        var index = websiteAdapter.websites.indexOf(website)
        websiteAdapter.websites.remove(website)
        websiteAdapter.notifyItemRemoved(index)
        // Removing the last remaining item switches to the empty view.
        if (websiteAdapter.websites.isEmpty()) {
            showError()
        }
    }

    /**
     * The item comes from the adapter list, so setting its title and URL changes the object shown
     * there before it reaches the presenter.
     */
    fun editFavoriteItem(item: Website) {
        var dialog = FavoriteDialog()
        dialog.title = item.website_title
        dialog.url = item.website_url
        dialog.editMode = true
        dialog.setOnDialoadCallback(object : FavoriteDialogCallback {
            override fun onAddFavoriteWeb(title: String, url: String) {
                item.website_title = title
                item.website_url = url
                presenter?.editFavoriteItem(item)
            }

            // Dismissing without saving leaves the item unchanged.
            override fun onDialogDimiss() {

            }
        })
        dialog.show(requireActivity().supportFragmentManager)
    }

    /**
     * Errors and empty lists share the empty view, with a blank message.
     */
    override fun showError() {
        showEmptyView("")
    }

    override fun showLoading() {
        showLoadingView()
    }


}
