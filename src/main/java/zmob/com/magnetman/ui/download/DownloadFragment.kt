/*
 * Hosts two child fragments in a ViewPager tied to a TabLayout; the setters must supply both
 * before the pager asks for pages. switchTab and showDownloadingMoreMenu only store state, and the
 * view applies it: the index is applied in onViewCreated or straight to the pager, and the flag is
 * read each time the more menu opens. Menu actions go to the downloading fragment or start the
 * record and settings activities.
 */
package zmob.com.magnetman.ui.download

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu

import zmob.com.magnetman.R
import zmob.com.magnetman.ui.download.downloadPresenter.MainDownloadContract
import zmob.com.magnetman.ui.download.record.DownloadDoneFragment
import zmob.com.magnetman.ui.record.RecordActivity
import zmob.com.magnetman.ui.setting.SettingActivity

/**
 * The download tab: sub-tab 0 lists the tasks still downloading, sub-tab 1 the finished ones. Its
 * "more" menu holds the pause/start/delete-all actions of the downloading list (while that list
 * has tasks and is showing) and the way to the play records and the settings.
 */
class DownloadFragment : Fragment(), DownloadContract.View, MainDownloadContract.View {

    override var downloadPresenter: MainDownloadContract.Presenter? = null

    /**
     * Both fragments must be set before the pager needs them; getItem throws if either is still
     * null.
     */
    private var downloadingFragment: DownloadingFragment? = null
    private var downloadDoneFragment: DownloadDoneFragment? = null

    /**
     * The sub-tab to show once the view exists; switchTab may be called before that.
     */
    private var gotoIndex = 0

    /**
     * Read afresh each time the more menu opens, so a change takes effect on the next open.
     */
    private var showDownloadingMore = false

    fun setDownloadingFragment(fragment: DownloadingFragment?) {
        downloadingFragment = fragment
        // Gives the downloading list a reference back to this fragment as its main view.
        fragment?.mainDownloadView = this
    }

    fun setDownlaodDoneFragment(fragment: DownloadDoneFragment?) {
        downloadDoneFragment = fragment
    }

    /**
     * Only stores the index; unlike switchTab, it does not move a pager that already exists.
     */
    fun setGotoIndex(index: Int) {
        gotoIndex = index
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_download, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = view.findViewById<ViewPager>(R.id.download_viewPager)
        // childFragmentManager makes the pages children of this fragment.
        viewPager.adapter = DownloadPagerAdapter(childFragmentManager)
        view.findViewById<TabLayout>(R.id.download_tab).setupWithViewPager(viewPager)
        view.findViewById<ImageButton>(R.id.download_more_btn).setOnClickListener { showMoreMenu(it) }
        // Applies an index that was stored before the view existed.
        switchTab(gotoIndex)
    }

    override fun switchTab(index: Int) {
        gotoIndex = index
        // With no view (before onCreateView), only gotoIndex is kept, and onViewCreated applies it
        // later.
        view?.findViewById<ViewPager>(R.id.download_viewPager)?.currentItem = index
    }

    override fun showDownloadingMoreMenu(show: Boolean) {
        showDownloadingMore = show
    }

    private fun showMoreMenu(anchor: View) {
        // A new popup is built on every click, so items removed last time come back.
        val popupMenu = PopupMenu(requireContext(), anchor)
        popupMenu.menuInflater.inflate(R.menu.download_more, popupMenu.menu)
        // The all-task actions act on the downloading list, so they show only on its tab and
        // while it has tasks.
        val onDownloadingTab = view!!.findViewById<ViewPager>(R.id.download_viewPager).currentItem == 0
        // For example, with the flag true but sub-tab 1 showing, all three all-task items are
        // removed; record and settings always stay.
        if (!showDownloadingMore || !onDownloadingTab) {
            popupMenu.menu.removeItem(R.id.download_pause_all)
            popupMenu.menu.removeItem(R.id.download_start_all)
            popupMenu.menu.removeItem(R.id.download_delete_all)
        }
        popupMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                // The safe call makes these items do nothing while no downloading fragment is set.
                R.id.download_pause_all -> downloadingFragment?.requestPauseAll()
                R.id.download_start_all -> downloadingFragment?.requestStartAll()
                R.id.download_delete_all -> downloadingFragment?.requestDeleteAll()
                R.id.download_record -> startActivity(Intent(requireContext(), RecordActivity::class.java))
                R.id.download_setting -> startActivity(Intent(requireContext(), SettingActivity::class.java))
            }
            // Returning true marks every click as handled.
            true
        }
        popupMenu.show()
    }

    inner class DownloadPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        override fun getItem(position: Int): Fragment {
            // FragmentPagerAdapter calls getItem only for a position whose fragment is not already
            // in the manager.
            return if (position == 0) downloadingFragment!! else downloadDoneFragment!!
        }

        override fun getCount(): Int {
            // Two pages, matching the two branches of getItem and getPageTitle.
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence {
            return getString(if (position == 0) R.string.download_tab_downloading else R.string.download_tab_done)
        }
    }
}
