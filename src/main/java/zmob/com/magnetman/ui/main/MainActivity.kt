/*
 * Runs the app's main screen, which shows either the browser fragment or the download fragment
 * inside fragment_content and overlays a home fragment in an add menu opened with a circular
 * reveal. onCreate wires the clipboard listener, navigation bar, fragments, first-run intro and
 * service in that order, and setupFragments must run before switchFragment or any code that reads
 * downloadFragment. lastIndex records the visible tab, and the download task callbacks reach the
 * downloading and done list fragments only while it is 1. Clipboard text that passes
 * RegexUtils.isDownloadableUrl and differs from the last prompted URL stored in SettingsManager
 * opens a download dialog.
 */
package zmob.com.magnetman.ui.main

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.githang.statusbar.StatusBarCompat
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.tbruyelle.rxpermissions.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.vector.update_app_kotlin.updateApp

import jp.wasabeef.blurry.Blurry

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import zmob.com.magnetman.R
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.setting.SettingsManager
import zmob.com.magnetman.other.Utils.RegexUtils
import zmob.com.magnetman.other.config.Config
import zmob.com.magnetman.other.http.UpdateAppHttpUtil
import zmob.com.magnetman.services.XLThunderService
import zmob.com.magnetman.ui.broswer.main.WebMainFragment
import zmob.com.magnetman.ui.broswer.main.WebMainPresenter
import zmob.com.magnetman.ui.download.DownloadFragment
import zmob.com.magnetman.ui.download.DownloadingFragment
import zmob.com.magnetman.ui.download.downloadPresenter.BaseDownloadActivity
import zmob.com.magnetman.ui.download.downloadPresenter.MainDownloadContract
import zmob.com.magnetman.ui.download.record.DownloadDoneFragment
import zmob.com.magnetman.ui.home.HomeFragment
import zmob.com.magnetman.ui.home.HomePresenter
import zmob.com.magnetman.ui.intro.IntroActivity

/**
 * Overrides the task callbacks of BaseDownloadActivity and supplies the downloadPresenter that the
 * pages use.
 */
class MainActivity : BaseDownloadActivity() {

    private var downloadFragment: DownloadFragment? = null
    private var downlaodingFragment: DownloadingFragment? = null
    private var downlaodDoneFragment: DownloadDoneFragment? = null
    private var homePresenter: HomePresenter? = null
    private var webMainFragment: WebMainFragment? = null
    private var homeFragment: HomeFragment? = null
    /**
     * Holds the tab fragments, with the web fragment at index 0 and the download fragment at index
     * 1. The order of adds in setupFragments fixes these indices for switchFragment and the
     * navigation listener.
     */
    private var fragnments: ArrayList<Fragment> = ArrayList<Fragment>()
    /**
     * Stays -1 until setupFragments sets it to 0, and every task callback below compares it
     * against 1.
     */
    private var lastIndex = -1
    var mClipboard: ClipboardManager? = null
    var clipChangedListener: ClipboardManager.OnPrimaryClipChangedListener? = null
    /**
     * Read straight after setupDownloadPresenter in setupFragments. checkPaute calls it with ?.,
     * so while it is null an accepted URL is dropped.
     */
    override var downloadPresenter: MainDownloadContract.Presenter? = null
    /**
     * Holds the time of the last back press that showed the quit toast. At 0 the difference from
     * the current time is always far above 2000 ms, so the first press only shows the toast.
     */
    private var firstPressedTime: Long = 0
    var settingsManager: SettingsManager? = null
    private var webMainPresenter: WebMainPresenter? = null

    companion object {
        var TAG = MainActivity::class.java.toString()
        /**
         * Intent extras key whose value "download_compelete" or "downloading" picks the download
         * sub-tab in onAttachedToWindow and onNewIntent.
         */
        val START_DOWNLOAD = "START_DOWNLOAD"
        val INTRO_REQUEST_CODE = 1
    }

    /**
     * Carries a title, a message and an error flag, and init copies the constructor arguments into
     * the mutable properties.
     */
    class showMassageEvent(title: String?, message: String?, isError: Boolean) {
        var isError: Boolean = false
        var title: String? = null
        var message: String? = null

        init {
            this.title = title
            this.message = message
            this.isError = isError
        }
    }

    /**
     * Delivered by EventBus to hideBottomNavigationViewMessageEvent, where isHide true hides the
     * bottom bar and the add button.
     */
    class HideBottomNavigationMessageEvent(var isHide: Boolean)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mClipboard = getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
        settingsManager = SettingsManager(this)
        /**
         * Re-runs the clipboard check on every clip change, but only while resumed, because
         * onResume registers the listener and onPause removes it.
         */
        clipChangedListener = object : ClipboardManager.OnPrimaryClipChangedListener {
            override fun onPrimaryClipChanged() {
                (this@MainActivity).checkPaute()
            }
        }
        /**
         * setupFragments calls checkPaute, which needs mClipboard and settingsManager, so both are
         * assigned above before it runs.
         */
        setupUI()
        setupFragments()
        setupIntroActvity()
        startService()
    }

    override fun onResume() {
        super.onResume()
        // Catches URLs copied while the activity was paused, since no listener is registered
        // during that time.
        checkPaute()
        mClipboard?.addPrimaryClipChangedListener(clipChangedListener)
        MobclickAgent.onResume(this);
    }

    override fun onPause() {
        super.onPause()
        mClipboard?.removePrimaryClipChangedListener(clipChangedListener)
        MobclickAgent.onPause(this)
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop, so bottom-bar events arrive only while
        // the activity is visible.
        EventBus.getDefault().register(this);
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this);
    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    //setup

    private fun setupUI() {
        StatusBarCompat.setStatusBarColor(this,
                resources.getColor(R.color.white), true)

        navigationBar.enableAnimation(false)
        navigationBar.enableShiftingMode(false)
        navigationBar.enableItemShiftingMode(false)
        navigationBar.setTextSize(8f)
        navigationBar.setIconSize(28f, 28f)
        // Gives the item at index 1 a larger 40 by 40 icon and a smaller top margin of 4 than the
        // other items get.
        navigationBar.setIconSizeAt(1, 40f, 40f)
        // A null tint list keeps each icon drawable's own colors instead of tinting them.
        navigationBar.setItemIconTintList(null)
        navigationBar.setIconsMarginTop(BottomNavigationViewEx.dp2px(this, 8f))
        navigationBar.setIconMarginTop(1, 4)
        navigationBar.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.getItemId()) {
                    R.id.navigation_broswer -> {
                        // Menu ids map to indices in fragnments, with browser at 0 and downloading
                        // at 1.
                        switchFragment(0)
                        return true
                    }
                    R.id.navigation_downloading -> {
                        switchFragment(1)
                        // Refetches both lists, because task callbacks were ignored while another
                        // tab was shown.
                        requestUpdateDownload()
                        return true
                    }
                }
                // Returning false for any other id leaves the item unselected.
                return false
            }
        })
        add_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Toggles on the add menu's visibility, which becomes VISIBLE when the reveal
                // starts and GONE only when the hide animation ends.
                val vis = add_menu!!.visibility
                if (vis != View.VISIBLE) {
                    showAddMenuview()
                } else {
                    hideAddMenuView()
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hideBottomNavigationViewMessageEvent(event: HideBottomNavigationMessageEvent) {
        if (event.isHide) {
            //hide
            hideBottomItems()
        } else {
            //show
            showBottomItems()
        }
    }

    private fun setupFragments() {
        // homeFragment is not in fragnments, because it lives in the add_fragment container of the
        // add menu rather than in the tab area.
        homeFragment = HomeFragment()
        homePresenter = HomePresenter(this, homeFragment!!)
        webMainFragment = WebMainFragment()
        webMainPresenter = WebMainPresenter(this, webMainFragment)
        fragnments.add(webMainFragment!!)
        downloadFragment = DownloadFragment()
        downlaodingFragment = DownloadingFragment()
        downlaodDoneFragment = DownloadDoneFragment()
        // The download fragment receives both list fragments, and the same instances also get task
        // callbacks directly from this activity.
        downloadFragment!!.setDownloadingFragment(downlaodingFragment)
        downloadFragment!!.setDownlaodDoneFragment(downlaodDoneFragment)
        fragnments.add(downloadFragment!!)
        setupDownloadPresenter(
                homeFragment!!,
                downlaodingFragment!!,
                downlaodDoneFragment!!,
                webMainFragment!!,
                downloadFragment!!)
        webMainPresenter!!.setMainDownloadPresenter(downloadPresenter)
        // Only the web fragment is attached now, and switchFragment attaches the download fragment
        // the first time it is selected.
        supportFragmentManager.beginTransaction()
                .add(R.id.fragment_content, webMainFragment!!)
                .show(webMainFragment!!)
                .commit()
        lastIndex = 0
        checkPaute()
    }

    private fun switchFragment(index: Int) {
        // index must be 0 or 1, and lastIndex must already be 0 or 1. With lastIndex still -1, get
        // throws IndexOutOfBoundsException.
        val currentFragment = fragnments.get(index)
        val preFragment = fragnments.get(lastIndex)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(preFragment)
        // Adds a fragment only once, and later switches just hide and show it so its state is
        // kept.
        if (!currentFragment.isAdded) {
            transaction.add(R.id.fragment_content, currentFragment)
        }
        // commitAllowingStateLoss does not throw when a tab is switched after the activity state
        // has been saved.
        transaction.show(currentFragment).commitAllowingStateLoss()
        lastIndex = index
    }

    private fun hideBottomItems() {
        // GONE also frees the layout space the bottom bar and the add button take.
        navigationBar.visibility = View.GONE
        add_btn!!.visibility = View.GONE
    }

    private fun showBottomItems() {
        navigationBar.visibility = View.VISIBLE
        add_btn!!.visibility = View.VISIBLE

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun showAddMenuview() {
        // The reveal circle is centered at the horizontal middle of add_menu, with y set to its
        // bottom value.
        val cx = add_menu!!.getWidth() / 2 // 中心点的x坐标
        val cy = add_menu!!.bottom // 中心点的y坐标
        // The radius is the diagonal of add_menu, which covers the whole view. For a 300 by 400
        // view it is 500, more than the 427 from the bottom middle to a top corner.
        val radius = Math.hypot(add_menu!!.getWidth().toDouble(), add_menu!!.getHeight().toDouble()).toInt() // 揭露的半径
        // Grows the circle from 0 to the full radius, and hideAddMenuView runs the same circle in
        // reverse.
        val anim = ViewAnimationUtils.createCircularReveal(add_menu!!, cx, cy, 0f, radius.toFloat())
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            // The home fragment is added on first use and shown only after the reveal has
            // finished.
            override fun onAnimationEnd(animation: Animator?) {
                val addMoretransaction = supportFragmentManager.beginTransaction()
                if (!homeFragment!!.isAdded) {
                    addMoretransaction.add(R.id.add_fragment, homeFragment!!)
                }
                addMoretransaction.show(homeFragment!!).commitAllowingStateLoss()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            // Makes the menu visible as the reveal begins and rotates the add button from 0 to 45
            // degrees over 500 ms. Blurry then captures fragment_content_cv with radius 25 and
            // sampling 4 under a translucent white tint, and draws the result into add_menu_bg as
            // the menu backdrop.
            override fun onAnimationStart(animation: Animator?) {
                add_menu!!.visibility = View.VISIBLE
                add_btn.setImageResource(R.drawable.ic_hometab_add_red)
                val anim = ObjectAnimator.ofFloat(add_btn!!, "rotation", 0f, 45f)
                anim.duration = 500
                anim.interpolator = OvershootInterpolator(1f)
                anim.start()
                Blurry.with(this@MainActivity)
                        .radius(25)
                        .sampling(4)
                        .color(Color.argb(100, 255, 255, 255))
                        .async()
                        .animate(500)
                        .capture(this@MainActivity.fragment_content_cv!!)
                        .into(this@MainActivity.add_menu_bg!!)

            }
        })
        anim.duration = 300
        anim.start()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun hideAddMenuView() {
        val cx = add_menu!!.getWidth() / 2 // 中心点的x坐标
        val cy = add_menu!!.bottom // 中心点的y坐标
        val radius = Math.hypot(add_menu!!.getWidth().toDouble(), add_menu!!.getHeight().toDouble()).toInt() // 揭露的半径
        // Shrinks the circle from the full radius back to 0.
        val anim = ViewAnimationUtils.createCircularReveal(add_menu!!, cx, cy, radius.toFloat(), 0f)
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            // Setting the menu to GONE only here keeps it visible while the circle shrinks, and
            // the home fragment is hidden, not removed, so reopening reuses it.
            override fun onAnimationEnd(animation: Animator?) {
                homeFragment!!.setShowingMore(false)
                val addMoretransaction = supportFragmentManager.beginTransaction()
                addMoretransaction.hide(homeFragment!!)
                addMoretransaction.commitAllowingStateLoss()
                add_menu!!.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
                // Rotates the add button back from 45 to 0 degrees over 400 ms and restores the
                // plain icon.
                val anim = ObjectAnimator.ofFloat(add_btn!!, "rotation", 45f, 0f)
                anim.duration = 400
                anim.interpolator = OvershootInterpolator(1f)
                anim.start()
                add_btn.setImageResource(R.drawable.ic_hometab_add)
            }
        })
        anim.duration = 300
        anim.start()
    }

    private fun checkPaute() {
        if (mClipboard != null && mClipboard!!.hasPrimaryClip()) {
            // The empty default means nothing has been prompted yet, so any downloadable URL
            // passes the repeat check.
            val lastUrl = settingsManager!!.getString("LAST_PAUSE_URL", "")
            val url = mClipboard!!.text.toString()
            // Text that is not a downloadable URL returns early and is not stored.
            if (!RegexUtils.isDownloadableUrl(url)) return
            // The same URL as the last prompt is not offered again, even across restarts, since it
            // is stored in SettingsManager.
            if (lastUrl != null && lastUrl.equals(url)) return
            MaterialDialog.Builder(this@MainActivity)
                    .content(R.string.home_downloadable_url_exist)
                    .positiveText(R.string.download)
                    .negativeText(R.string.deny)
                    .onPositive { _, _ ->
                        downloadPresenter?.addDownloadUrl(url)
                    }
                    .show()
            // Stored as soon as the dialog shows and before the user answers, so choosing deny
            // also stops the same URL from being offered again.
            settingsManager!!.put("LAST_PAUSE_URL", url)
        }


    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reads the intent that launched the activity. The current item is set to 2 after the
        // download fragment's tab is chosen, and only when the key holds a non-empty value.
        val intent = getIntent()
        val bundle = intent.extras
        if (bundle != null) {
            navigationBar.visibility = View.VISIBLE
            val whereTo = bundle.getString(START_DOWNLOAD, "")
            if (whereTo.length > 0) {
                // "download_compelete" selects sub-tab 1 and "downloading" selects sub-tab 0. Any
                // other non-empty value changes only the navigation item.
                if (whereTo.equals("download_compelete")) {
                    if (downloadFragment != null) {
                        downloadFragment!!.switchTab(1)
                        downloadFragment!!.setGotoIndex(1)
                    }
                } else if (whereTo.equals("downloading")) {
                    if (downloadFragment != null) {
                        downloadFragment!!.switchTab(0)
                        downloadFragment!!.setGotoIndex(0)
                    }
                }
                navigationBar.currentItem = 2
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Same routing for intents delivered to the running activity, but here the current item is
        // set before the sub-tab. A null intent throws at the !! on this line.
        val bundle = intent!!.extras
        if (bundle != null) {
            navigationBar.visibility = View.VISIBLE
            val whereTo = bundle.getString(START_DOWNLOAD, "")
            if (whereTo.length > 0) {
                navigationBar.currentItem = 2
                if (whereTo.equals("download_compelete")) {
                    if (downloadFragment != null) {
                        downloadFragment!!.switchTab(1)
                        downloadFragment!!.setGotoIndex(1)
                    }
                } else if (whereTo.equals("downloading")) {
                    if (downloadFragment != null) {
                        downloadFragment!!.switchTab(0)
                        downloadFragment!!.setGotoIndex(0)
                    }
                }
            }
        }

    }

    override fun onServiceConnect() {
        // Refreshes the lists on service connection only if the download tab is showing. Otherwise
        // the refresh happens when the tab is selected.
        if (lastIndex != 1) {
            return
        }
        requestUpdateDownload()
    }

    override fun onAddTaskItem(task: TaskItem) {
        super.onAddTaskItem(task)
        // Like every task callback below, this one does nothing unless the download tab is
        // visible, and requestUpdateDownload resyncs the lists on the next tab selection.
        if (lastIndex != 1) {
            return
        }
        if (downlaodingFragment != null) {
            downlaodingFragment!!.addTaskItem(task)
        }
    }

    override fun onUpdateTaskItem(task: TaskItem) {
        if (lastIndex != 1) {
            return
        }
        if (downlaodingFragment != null) {
            downlaodingFragment!!.updatedDownload(task)
        }
    }

    override fun onRemoveTaskItem(task: TaskItem, type: XLThunderService.TaskItemType) {
        if (lastIndex != 1) {
            return
        }
        // Routes by list type, so COMPELETE removes from the done list and DOWNLOADING from the
        // downloading list. Any other type is ignored.
        when (type) {
            XLThunderService.TaskItemType.COMPELETE -> {
                if (downlaodDoneFragment != null) {
                    downlaodDoneFragment!!.removeTaskItem(task)
                }
            }
            XLThunderService.TaskItemType.DOWNLOADING -> {
                if (downlaodingFragment != null) {
                    downlaodingFragment!!.removeTaskItem(task)
                }
            }
            else -> {
            }
        }
    }

    override fun onRemoveTaskItemLists(tasks: List<TaskItem>, type: XLThunderService.TaskItemType) {
        if (lastIndex != 1) {
            return
        }
        // The same routing as onRemoveTaskItem, applied to a whole list of tasks at once.
        when (type) {
            XLThunderService.TaskItemType.COMPELETE -> {
                if (downlaodDoneFragment != null) {
                    downlaodDoneFragment!!.removeTaskItemList(tasks)
                }
            }
            XLThunderService.TaskItemType.DOWNLOADING -> {
                if (downlaodingFragment != null) {
                    downlaodingFragment!!.removeTaskItemList(tasks)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Resume, pause and error each only refresh the task's row in the downloading list.
     */
    override fun onRemuseTaskItem(task: TaskItem) {
        if (lastIndex != 1) {
            return
        }
        if (downlaodingFragment != null) {
            downlaodingFragment!!.updatedDownload(task)
        }
    }

    override fun onPauseTaskItem(task: TaskItem) {
        if (lastIndex != 1) {
            return
        }
        if (downlaodingFragment != null) {
            downlaodingFragment!!.updatedDownload(task)
        }
    }

    /**
     * Moves a finished task from the downloading list to the done list.
     */
    override fun onCompeleteTaskItem(task: TaskItem) {
        if (lastIndex != 1) {
            return
        }
        if (downlaodingFragment != null) {
            downlaodingFragment!!.removeTaskItem(task)
        }
        if (downlaodDoneFragment != null) {
            downlaodDoneFragment!!.addTaskItem(task)
        }
    }

    override fun onErrorTaskItem(task: TaskItem) {
        if (lastIndex != 1) {
            return
        }
        if (downlaodingFragment != null) {
            downlaodingFragment!!.updatedDownload(task)
        }
    }

    /**
     * The list variants of pause, resume and update refresh many rows at once with
     * updatedDownloads.
     */
    override fun onPauseTaskItemList(tasks: List<TaskItem>) {
        if (lastIndex != 1) {
            return
        }
        if (downlaodingFragment != null) {
            downlaodingFragment!!.updatedDownloads(tasks)
        }
    }

    override fun onRemuseTaskItemList(tasks: List<TaskItem>) {
        if (lastIndex != 1) {
            return
        }
        if (downlaodingFragment != null) {
            downlaodingFragment!!.updatedDownloads(tasks)
        }
    }

    override fun onUpdateTaskItemList(tasks: List<TaskItem>) {
        if (lastIndex != 1) {
            return
        }
        if (downlaodingFragment != null) {
            downlaodingFragment!!.updatedDownloads(tasks)
        }
    }

    /**
     * Unlike onCompeleteTaskItem, this only refreshes the row and leaves the task in the
     * downloading list.
     */
    override fun onDownloadCompeleteTaskItem(task: TaskItem) {
        if (lastIndex != 1) {
            return
        }
        if (downlaodingFragment != null) {
            downlaodingFragment!!.updatedDownload(task)
        }
    }

    //download

    private fun requestUpdateDownload() {
        // Each list fragment reloads its own data, and a null fragment is skipped.
        if (downlaodingFragment != null) {
            downlaodingFragment!!.fetchDownloadingList()


        }
        if (downlaodDoneFragment != null) {
            downlaodDoneFragment!!.fetchDownloadDoneList()
        }
    }

    private fun defaultAppAppUpdate() {
        // Starts the update check against Config.UPDATE_URL, with UpdateAppHttpUtil doing the HTTP
        // work.
        updateApp(Config.UPDATE_URL, UpdateAppHttpUtil())
                .update()
    }

    private fun getPermission() {
        // Asks for external storage write access. If it is denied, ensureEach is called for the
        // same permission.
        val rxPermissions = RxPermissions(this)
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { aBoolean ->
                    if (!aBoolean) {
                        rxPermissions.ensureEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }
    }


    private fun setupIntroActvity() {

        SettingsManager(this).apply {

            // The flag defaults to false, so the first launch opens the intro.
            val goIntoApp = getBoolean(resources.getString(R.string.pref_key_go_into), false)
            if (!goIntoApp) {//go_into_app
                // Permission and update checks wait until onActivityResult reports that the intro
                // has finished.
                startActivityForResult(Intent(this@MainActivity, IntroActivity::class.java), INTRO_REQUEST_CODE)
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
            } else {
                getPermission()
                defaultAppAppUpdate()
            }
        }
    }

    //results
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK sets the flag. Any other result leaves it false, so the intro opens again
        // on the next launch.
        if (requestCode == INTRO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            SettingsManager(this).put(resources.getString(R.string.pref_key_go_into), true)
            getPermission()
            defaultAppAppUpdate()
        }
    }

    override fun onBackPressed() {

        // While the add menu is open, back goes to homeFragment first. When it returns true,
        // performClick runs the add button's toggle, which closes the menu.
        if (add_menu!!.visibility == View.VISIBLE) {
            if (homeFragment!!.onBackPressed()) {
                add_btn!!.performClick() //pressed
            }
            return
        }

        // On the download tab, back goes straight to the double-press exit.
        if (lastIndex != 0) {
            handleBackPress()
            return
        }
        // On the browser tab, the exit flow runs only when webMainFragment.onBackPress returns
        // true.
        webMainFragment?.apply {
            if (webMainFragment!!.onBackPress()) {
                handleBackPress()
            }
        }
    }

    private fun handleBackPress() {
        // Two presses within 2000 ms exit. A press at 10000 shows the toast, a press at 11500
        // finishes, but a press at 12500 shows the toast again and resets the timer.
        if (System.currentTimeMillis() - firstPressedTime < 2000) {
            finish()
        } else {
            Toast.makeText(this, R.string.home_press_and_quit, Toast.LENGTH_SHORT).show()
            firstPressedTime = System.currentTimeMillis()
        }
    }


    override fun showMessage(title: String, message: String) {
        // Anchored to fragment_content, or to add_btn while the add menu is open. The message gets
        // a green background, and title is not displayed.
        var snackControl: Snackbar = Snackbar.make(findViewById<FrameLayout>(R.id.fragment_content), message, Snackbar.LENGTH_SHORT)
        if (add_menu!!.visibility == View.VISIBLE) {
            snackControl = Snackbar.make(add_btn!!, message, Snackbar.LENGTH_SHORT)
        }
        val view: View = snackControl.getView()
        view.setBackgroundResource(R.color.ufo_green)
        snackControl.show()
    }

    override fun showErrorMessage(title: String, message: String) {
        // Same anchoring as showMessage, but with a red background for errors.
        var snackControl: Snackbar = Snackbar.make(findViewById<FrameLayout>(R.id.fragment_content), message, Snackbar.LENGTH_SHORT)
        if (add_menu!!.visibility == View.VISIBLE) {
            snackControl = Snackbar.make(add_btn!!, message, Snackbar.LENGTH_SHORT)
        }
        val view: View = snackControl.getView()
        view.setBackgroundResource(R.color.red)
        snackControl.show()
    }

}
