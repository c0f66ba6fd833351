/*
 * Shows browsing history in a recycler list and switches between the content, empty and loading
 * panes held by StatusFragment. onCreateView inflates those panes into the base-class fields.
 * onViewCreated then sets up the empty pane and the adapter and starts the presenter, which the
 * presenter's constructor must already have set. Tapping an item sends its URL to the presenter.
 * The list is either replaced in full or loses one entry at a time, and an empty result always
 * falls back to the empty pane.
 */
package zmob.com.magnetman.ui.broswer.home.history

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.taldeza.statusfragment.StatusFragment

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.WebHistoryAdapter
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.data.local.webHistory.WebHistory

class WebHistoryFragment : StatusFragment(), WebHistoryContract.View {
    override var presenter: WebHistoryContract.Presenter? = null
    private var mHistoryAdapter: WebHistoryAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_base_status, container, false)
        containerView = rootView.findViewById<View>(R.id.containerView) as FrameLayout
        contentView = inflater.inflate(R.layout.layout_fragment_recycle, container, false)
        emptyView = inflater.inflate(R.layout.layout_empty, container, false)
        loadingView = inflater.inflate(R.layout.layout_loading, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        if (presenter != null)
            presenter!!.start()
    }

    private fun setupUI() {
        // The empty layout was inflated detached, so it is shown first, which lets its image and
        // subtitle be found through the fragment's view; the content pane is then shown in its
        // place.
        showEmptyView("")
        view!!.findViewById<ImageView>(R.id.emptyImageView).setImageResource(R.drawable.ic_empty_web)
        val emptyTitle = view!!.findViewById<TextView>(R.id.emptySubTitleView)
        emptyTitle.text = getString(R.string.broswer_empty_listview)
        showContentView()
        mHistoryAdapter = WebHistoryAdapter(context!!)
        view!!.findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(requireContext())
        view!!.findViewById<RecyclerView>(R.id.recycleView).adapter = mHistoryAdapter
        mHistoryAdapter!!.setmOnRecycleItemClickListener(object : OnRecycleItemClickListener {
            override fun onItemClick(view: View?, postion: Int) {
                // The position indexes the adapter's websites list directly.
                val data = mHistoryAdapter!!.websites[postion]
                if (presenter != null)
                    presenter!!.loadUrl(data.website_url)
            }

            // Returning true marks the long press as handled, so nothing else happens.
            override fun onItemLongClick(view: View, position: Int): Boolean {
                return true
            }
        })
    }

    override fun showAllHistory(list: List<WebHistory>?) {
        // Clearing first means a null or empty list leaves no stale rows behind the empty pane.
        mHistoryAdapter!!.websites.clear()
        if (list == null || list.isEmpty()) {
            showError()
        } else {
            showContentView()
            mHistoryAdapter!!.websites.addAll(list)
        }
        mHistoryAdapter!!.notifyDataSetChanged()
    }

    override fun delHistoryItem(website: WebHistory) {
        // The index is read before removal because notifyItemRemoved needs the entry's old
        // position.
        val position = mHistoryAdapter!!.websites.indexOf(website)
        mHistoryAdapter!!.websites.remove(website)
        mHistoryAdapter!!.notifyItemRemoved(position)
        // Removing the last entry switches back to the empty pane.
        if (mHistoryAdapter!!.websites.isEmpty())
            showError()
    }

    override fun showLoading() {
        showLoadingView()
    }

    override fun showError() {
     showEmptyView("")
    }

    override fun onResume() {
        super.onResume()
        // The same page name is used in onPause, so the start and end events pair up.
        MobclickAgent.onPageStart("WebHistoryFragment");
    }
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("WebHistoryFragment");
    }
}
