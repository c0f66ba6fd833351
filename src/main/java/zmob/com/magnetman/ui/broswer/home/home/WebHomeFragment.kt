/*
 * Shows a three-page pager (hot sites, favorites, history) under a SlidingTabLayout tab strip,
 * plus a title button that opens an AddressDialog. setupUI builds each page with its own
 * presenter, and each of those presenters gets mainWebPresenter from this fragment's presenter, so
 * presenter must be set before the view is created. The pager and tabs follow each other: a swipe
 * moves the tab, and a tab tap moves the page and reloads the favorites or history list. A URL
 * submitted in the dialog goes to the presenter's loadUrl.
 */
package zmob.com.magnetman.ui.broswer.home.home

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener

import zmob.com.magnetman.R
import zmob.com.magnetman.other.view.dia.AddressDialog
import zmob.com.magnetman.other.view.dia.AddressDialogCallBack
import zmob.com.magnetman.ui.broswer.home.favorite.FavoriteFrgament
import zmob.com.magnetman.ui.broswer.home.favorite.FavoritePresenter
import zmob.com.magnetman.ui.broswer.home.history.WebHistoryFragment
import zmob.com.magnetman.ui.broswer.home.history.WebHistoryPresenter
import zmob.com.magnetman.ui.broswer.home.hotWebsite.WebHotFragment
import zmob.com.magnetman.ui.broswer.home.hotWebsite.WebHotPresenter

class WebHomeFragment : Fragment(), WebHomeContract.View {


    /**
     * Set from outside: WebHomePresenter's init assigns itself here.
     */
    override var presenter: WebHomeContract.Presenter? = null
    /**
     * The adapter reads pages from this list by position. The order hot, favorites, history must
     * match tabNames and the positions 1 and 2 handled in onTabSelect.
     */
    private lateinit var fragments: ArrayList<Fragment>
    private var hotFragment: WebHotFragment? = null
    private var favFragment: FavoriteFrgament? = null
    private var historyFragment: WebHistoryFragment? = null

    private var webHotPresenter: WebHotPresenter? = null
    private var historyPresenter: WebHistoryPresenter? = null
    private var favPresenter: FavoritePresenter? = null

    private var mMaxScrollSize: Int = 0
    private var mIsImageHidden: Boolean = false

    private val PERCENTAGE_TO_SHOW_IMAGE = 40

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_web_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupUI runs here and not earlier because every step looks up child views through
        // view!!.
        setupUI()
    }

    private fun setupUI() {
        // The list belongs to the fragment instance, not the view, so it is created only once and
        // kept when the view is rebuilt.
        if (!::fragments.isInitialized) fragments = ArrayList()
        // Pages are built once, and only if presenter is already assigned. If it is null here, the
        // list stays empty and the pager has no pages. A rebuilt view gets the built pages back
        // from the child manager.
        if (fragments.isEmpty()) presenter?.run{
            hotFragment = WebHotFragment()
            webHotPresenter = WebHotPresenter(requireContext(), this.mainWebPresenter, hotFragment!!)

            favFragment = FavoriteFrgament()
            favPresenter = FavoritePresenter(requireContext(), this.mainWebPresenter, favFragment!!)

            historyFragment = WebHistoryFragment()
            historyPresenter = WebHistoryPresenter(requireContext(), this.mainWebPresenter, historyFragment!!)

            fragments.add(hotFragment!!)
            fragments.add(favFragment!!)
            fragments.add(historyFragment!!)
        }

        // childFragmentManager nests the pages under this fragment. FragmentPagerAdapter calls
        // getItem only for positions whose fragment it cannot find in that manager.
        val adapter = OZViewPagerAdapter(requireContext(), childFragmentManager)
        view!!.findViewById<ViewPager>(R.id.viewPager).adapter = adapter

        view!!.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                view!!.findViewById<SlidingTabLayout>(R.id.home_tab).currentTab = position
            }
        })

        // The titles pair with the pages by index, giving three titles for three pages.
        val tabNames = ArrayList<String>()
        tabNames.add(resources.getString(R.string.broswer_tab_broswer_hot))
        tabNames.add(resources.getString(R.string.broswer_tab_broswer_fav))
        tabNames.add(resources.getString(R.string.broswer_tab_broswer_record))
        view!!.findViewById<SlidingTabLayout>(R.id.home_tab).setViewPager(view!!.findViewById<ViewPager>(R.id.viewPager), tabNames.toTypedArray())

        view!!.findViewById<SlidingTabLayout>(R.id.home_tab).setOnTabSelectListener(object : OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = position
                // Position 0 (hot) does no reload. Favorites and history ask their presenter to
                // reload on every tap of their tab.
                when(position){
                    1->{
                        // 收藏页面
                        favPresenter!!.getAllFavoriteWebSite()
                    }

                    2->{
                        // 记录页面
                        historyPresenter!!.getAllHistoryWebSite()
                    }
                }
            }

            // Tapping the tab that is already selected does nothing.
            override fun onTabReselect(position: Int) {
            }
        })

        view!!.findViewById<Button>(R.id.home_titleView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Each click creates a new dialog. It is shown on the activity's fragment manager,
                // not this fragment's child manager.
                val dialog = AddressDialog()
                dialog.setOnDialoadCallback(object : AddressDialogCallBack {
                    override fun onDialogDimiss() {
                    }

                    override fun onUrlsumit(url: String) {
                        // If presenter is null, the submitted URL is dropped.
                        presenter?.run{ loadUrl(url) }
                    }
                })
                dialog.show(requireActivity().supportFragmentManager)

            }
        })
    }


    /**
     * An inner class so that getItem and getCount read the outer fragment's live fragments list;
     * the count is 0 when no pages were built.
     */
    inner class OZViewPagerAdapter(val context: Context,
                                   fragmentManager: FragmentManager )
        : FragmentPagerAdapter(fragmentManager) {


        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }
}
