/*
 * Runs the home screen: a grid of hit movies and banner items that the presenter loads, where
 * tapping any entry sends its download URL to the download presenter by link type. Top buttons
 * open an add-link dialog, a torrent file picker and search. onLoadHitMovies and
 * onLoadHitMoviesError switch between the content and empty views set up in onCreateView.
 * setShowingMore toggles a show-all mode that swaps the 4-column grid for 3 columns and hides the
 * top menu. A picked torrent is handed on 500 ms later through handler, and onPause, onDestroy and
 * onDetach cancel it.
 */
package zmob.com.magnetman.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.karlgao.materialroundbutton.MaterialButton
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent
import com.taldeza.statusfragment.StatusFragment

import jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter
import jp.wasabeef.recyclerview.animators.SlideInDownAnimator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.HomePageAdapter
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.adapter.callback.OnSingleClickListener
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType
import zmob.com.magnetman.data.remote.movies.RemoteMovies
import zmob.com.magnetman.other.Utils.ImageUtils
import zmob.com.magnetman.other.Utils.RegexUtils
import zmob.com.magnetman.other.Utils.VibratorUtils
import zmob.com.magnetman.other.view.dialog.InputDialog.AddLinkDialog
import zmob.com.magnetman.other.view.dialog.InputDialog.AddLinkDialogCallBack
import zmob.com.magnetman.ui.download.downloadPresenter.MainDownloadContract
import zmob.com.magnetman.ui.main.MainActivity
import zmob.com.magnetman.ui.picker.DirSelectActivity
import zmob.com.magnetman.ui.search.main.SearchActivity

/**
 * Acts as the view for both the home presenter and the download presenter. Neither presenter is
 * assigned in this class and each call goes through ?., so until they are set, loading does not
 * start and clicks do nothing.
 */
class HomeFragment : StatusFragment(), HomeContract.View, MainDownloadContract.View {

    /**
     * Receives every download action from item, banner and add-link input; while null those
     * actions are dropped.
     */
    override var downloadPresenter: MainDownloadContract.Presenter? = null

    /**
     * Replaced by a new instance on each setShowingMore call, because the span count changes
     * between modes.
     */
    private var mLayoutmanager: GridLayoutManager? = null

    /**
     * Created in setupUI; the many !! uses require onViewCreated to have run first.
     */
    private var mMoviesAdapter: HomePageAdapter? = null

    override var presenter: HomeContract.Presenter? = null

    /**
     * Used only to delay the torrent-info call after the picker returns, so that pending post can
     * be removed on pause, destroy and detach.
     */
    private var handler = Handler()
    /**
     * Stays null until a torrent result arrives; it holds the last posted runnable so it can be
     * removed.
     */
    private var callDownloadDialog: Runnable? = null
    /**
     * Shared by the search, fold and add buttons; ClickListener tells them apart by view id.
     */
    protected val onClickListener: View.OnClickListener

    init {
        onClickListener = ClickListener()
    }


    /**
     * Inflates the base layout plus three separate state views and stores them in StatusFragment's
     * fields; only rootView is returned, and contentView, emptyView and loadingView are not
     * attached here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_home_base, container, false)
        containerView = rootView.findViewById<View>(R.id.containerView) as FrameLayout
        contentView = inflater.inflate(R.layout.fragment_home, container, false)
        emptyView = inflater.inflate(R.layout.layout_empty_retry, container, false)
        loadingView = inflater.inflate(R.layout.layout_loading, container, false)
        return rootView
    }

    /**
     * setupUI runs before start so the adapter and listeners exist when the presenter delivers
     * results; the loading view is shown first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        presenter?.run {
            showLoadingView()
            start()
        }
    }

    private fun setupUI() {
        emptyView.findViewById<ImageView>(R.id.emptyImageView).setImageResource(R.drawable.ic_empty_play)
        emptyView.findViewById<TextView>(R.id.emptySubTitleView).text = getString(R.string.home_empty_hit_movies)

        val context = requireContext()

        mMoviesAdapter = HomePageAdapter(context)
        // Four columns; in getSpanSize every view type except MOVIES_VIEW_TYPE spans all 4, so
        // movie cells sit 4 per row while banner, detail, ad and section rows, and any unknown
        // type, take the full width.
        mLayoutmanager = GridLayoutManager(context, 4)
        mLayoutmanager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(postion: Int): Int {
                val viewType = mMoviesAdapter!!.getItemViewType(postion)

                if (viewType == HomePageAdapter.BANNER_VIEW_TYPE)
                    return 4
                else if (viewType == HomePageAdapter.MOVIES_VIEW_TYPE)
                    return 1
                else if (viewType == HomePageAdapter.MOVIES_DETAIL_TYPE)
                    return 4
                else if (viewType == HomePageAdapter.AD_VIEW_TYPE)
                    return 4
                else if (viewType == HomePageAdapter.SECTION_VIEW_TYPE)
                    return 4

                return 4
            }
        }

        contentView.findViewById<RecyclerView>(R.id.homeViewPager)
                .apply {
                    setLayoutManager(mLayoutmanager)
                    // Wraps the real adapter so items slide in from the bottom over 500 ms with a
                    // slight overshoot; setFirstOnly(false) replays the animation each time an
                    // item is bound, not just on first appearance.
                    val adapter = SlideInBottomAnimationAdapter(
                            mMoviesAdapter!!)
                    adapter.setDuration(500)
                    adapter.setInterpolator(OvershootInterpolator(0.6f))
                    adapter.setFirstOnly(false)
                    (contentView.findViewById<RecyclerView>(R.id.homeViewPager).getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(false)
                    adapter.setHasStableIds(true)
                    contentView.findViewById<RecyclerView>(R.id.homeViewPager).setAdapter(adapter)
                    contentView.findViewById<RecyclerView>(R.id.homeViewPager).itemAnimator = SlideInDownAnimator().apply { setSupportsChangeAnimations(false) }
                }

        /**
         * Movies click event
         */
        mMoviesAdapter!!.setOnItemClickListener(object : OnRecycleItemClickListener {
            // The position is used directly as an index into movielists, and the movie's
            // download_url must be non-null or the !! throws.
            override fun onItemClick(view: View?, postion: Int) {
                VibratorUtils.makeShortVibrator(requireContext())
                val movie = mMoviesAdapter!!.movielists[postion]
                val downloadUrl = movie.download_url!!

                // Magnet links go to getMagnetInfo, thunder, HTTP, FTP and ed2k links go straight
                // to addDownloadUrl, torrent URLs go to getHttpTorrent, and any other type is
                // ignored.
                when (RegexUtils.downloadUrlType(downloadUrl)) {

                    TaskType.MAGANT ->
                        downloadPresenter?.getMagnetInfo(downloadUrl)
                    TaskType.THUNDER,
                    TaskType.HTTP,
                    TaskType.FTP,
                    TaskType.ED2K -> {
                        downloadPresenter?.addDownloadUrl(downloadUrl)
                    }
                    TaskType.TORRENT -> downloadPresenter?.getHttpTorrent(downloadUrl)
                    else -> {}
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

        })

        /**
         * Banner click event
         */
        mMoviesAdapter!!.setOnBannerItemClickListener(object : OnRecycleItemClickListener {
            // Same routing as a movie tap, but the index reads bannerMovielists, which must be
            // non-null here.
            override fun onItemClick(view: View?, postion: Int) {
                VibratorUtils.makeShortVibrator(requireContext())
                val downloadUrl = mMoviesAdapter!!.bannerMovielists!![postion].download_url!!
                when (RegexUtils.downloadUrlType(downloadUrl)) {

                    TaskType.MAGANT ->
                        downloadPresenter?.getMagnetInfo(downloadUrl)

                    TaskType.THUNDER,
                    TaskType.HTTP,
                    TaskType.FTP,
                    TaskType.ED2K -> downloadPresenter?.addDownloadUrl(downloadUrl)

                    TaskType.TORRENT -> downloadPresenter?.getHttpTorrent(downloadUrl)
                    else -> {}
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

        })

        /**
         * Show All Movies
         */
        mMoviesAdapter!!.setOnSingleClickListener(object : OnSingleClickListener {
            // setShowingMore writes the value it receives back into isShowingAll, so switching
            // modes depends on the adapter having updated isShowingAll before it calls onClick.
            override fun onClick() {
                setShowingMore(mMoviesAdapter!!.isShowingAll)

            }
        })

        // Always returns to the normal 4-column view with the top menu; onBackPressed also
        // triggers this click.
        rootView.findViewById<ImageButton>(R.id.back_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setShowingMore(false)
            }
        })

        rootView.findViewById<TextView>(R.id.big_search_btn).setOnClickListener(onClickListener)
        rootView.findViewById<TextView>(R.id.big_fold_btn).setOnClickListener(onClickListener)
        rootView.findViewById<TextView>(R.id.big_add_btn).setOnClickListener(onClickListener)

        /***
         * RefreshLayout
         */
        contentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .setOnRefreshListener(object : OnRefreshListener {
                    // Forces a reload; the spinner is closed by onLoadHitMovies or
                    // onLoadHitMoviesError, not here.
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        presenter?.forceLoadHitMovies()
                    }
                })
        // Repeats the first-load sequence from onViewCreated: loading view, then start.
        emptyView.findViewById<MaterialButton>(R.id.retry_btn)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        presenter?.run {
                            showLoadingView()
                            start()
                        }
                    }
                })

        // 28 dp left and right padding for the normal view; showTopViewMenu sets the same values
        // again and hideTopViewMenu sets them to zero.
        contentView.findViewById<RecyclerView>(R.id.homeViewPager).setPadding(ImageUtils.convertDpToPixel(28F, context).toInt(), ImageUtils.convertDpToPixel(0F, context).toInt(), ImageUtils.convertDpToPixel(28F, context).toInt(), 0)
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause under the same page name, so each visible stretch is
        // reported as one page view.
        MobclickAgent.onPageStart("HomeFragment")
    }

    /**
     * destory is also called from onDetach, which runs after onDestroy, so the presenter sees it
     * twice.
     */
    override fun onDestroy() {
        presenter?.destory()
        handler.removeCallbacks(callDownloadDialog)
        EventBus.getDefault().unregister(this)
        super.onDestroy()

    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("HomeFragment")
        handler.removeCallbacks(callDownloadDialog)
    }

    override fun onDetach() {
        presenter?.destory()
        handler.removeCallbacks(callDownloadDialog)
        super.onDetach()
    }

    /**
     * Replaces the adapter's list contents in place rather than swapping the list object, then
     * redraws all rows; finishRefresh(1000) closes the pull-to-refresh header after a 1000 ms
     * delay.
     */
    override fun onLoadHitMovies(lists: List<RemoteMovies>) {
        showContentView()
        contentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(1000)
        mMoviesAdapter!!.movielists.apply {
            clear()
            addAll(lists)
        }

        mMoviesAdapter!!.notifyDataSetChanged()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Registration follows hide/show changes, so this subscriber gets events only after the
        // fragment has been shown again by a hide/show transaction; onDestroy unregisters it.
        if (hidden) EventBus.getDefault().unregister(this) else EventBus.getDefault().register(this)
    }

    /**
     * The previous list stays in the adapter; only the empty view with the message is shown, and
     * its retry button restarts loading.
     */
    override fun onLoadHitMoviesError(message: String) {
        contentView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(1000)
        showEmptyView(message)
    }

    override fun showLoadingView() {
        super.showLoadingView()
    }

    /**
     * Example: isAll = true gives 3 columns, where a movie cell spans 1 of 3 and every other type
     * spans all 3, plus zero side padding; false returns to 4 columns with 28 dp padding.
     * notifyDataSetChanged rebinds every row for the new mode.
     */
    override fun setShowingMore(isAll: Boolean) {
        mMoviesAdapter!!.isShowingAll = isAll
        if (isAll) {
            hideTopViewMenu()
            mLayoutmanager = GridLayoutManager(requireContext(), 3)
            mLayoutmanager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(postion: Int): Int {

                    val viewType = mMoviesAdapter!!.getItemViewType(postion)

                    if (viewType == HomePageAdapter.BANNER_VIEW_TYPE)
                        return 3
                    else if (viewType == HomePageAdapter.MOVIES_VIEW_TYPE)
                        return 1
                    else if (viewType == HomePageAdapter.MOVIES_DETAIL_TYPE)
                        return 3
                    else if (viewType == HomePageAdapter.AD_VIEW_TYPE)
                        return 3
                    else if (viewType == HomePageAdapter.SECTION_VIEW_TYPE)
                        return 3
                    return 3
                }
            }

            contentView.findViewById<RecyclerView>(R.id.homeViewPager)
                    .apply {
                        setLayoutManager(mLayoutmanager)
                    }
        } else {
            showTopViewMenu()
            mLayoutmanager = GridLayoutManager(requireContext(), 4)
            mLayoutmanager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(postion: Int): Int {

                    val viewType = mMoviesAdapter!!.getItemViewType(postion)

                    if (viewType == HomePageAdapter.BANNER_VIEW_TYPE)
                        return 4
                    else if (viewType == HomePageAdapter.MOVIES_VIEW_TYPE)
                        return 1
                    else if (viewType == HomePageAdapter.MOVIES_DETAIL_TYPE)
                        return 4
                    else if (viewType == HomePageAdapter.AD_VIEW_TYPE)
                        return 4
                    else if (viewType == HomePageAdapter.SECTION_VIEW_TYPE)
                        return 4
                    return 4
                }
            }
            contentView.findViewById<RecyclerView>(R.id.homeViewPager)
                    .apply {
                        setLayoutManager(mLayoutmanager)
                    }


        }

        mMoviesAdapter!!.notifyDataSetChanged()
    }

    /**
     * Shows the full menu bar mSearch_CV2 at once and hides the compact mSearch_CV, then plays
     * fade-in layout animations on the header, the container and the list, and restores the 28 dp
     * list padding.
     */
    private fun showTopViewMenu() {
        rootView.findViewById<LinearLayout>(R.id.mSearch_CV2).setVisibility(View.VISIBLE)
        rootView.findViewById<RelativeLayout>(R.id.mSearch_CV).setVisibility(View.GONE)
        val headerAnimation = AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_fade_top_in)
        rootView.findViewById<LinearLayout>(R.id.mSearch_CV2).setLayoutAnimation(headerAnimation)
        rootView.findViewById<LinearLayout>(R.id.mSearch_CV2).setLayoutAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {

            }

            override fun onAnimationRepeat(p0: Animation?) {

            }
        })
        rootView.findViewById<LinearLayout>(R.id.mSearch_CV2).startLayoutAnimation()
        val containerAnimation = AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_fade_bottom_in)
        containerView.layoutAnimation = containerAnimation
        containerView.startLayoutAnimation()
        contentView.findViewById<RecyclerView>(R.id.homeViewPager).startLayoutAnimation()

        val context = requireContext()
        contentView.findViewById<RecyclerView>(R.id.homeViewPager).setPadding(ImageUtils.convertDpToPixel(28F, context).toInt(), ImageUtils.convertDpToPixel(0F, context).toInt(), ImageUtils.convertDpToPixel(28F, context).toInt(), 0)

    }

    /**
     * mSearch_CV2 is hidden only in onAnimationEnd so its fade-out stays visible; mSearch_CV is
     * shown at once, and the list padding drops to zero for the wider 3-column grid.
     */
    private fun hideTopViewMenu() {
        val headerAnimation = AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_fade_top_out)
        rootView.findViewById<LinearLayout>(R.id.mSearch_CV2).setLayoutAnimation(headerAnimation)
        rootView.findViewById<LinearLayout>(R.id.mSearch_CV2).setLayoutAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                rootView.findViewById<LinearLayout>(R.id.mSearch_CV2).setVisibility(View.GONE)
            }

            override fun onAnimationRepeat(p0: Animation?) {

            }
        })
        rootView.findViewById<RelativeLayout>(R.id.mSearch_CV).setVisibility(View.VISIBLE)
        rootView.findViewById<LinearLayout>(R.id.mSearch_CV2).startLayoutAnimation()
        val containerAnimation = AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_fade_bottom_out)
        containerView.setLayoutAnimation(containerAnimation)
        containerView.startLayoutAnimation()
        contentView.findViewById<RecyclerView>(R.id.homeViewPager).startLayoutAnimation()

        val context = requireContext()
        contentView.findViewById<RecyclerView>(R.id.homeViewPager).setPadding(ImageUtils.convertDpToPixel(0F, context).toInt(), ImageUtils.convertDpToPixel(0F, context).toInt(), ImageUtils.convertDpToPixel(0F, context).toInt(), 0)
    }

    /**
     * In show-all mode it leaves that mode through the back button's click and returns false;
     * otherwise it returns true and leaves the decision to the caller.
     */
    override fun onBackPressed(): Boolean {
        if (mMoviesAdapter!!.isShowingAll) {
            rootView.findViewById<ImageButton>(R.id.back_btn).performClick()
            return false
        } else {
            return true
        }
    }

    /**
     * Acts only on the picker's request code with RESULT_OK. The result intent must carry a String
     * under "torrent", and getTorrentInfo is posted 500 ms later so that onPause, onDestroy and
     * onDetach can still cancel it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULTE_CODE_DOWNLOAD_TORRENT_ID && resultCode == Activity.RESULT_OK) {
            callDownloadDialog = object : Runnable {
                override fun run() {
                    (data!!.extras.get("torrent") as String)?.let {
                        downloadPresenter?.getTorrentInfo(it)
                    }
                }
            }
            handler.postDelayed(callDownloadDialog, 500)
        }
    }

    /**
     * The snackbar shows only the message, on a red background, anchored to the list inside
     * containerView; showMessage below does the same with a blue background.
     */
    override fun showErrorMessage(title: String, message: String) {
        val snackbar = Snackbar.make(containerView.findViewById<RecyclerView>(R.id.homeViewPager), message, Snackbar.LENGTH_SHORT)
        (snackbar.view).setBackgroundResource(R.color.red)
        snackbar.show()
    }

    override fun showMessage(title: String, message: String) {
        val snackbar = Snackbar.make(containerView.findViewById<RecyclerView>(R.id.homeViewPager), message, Snackbar.LENGTH_SHORT)
        (snackbar.view).setBackgroundResource(R.color.ball_blue)
        snackbar.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showMessage(event: MainActivity.showMassageEvent) {

    }

    /**
     * Handles the three top buttons, with the view id picking the action.
     */
    private inner class ClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            when (v.getId()) {
                R.id.big_add_btn -> {
                    // Links typed into the dialog use the same type routing as grid and banner
                    // taps.
                    val dialog = AddLinkDialog()
                    dialog.setOnDialoadCallback(object : AddLinkDialogCallBack {
                        override fun onGetDownloadableLink(url: String) {
                            when (RegexUtils.downloadUrlType(url)) {

                                TaskType.MAGANT ->
                                    downloadPresenter?.getMagnetInfo(url)
                                TaskType.THUNDER,
                                TaskType.HTTP,
                                TaskType.FTP,
                                TaskType.ED2K -> {
                                    downloadPresenter?.addDownloadUrl(url)
                                }
                                TaskType.TORRENT -> {
                                    downloadPresenter?.getHttpTorrent(url)

                                }

                                else -> {}
                            }


                        }

                        override fun onDialogDimiss() {
                        }
                    })
                    dialog.show(requireActivity().supportFragmentManager)
                }
                R.id.big_fold_btn -> {
                    // The picker is opened with TYPE set to Torrent, and its answer comes back to
                    // onActivityResult under the same request code.
                    val intent = Intent(requireActivity(), DirSelectActivity::class.java)
                    intent.putExtra("TYPE", "Torrent")
                    startActivityForResult(intent, RESULTE_CODE_DOWNLOAD_TORRENT_ID)
                }
                R.id.big_search_btn -> {
                    val mintent = Intent(activity, SearchActivity::class.java)
                    startActivity(mintent)
                }

            }
        }
    }

    companion object {
        /**
         * Passed as the request code to startActivityForResult and compared against it in
         * onActivityResult.
         */
        val RESULTE_CODE_DOWNLOAD_TORRENT_ID = 1
    }

}
