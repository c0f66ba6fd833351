/*
 * Renders the search screen's two tag clouds: hot words from the presenter and the locally stored
 * search history. The fragment only draws and forwards input. The presenter sends lists back
 * through showSearchHit and showSerachRecord, and each of those stops the pull-to-refresh spinner,
 * switches an empty-state label and rebuilds a tag adapter. Tag taps send only a position, which
 * the presenter looks up in the list it last delivered, so both sides depend on the same order.
 * The presenter must be assigned before onViewCreated, or start is skipped and nothing loads.
 */
package zmob.com.magnetman.ui.search.record

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import zmob.com.magnetman.R
import zmob.com.magnetman.application.MyApp
import zmob.com.magnetman.data.local.searchRecord.SearchRecord
import zmob.com.magnetman.data.remote.search.HitWord
import zmob.com.magnetman.ui.search.input.SearchDialogFragment

class SearchRecordFragment : Fragment(), SearchRecordContract.View {

    override var presenter: SearchRecordContract.Presenter? = null

    /**
     * Background colors for hot-word tags, cycled by position; history tags always take the first
     * entry, mako.
     */
    private var colors = listOf(R.color.mako, R.color.trinidad, R.color.boston_blue, R.color.tan_hide, R.color.cello)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_record, container, false)
    }

    /**
     * Listeners are wired first, then the presenter loads both lists while the history label reads
     * "loading" until showSerachRecord overwrites it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        presenter?.let {
            it.start()
            // Uses this.view because inside let, "it" is the presenter rather than the root view.
            this.view!!.findViewById<TextView>(R.id.search_title_history_error).text =
                MyApp.instance.applicationContext.resources.getText(R.string.loading)
        }
    }

    private fun setupUI() {
        (view!!.findViewById(R.id.mSearch) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The keyword typed in the dialog goes to presenter.goSearch, which hands it on to
                // goSearchLisenter.
                val dialogFragment = SearchDialogFragment(requireContext())
                dialogFragment.goSearchByKeyWord = {
                    presenter?.goSearch(it)
                }
                // Shown through the activity's platform fragmentManager, not a support or child
                // fragment manager.
                dialogFragment.show(requireActivity().fragmentManager, "")
            }

        })

        (view!!.findViewById(R.id.back_btn) as ImageButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireActivity().finish()
            }
        })

        (view!!.findViewById(R.id.clean_search_record) as TextView).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                presenter?.clearHistory()
            }
        })

        (view!!.findViewById(R.id.tag_content) as TagFlowLayout).setOnTagClickListener(object :
            TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // The position indexes the presenter's searchHit, the same list this cloud's
                // adapter was built from.
                presenter?.goSelectHit(position)
                return false
            }
        })

        (view!!.findViewById(R.id.history_content) as TagFlowLayout).setOnTagClickListener(object :
            TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // The position indexes the presenter's searchRecord, matching the order the
                // history adapter was given.
                presenter?.goSelectHistory(position)
                return false
            }
        })

        (view!!.findViewById<SmartRefreshLayout>(R.id.hit_refreshLayout)).setOnRefreshListener {
            presenter?.start()
        }
    }


    override fun onDestroy() {
        // onDetach runs after onDestroy, so this cleanup runs twice; disposing an already disposed
        // CompositeDisposable has no further effect.
        presenter?.onDestory()
        super.onDestroy()
    }


    override fun onDetach() {
        presenter?.onDestory()
        super.onDetach()
    }

    /**
     * A null or empty list hides the cloud and the clear button and shows the "no history" label
     * instead; otherwise the label is hidden and a new adapter replaces the old one.
     */
    override fun showSerachRecord(lists: List<SearchRecord>?) {
        // finishRefresh(1000) lets the spinner end after a 1000 ms delay rather than at once.
        view!!.findViewById<SmartRefreshLayout>(R.id.hit_refreshLayout).finishRefresh(1000)
        if (lists.isNullOrEmpty()) {
            view!!.findViewById<TagFlowLayout>(R.id.history_content).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.search_title_history_error).text =
                MyApp.instance.applicationContext.resources.getText(R.string.search_title_no_history)
            view!!.findViewById<TextView>(R.id.search_title_history_error).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.clean_search_record).visibility = View.GONE
            return
        } else {
            view!!.findViewById<TextView>(R.id.clean_search_record).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.search_title_history_error).visibility = View.GONE
            view!!.findViewById<TagFlowLayout>(R.id.history_content).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.search_title_history_error).visibility = View.GONE
        }

        //history
        view!!.findViewById<TagFlowLayout>(R.id.history_content).adapter =
            object : TagAdapter<SearchRecord>(lists) {
                override fun getView(parent: FlowLayout?, position: Int, s: SearchRecord): View {

                    // Each tag is inflated from view_category_text and filled with the record's
                    // keyword.
                    val view = LayoutInflater.from(activity)
                        .inflate(R.layout.view_category_text, parent, false)
                    view.findViewById<TextView>(R.id.tag_text).setBackgroundColor(
                        requireContext().resources.getColor(
                            colors[0]
                        )
                    )
                    view.findViewById<TextView>(R.id.tag_text).text = s.keyword

                    return view
                }
            }
    }

    /**
     * A null result, which the presenter also sends on a request error, shows the "no hit word"
     * label and leaves the previous adapter in place but hidden.
     */
    override fun showSearchHit(lists: List<HitWord>?) {
        view!!.findViewById<SmartRefreshLayout>(R.id.hit_refreshLayout).finishRefresh(1000)
        if (lists.isNullOrEmpty()) {
            view!!.findViewById<TagFlowLayout>(R.id.tag_content).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.search_title_hit_error).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.search_title_hit_error).text =
                requireContext().resources.getString(R.string.search_title_no_hit_word)

            return
        } else {
            view!!.findViewById<TagFlowLayout>(R.id.tag_content).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.search_title_hit_error).visibility = View.GONE
        }

        //hit
        view!!.findViewById<TagFlowLayout>(R.id.tag_content).adapter =
            object : TagAdapter<HitWord>(lists) {
                override fun getView(parent: FlowLayout?, position: Int, s: HitWord): View {

                    val view = LayoutInflater.from(activity)
                        .inflate(R.layout.view_category_text, parent, false)
                    view.findViewById<TextView>(R.id.tag_text).setBackgroundColor(
                        requireContext().resources.getColor(
                            colors[position % colors.size]
                        )
                    )

                    view.findViewById<TextView>(R.id.tag_text).text = s.name

                    return view
                }
            }
    }

    /**
     * When the fragment becomes visible again, only the history is reloaded, so records added
     * meanwhile appear; hot words refresh only through start or a pull.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            presenter?.getSearchHistory()
        }
    }


}
