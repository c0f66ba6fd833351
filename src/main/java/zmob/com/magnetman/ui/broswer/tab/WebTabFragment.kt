/*
 * Shows the open browser tabs as a two-column grid and turns button and item taps into presenter
 * calls. The presenter is assigned from outside through the presenter property. onViewCreated
 * builds the adapter and listeners, so showWebTablist may run only after that point. Each toolbar
 * button empties the grid before handing control to the presenter. Closing a tab removes it from
 * the adapter first and then sends the presenter the same position, so the adapter order must
 * match the presenter's page order.
 */
package zmob.com.magnetman.ui.broswer.tab

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.WebViewTabAdapter
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.adapter.item.WebViewItem

class WebTabFragment : Fragment(), WebTabContract.View {
    private var websiteTabAdapter: WebViewTabAdapter? = null
    override var presenter: WebTabContract.Presenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web_swither, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
    }

    /**
     * Wires up the toolbar buttons and the tab grid.
     */
    private fun setupUI() {
        // Each of the three toolbar buttons does nothing while no presenter is attached; otherwise
        // the grid is emptied before the action is passed on.
        view!!.findViewById<ImageButton>(R.id.tab_cancel_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (presenter != null) {
                    websiteTabAdapter!!.websites.clear()
                    websiteTabAdapter!!.notifyDataSetChanged()
                    presenter!!.backToWebPage()
                }
            }
        })
        view!!.findViewById<ImageButton>(R.id.tab_add_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (presenter != null) {
                    websiteTabAdapter!!.websites.clear()
                    websiteTabAdapter!!.notifyDataSetChanged()
                    presenter!!.addWebPage()
                }
            }
        })

        view!!.findViewById<ImageButton>(R.id.tab_removeall_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (presenter != null) {
                    websiteTabAdapter!!.websites.clear()
                    websiteTabAdapter!!.notifyDataSetChanged()
                    presenter!!.removeAllPage()
                }
            }
        })
        // Created here because it needs the attached context from requireContext(); every later !!
        // on the adapter assumes setupUI has already run.
        websiteTabAdapter = WebViewTabAdapter(requireContext())


        view!!.findViewById<RecyclerView>(R.id.webTabrecycleView).layoutManager = GridLayoutManager(requireContext(), 2)
        // to keep from refreshing and being flash when refreshing the item
        (view!!.findViewById<RecyclerView>(R.id.webTabrecycleView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // To solve messy layout
        websiteTabAdapter!!.setHasStableIds(true)


        view!!.findViewById<RecyclerView>(R.id.webTabrecycleView).adapter = websiteTabAdapter

        websiteTabAdapter!!.setOnCloseClickListener(object :OnRecycleItemClickListener{
            override fun onItemClick(view: View?, postion: Int) {
                // The local list is trimmed before the presenter is told, even when there is no
                // presenter. For example, closing position 1 of three tabs leaves two items, and
                // removePage(1) is then sent.
                websiteTabAdapter!!.websites.removeAt(postion)
                websiteTabAdapter!!.notifyDataSetChanged()

                presenter?.removePage(postion)
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })
        // Tapping a tab passes its grid position straight through; position 0 is the first item of
        // the list last given to showWebTablist.
        websiteTabAdapter!!.setOnItemClickListener(object :OnRecycleItemClickListener{
            override fun onItemClick(view: View?, postion: Int) {
                presenter?.switchWebPage(postion)
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })
    }

    /**
     * Replaces the contents rather than appending to them; a null list leaves an empty grid.
     */
    override fun showWebTablist(list: List<WebViewItem>?) {
        websiteTabAdapter!!.websites.clear()
        list?.let { websiteTabAdapter!!.websites.addAll(it) }
        websiteTabAdapter!!.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        val TAG = WebTabFragment::class.java.toString()
    }
}
