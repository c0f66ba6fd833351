/*
 * Shows hot-website groups as an expandable four-column grid inside a status container with
 * loading, empty-with-retry and content states. onCreateView inflates all these layouts, and
 * onViewCreated builds the grid before asking the presenter to start. The presenter then calls
 * back showLoading, showHotWebsite or showError. Item taps and the retry button route back into
 * the presenter, which owns fetching and URL loading. The adapter and expandable item manager are
 * created together in setupUI and dropped together in onDestroy.
 */
package zmob.com.magnetman.ui.broswer.home.hotWebsite

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import com.karlgao.materialroundbutton.MaterialButton
import com.umeng.analytics.MobclickAgent
import com.taldeza.statusfragment.StatusFragment

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.WebsiteAdapter
import zmob.com.magnetman.adapter.callback.OnExpandRecycleItemClickListener
import zmob.com.magnetman.data.remote.bean.RemoteWebsite
import zmob.com.magnetman.data.remote.bean.RemoteWebsiteGroup

/**
 * Fragment 容器 管理 RecycleView
 */
class WebHotFragment:StatusFragment(),WebHotContract.View {

    companion object {
        val TAG:String = WebHotFragment::class.java.toString()
    }

    /**
     * WebHotPresenter's init block assigns itself here, so this stays null until the presenter is
     * built; every call goes through a null-safe presenter?.
     */
    override var presenter: WebHotContract.Presenter? = null
    private var websiteAdapter:WebsiteAdapter? = null
    private var expMgr:RecyclerViewExpandableItemManager? = null



    /**
     * Only the root layout is returned; the content, empty and loading layouts are inflated with
     * attachToRoot false, so none of them is attached here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_base_status, container, false)
        containerView = rootView.findViewById<View>(R.id.containerView) as FrameLayout
        contentView = inflater.inflate(R.layout.layout_fragment_home_hit, container, false)
        emptyView = inflater.inflate(R.layout.layout_empty_retry, container, false)
        loadingView = inflater.inflate(R.layout.layout_loading, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupUI must run before start, because start triggers a fetch whose callback writes into
        // the adapter and manager that setupUI creates.
        setupUI()
        presenter?.start()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("HotFragment")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("HotFragment")
    }

    override fun onDestroy() {
        presenter?.destory()
        websiteAdapter = null
        // Releases the expandable manager that attachRecyclerView tied to the RecyclerView in
        // setupUI, before the reference is dropped.
        expMgr!!.release()
        expMgr = null
        super.onDestroy()
    }

    override fun onDetach() {
        presenter?.destory()
        super.onDetach()
    }

    private fun setupUI() {
        // Showing the empty view first lets the lookups below reach its image and subtitle through
        // view, before the grid is shown in its place.
        showEmptyView("")
        val emptyImageView = view!!.findViewById<ImageView>(R.id.emptyImageView)
        emptyImageView.setImageResource(R.drawable.ic_empty_web)
        val emptySubTitilView = view!!.findViewById<TextView>(R.id.emptySubTitleView)
        emptySubTitilView.text = getString(R.string.broswer_empty_listview)
        //initialize RecyclerView
        showContentView()
        // Created first because both the span lookup and the wrapped adapter need it; the null
        // argument means no saved expansion state is restored.
        expMgr = RecyclerViewExpandableItemManager(null)
        // Four spans per row; the span size for each position comes from MySpanSizeLookup, which
        // is given the manager, the layout manager and the adapter.
        val gridLayoutManager = GridLayoutManager(requireContext(),4)
        websiteAdapter = WebsiteAdapter(requireContext())
        gridLayoutManager.spanSizeLookup = WebsiteAdapter.MySpanSizeLookup(expMgr!!, gridLayoutManager, websiteAdapter!!)
        view!!.findViewById<RecyclerView>(R.id.recycleView).layoutManager = gridLayoutManager
        // The RecyclerView gets the manager's wrapped adapter, not websiteAdapter itself, and
        // attachRecyclerView then binds the manager to that same RecyclerView.
        view!!.findViewById<RecyclerView>(R.id.recycleView).adapter = expMgr!!.createWrappedAdapter(websiteAdapter!!)
        expMgr!!.attachRecyclerView(view!!.findViewById<RecyclerView>(R.id.recycleView))

        websiteAdapter!!.setMOnExpandRecycleItemClickListener(object : OnExpandRecycleItemClickListener {
            override fun onItemClick(v: View?, website: RemoteWebsite) {
                // The URL is asserted non-null and handed on; the presenter forwards it to the
                // root presenter's loadUrl.
                presenter?.loadUrl(website.url!!)
            }
        })

        emptyView.findViewById<MaterialButton>(R.id.retry_btn).run {
            setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Retry re-enters the same path as the first load, so the presenter calls
                    // showLoading again before fetching.
                    presenter?.start()
                }
            })

        }

    }

    override fun showHotWebsite(lists: List<RemoteWebsiteGroup>) {
        // Content is shown even for an empty list, in which case the adapter keeps the groups it
        // already had.
        showContentView()
        if (lists.isEmpty()) {
            return
        }
        // The groups are replaced in place, then expandAll opens every group so all sites show
        // without the user expanding anything.
        websiteAdapter!!.websites.clear()
        websiteAdapter!!.websites.addAll(lists)
        websiteAdapter!!.notifyDataSetChanged()
        expMgr!!.expandAll()
    }

    override fun showError() {
         // Errors reuse the empty view, whose retry button calls presenter.start again.
         showEmptyView("")
    }

    override fun showLoading() {
        showLoadingView()
    }
}
