/*
 * Shows paged search results in a pull-to-refresh list and switches among loading, content and
 * empty views inherited from StatusFragment. User actions such as search, refresh, retry,
 * load-more, item tap and back go to the presenter. The presenter answers through
 * showSearchResult, loadMoreSearchResult, showEmptyResult or finishSearchResult. Any action that
 * starts a fresh result set first clears the refresh layout's no-more-data flag. Otherwise a
 * previous last page would keep load-more off.
 */
package zmob.com.magnetman.ui.search.result

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.taldeza.statusfragment.StatusFragment

import it.gmariotti.recyclerview.adapter.AlphaAnimatorAdapter

import kotlinx.android.synthetic.main.fragment_search_result.*
import kotlinx.android.synthetic.main.fragment_search_result.view.*
import kotlinx.android.synthetic.main.fragment_search_result_content.view.*
import kotlinx.android.synthetic.main.layout_empty_retry.view.*

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.data.remote.search.ResourceReponse
import zmob.com.tacomovies.adapter.SearchResultAdapter

class SearchResultFragment : StatusFragment(), SearchResultContract.View {

    override var presenter: SearchResultContract.Presenter? = null

    private lateinit var mSearchResultAdapter: SearchResultAdapter

    override var keyword : String? = null

    /**
     * Fills the base class's view fields. Content, empty and loading layouts are inflated
     * unattached, and only the root is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_search_result, container, false)
        containerView = rootView.findViewById<View>(R.id.containerView) as FrameLayout
        contentView = inflater.inflate(R.layout.fragment_search_result_content, container, false)
        emptyView = inflater.inflate(R.layout.layout_empty_retry, container, false)
        loadingView = inflater.inflate(R.layout.layout_loading, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
    }

    /**
     * onDestroy and onDetach both call the presenter's teardown, so it can run twice in one
     * teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestory()
    }

    override fun onDetach() {
        super.onDetach()
        presenter?.onDestory()
    }

    /**
     * When the fragment is shown again with a stored keyword, it reruns the search. It also
     * formats the keyword into the back button's title.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            keyword?.run {
                goSearch(this)
                back_btn.text = requireContext().resources.getString(R.string.search_result_title, this)
            }
        }
    }

    private fun setupUI(){
        emptyView.emptyImageView.setImageResource(R.drawable.ic_empty_web)
        emptyView.emptySubTitleView.text = getString(R.string.search_error_empty_record)
        // Retry shows the loading view, re-enables load-more and asks for a refresh. It does
        // nothing without a presenter.
        emptyView.retry_btn.setOnClickListener {
            this.presenter?.run {
                showLoadingView()
                contentView.result_refreshLayout.resetNoMoreData()
                requestrefresh()
            }
        }
        rootView.back_btn.setOnClickListener {
            this.presenter?.run {
                goBack()
            }
        }

        mSearchResultAdapter = SearchResultAdapter(requireContext())
        contentView.result_list.layoutManager = LinearLayoutManager(requireContext())
        contentView.result_list.adapter = AlphaAnimatorAdapter(mSearchResultAdapter, contentView.result_list)
        // A long press is consumed and does nothing. A tap sends the tapped result's url to the
        // presenter, and the url is required to be non-null.
        mSearchResultAdapter.setOnItemClickListener(object : OnRecycleItemClickListener {
            override fun onItemLongClick(view: View, position: Int): Boolean {
                return true;
            }

            override fun onItemClick(view: View?, postion: Int) {
                val reponse = mSearchResultAdapter.list[postion]
                this@SearchResultFragment.presenter?.addDownloadUrl(reponse.url!!)
            }
        })
        // Pull-to-refresh re-enables load-more before refreshing, because a list that earlier
        // reached its last page would stay marked as finished.
        contentView.result_refreshLayout.setOnRefreshListener {
            contentView.result_refreshLayout.resetNoMoreData()
            this.presenter!!.requestrefresh()
        }
        contentView.result_refreshLayout.setOnLoadMoreListener {
            this.presenter!!.requestMoreSearchResult()
        }
        // Load-more stays off while the list is shorter than the screen.
        contentView.result_refreshLayout.setEnableLoadMoreWhenContentNotFull(false)

    }

    /**
     * Replaces the whole list with the first page and highlights the keyword property. Both lists
     * and keyword must be non-null.
     */
    override fun showSearchResult(lists: List<ResourceReponse>?) {
        contentView.result_refreshLayout.finishRefresh()
        mSearchResultAdapter.list.clear()
        mSearchResultAdapter.list.addAll(lists!!)
        mSearchResultAdapter.setHightLightString(keyword!!)
        mSearchResultAdapter.notifyDataSetChanged()


        showContentView()
    }

    /**
     * Appends the next page to the existing items and redraws the whole adapter.
     */
    override fun loadMoreSearchResult(lists: List<ResourceReponse>?) {
        contentView.result_refreshLayout.finishLoadMore()
        mSearchResultAdapter.list.addAll(lists!!)
        mSearchResultAdapter.setHightLightString( keyword!!)
        mSearchResultAdapter.notifyDataSetChanged()
    }

    override fun showEmptyResult(msg : Int) {
        contentView.result_refreshLayout.finishRefresh()
        showEmptyView(requireContext().resources.getString(msg))
    }

    /**
     * Stays in effect until goSearch, a pull-to-refresh or retry calls resetNoMoreData.
     */
    override fun finishSearchResult() {
        contentView.result_refreshLayout.setNoMoreData(true)
    }

    /**
     * A null or empty keyword is ignored. The parameter shadows the keyword property, and the
     * property is not assigned here. The list is cleared and the request is sent only when a
     * presenter is attached.
     */
    override fun goSearch(keyword: String?) {
        if (keyword == null || keyword.isEmpty()) return
        contentView.result_refreshLayout.resetNoMoreData()
        this@SearchResultFragment.presenter?.run {
            showLoadingView()
            mSearchResultAdapter.list.clear()
            mSearchResultAdapter.notifyDataSetChanged()
            requestSearchResultByWord(keyword)
        }
    }

}
