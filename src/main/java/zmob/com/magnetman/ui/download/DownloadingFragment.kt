/*
 * Shows the list of unfinished download tasks inside a status container that swaps between
 * content, empty and loading views, and passes every user action on that list to a presenter. The
 * presenter reports list changes back through the View methods at the bottom. Each of them updates
 * the adapter and then rechecks whether the list is empty, which switches the empty view and the
 * parent's more-menu. A long press can start multi-select mode. That shows the top and bottom
 * toolbars and posts an event to hide the bottom navigation, and the event subscription leaves
 * selection when navigation is shown again. Both downloadPresenter and mainDownloadView are
 * nullable, and every call through them is skipped while they are null.
 */
package zmob.com.magnetman.ui.download

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.umeng.analytics.MobclickAgent
import com.taldeza.statusfragment.StatusFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.DownloadingAdapter
import zmob.com.magnetman.adapter.callback.OnExpandMenuClickListener
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType
import zmob.com.magnetman.other.Utils.VibratorUtils
import zmob.com.magnetman.services.XLThunderService
import zmob.com.magnetman.ui.download.downloadPresenter.MainDownloadContract
import zmob.com.magnetman.ui.main.MainActivity

class DownloadingFragment: StatusFragment(), DownloadContract.DownloadingView, MainDownloadContract.View {

    companion object {
        val TAG = DownloadingFragment::class.java.toString()
    }

    /**
     * Parent screen that is told, after each emptiness check, whether to offer its downloading
     * more-menu.
     */
    var mainDownloadView:DownloadFragment? = null

    /**
     * Receives every pause, resume, play and delete request; while it is null those actions do
     * nothing.
     */
    override var downloadPresenter: MainDownloadContract.Presenter? = null

    /**
     * Created in setupUI; the many non-null assertions below assume setupUI has already run.
     */
    var mDownloadingAdapter: DownloadingAdapter? = null

    /**
     * Inflates the shared status layout and pre-inflates the content, empty and loading views into
     * the base class fields, which showContentView and showEmptyView later swap into
     * containerView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_base_status, container, false)
        this.rootView = rootView
        this.containerView = rootView.findViewById<View>(R.id.containerView) as FrameLayout
        this.contentView = inflater.inflate(R.layout.fragment_downloading, container, false)
        this.emptyView = inflater.inflate(R.layout.layout_empty_normal, container, false)
        this.loadingView = inflater.inflate(R.layout.layout_loading_normal, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupUI must come first: fetchDownloadingList feeds the adapter, and with the adapter
        // still null its updates would be skipped.
        setupUI()
        fetchDownloadingList()
    }
    override fun onResume() {
        super.onResume()
        downloadPresenter?.loadStartTaskList(XLThunderService.TaskItemType.DOWNLOADING)
        // Page tracking is paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("DownloadingFragment")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("DownloadingFragment")
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop, so navigation events arrive only
        // between those two callbacks.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)

    }
    private fun setupUI() {
        // Gives the shared empty layout the downloading-specific icon and subtitle.
        with(emptyView) {
            findViewById<ImageView>(R.id.emptyImageView).setImageResource(R.drawable.ic_empty_downloading)
            findViewById<TextView>(R.id.emptySubTitleView).text = getString(R.string.download_empty_downloading)
        }

        showContentView()

        mDownloadingAdapter = DownloadingAdapter(requireContext(), contentView.findViewById<RecyclerView>(R.id.recyclerView))
        contentView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        contentView.findViewById<RecyclerView>(R.id.recyclerView).adapter = mDownloadingAdapter

        // A plain tap changes nothing here; only in multi-select mode is the selection counter
        // refreshed.
        mDownloadingAdapter!!.setOnItemClickListener(object : OnRecycleItemClickListener {
            override fun onItemClick(view: View?, postion: Int) {
                if (mDownloadingAdapter!!.isMultiSelectMode) {
                    checkSelectedStatus()
                }
            }

            // Reads the adapter's mode when the callback fires. If it is in multi-select mode,
            // this vibrates and shows the toolbars; otherwise it hides them. Returning true
            // consumes the long press.
            override fun onItemLongClick(view: View, position: Int): Boolean {
                if (mDownloadingAdapter!!.isMultiSelectMode) {
                    VibratorUtils.makeShortVibrator(requireContext())
                    toggleToolBar(true)
                } else {
                    toggleToolBar(false)
                }
                checkSelectedStatus()
                return true
            }
        })

        mDownloadingAdapter!!.setMOnExpandClickListener(object : OnExpandMenuClickListener {
            override fun onExpandClick(view: View, position: Int, isExpand: Boolean) {
                // Scrolls so that the row whose menu was toggled stays in view.
                this@DownloadingFragment.view.findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(position)
            }

            // index 0 plays the task, index 1 asks to delete it
            override fun onContrlClick(view: View, position: Int, index: Int) {
                // Skips negative positions, such as the -1 that RecyclerView reports for a holder
                // no longer bound.
                if (position < 0) return
                val item = mDownloadingAdapter!!.lists.get(position)
                when (index) {
                    0 -> {
                        downloadPresenter?.apply {
                            // Torrent tasks go through getBtVideoFile to find their video file
                            // first; every other task type is played directly.
                            if (item.taskType === TaskType.TORRENT) {
                                getBtVideoFile(item)
                            } else {
                                startPlay(item)
                            }
                        }
                    }
                    1 -> {
                        // The delete-with-files checkbox starts checked, so confirming without
                        // touching it passes delSourceFile = true.
                        MaterialDialog.Builder(requireContext())
                                .content(R.string.download_title_delete)
                                .positiveText(R.string.allow)
                                .negativeText(R.string.deny)
                                .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                                    val delSourceFile = dialog.isPromptCheckBoxChecked
                                    downloadPresenter?.apply {
                                        deleteTask(item, XLThunderService.TaskItemType.DOWNLOADING, delSourceFile)
                                    }
                                }).checkBoxPromptRes(R.string.dialog_title_delelteWhitFiles, true, null)
                                .show()
                    }
                }

            }
        })
        mDownloadingAdapter!!.setOnDownloadControllButtonCallBack(object:DownloadingAdapter.Companion.DownloadControllButtonCallBack{
            override fun onControllButtonCLick(task: TaskItem) {
                // A task in FILE_TRANSFER ignores the button. DOWNLOADING, QUEUE and INIT count as
                // active and are paused; any other status is resumed.
                if (task.taskStatus === TaskStatus.FILE_TRANSFER)
                    return
                downloadPresenter?.apply {
                    if (task.taskStatus === TaskStatus.DOWNLOADING || task.taskStatus === TaskStatus.QUEUE || task.taskStatus === TaskStatus.INIT) {
                        pauseTask(task)
                    } else {
                        resumeTask(task)
                    }
                }
            }

        })
        // Cancel leaves selection mode and hides both toolbars, which also asks for the bottom
        // navigation to return.
        contentView.findViewById<Button>(R.id.cancel_btn).setOnClickListener { mDownloadingAdapter!!.endSelected(); toggleToolBar(false); }
        contentView.findViewById<Button>(R.id.start_Btn).setOnClickListener {
            // Start and stop act only in multi-select mode. The selected ids are read before
            // endSelected runs.
            if (mDownloadingAdapter!!.isMultiSelectMode) {
                val selectedIds = mDownloadingAdapter!!.getSelecyedIds()
                downloadPresenter?.resumeTaskList(selectedIds)
                mDownloadingAdapter!!.endSelected()
                toggleToolBar(false)
            }
        }

        contentView.findViewById<Button>(R.id.stop_Btn).setOnClickListener {
            if (mDownloadingAdapter!!.isMultiSelectMode) {
                val selectedIds = mDownloadingAdapter!!.getSelecyedIds()
                downloadPresenter?.pauseTaskList(selectedIds)
                mDownloadingAdapter!!.endSelected()
                toggleToolBar(false)
            }
        }
        // Ids are captured before the dialog opens because selection ends at once, before the user
        // answers. Dismissing the dialog therefore still clears the selection, and the callback
        // deletes the captured ids.
        contentView.findViewById<Button>(R.id.del_Btn).setOnClickListener {
            val selectedIds = mDownloadingAdapter!!.getSelecyedIds()
            MaterialDialog.Builder(requireContext())
                    .content(R.string.download_title_delete_selected)
                    .positiveText(R.string.allow)
                    .negativeText(R.string.deny)
                    .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                        val delSourceFile = dialog.isPromptCheckBoxChecked
                        downloadPresenter?.apply {
                            deleteTaskList(selectedIds, XLThunderService.TaskItemType.DOWNLOADING, delSourceFile)
                        }
                    }).checkBoxPromptRes(R.string.dialog_title_delelteWhitFiles, true, null)
                    .show()
            mDownloadingAdapter!!.endSelected()
            toggleToolBar(false)
        }
        // Toggles between selecting every item and none, then refreshes the counter and the icon.
        contentView.findViewById<Button>(R.id.selected_all).setOnClickListener {
            if (mDownloadingAdapter!!.isSelectedAll()) {
                mDownloadingAdapter!!.deSelectAll()
            } else {
                mDownloadingAdapter!!.selectAll()
            }
            checkSelectedStatus()
        }

    }
    /**
     * When the activity reports the bottom navigation shown again while items are being selected,
     * selection ends so the toolbars do not cover it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hideBottomNavigationViewMessageEvent(event: MainActivity.HideBottomNavigationMessageEvent) {
        if (!event.isHide) {
            if (mDownloadingAdapter!!.isMultiSelectMode) {
                mDownloadingAdapter!!.endSelected()
                toggleToolBar(false)
            }

        }
    }

    /**
     * Shows or hides both selection toolbars together and posts the matching navigation event,
     * which this fragment's own subscriber also receives.
     */
    fun toggleToolBar(isShow: Boolean) {
        if (isShow) {
            view.findViewById<View>(R.id.toolbar_top).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.toolbar_bottom).visibility = View.VISIBLE
            EventBus.getDefault().post(MainActivity.HideBottomNavigationMessageEvent(true))

        } else {
            view.findViewById<View>(R.id.toolbar_top).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.toolbar_bottom).visibility = View.GONE
            EventBus.getDefault().post(MainActivity.HideBottomNavigationMessageEvent(false))

        }
    }

    private fun checkSelectedStatus() {
        // The label is built from the other_selected_item format with two arguments, the selected
        // count and the total count, for example 2 and 5. The icon then shows whether all items
        // are selected.
        contentView.findViewById<Button>(R.id.selected_all).text = requireContext().resources.getString(R.string.other_selected_item, mDownloadingAdapter!!.selectedCount(), mDownloadingAdapter!!.allCount())
        if (mDownloadingAdapter!!.isSelectedAll()) {
            contentView.findViewById<Button>(R.id.selected_all).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_item_selected_small, 0, 0, 0)
        } else {
            contentView.findViewById<Button>(R.id.selected_all).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_item_unselected_small, 0, 0, 0)
        }
    }

    /**
     * Does nothing before the adapter exists. An empty list shows the empty view and hides the
     * parent's more-menu; a non-empty list restores the content and shows the menu.
     */
    private fun checkEmptyList() {
        if (mDownloadingAdapter != null) {
            if (mDownloadingAdapter!!.lists.isEmpty()) {
                showEmptyView("")
                mainDownloadView?.apply {
                    showDownloadingMoreMenu(false)
                }
            } else {
                showContentView()
                mainDownloadView?.apply {
                    showDownloadingMoreMenu(true)
                }
            }
        }
    }

    /**
     * Takes the starting list straight from the presenter, pushes it into the adapter through
     * loadDownloading, then rechecks emptiness.
     */
    override fun fetchDownloadingList() {
        downloadPresenter?.apply {
            loadDownloading(loadStartTaskList(XLThunderService.TaskItemType.DOWNLOADING))
            checkEmptyList()
        }
    }

    override fun requestPauseAll() {
        downloadPresenter?.pauseAllTask(XLThunderService.TaskItemType.DOWNLOADING)
    }

    /**
     * Deletes every downloading task after confirmation, using the same delete-with-files checkbox
     * as the single and multi-select deletes, then redraws the adapter.
     */
    override fun requestDeleteAll() {
        MaterialDialog.Builder(requireContext())
                .content(R.string.download_title_delete_all)
                .positiveText(R.string.allow)
                .negativeText(R.string.deny)
                .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                    val delSourceFile = dialog.isPromptCheckBoxChecked
                    downloadPresenter?.apply {
                        delAllTask(XLThunderService.TaskItemType.DOWNLOADING, delSourceFile)
                    }
                    if (mDownloadingAdapter != null) {
                        mDownloadingAdapter!!.notifyDataSetChanged()
                    }
                }).checkBoxPromptRes(R.string.dialog_title_delelteWhitFiles, true, null)
                .show()

    }

    override fun requestStartAll() {
        downloadPresenter?.startAllTask(XLThunderService.TaskItemType.DOWNLOADING)
    }

    /**
     * This and the following presenter callbacks share one shape: apply the change to the adapter,
     * then recheck emptiness. While the adapter is null the whole call is skipped.
     */
    override fun loadDownloading(lists: List<TaskItem>?) {
        mDownloadingAdapter?.apply {
            loadTaskItems(lists)
            checkEmptyList()
        }
    }

    /**
     * Goes through the same loadTaskItems call as loadDownloading.
     */
    override fun addTaskItems(lists: List<TaskItem>) {
        mDownloadingAdapter?.apply {
            loadTaskItems(lists)
            checkEmptyList()
        }
    }

    /**
     * Inside apply the adapter is the innermost receiver, so addTaskItem here calls the adapter's
     * method, not this fragment's, and does not recurse. removeTaskItem and removeTaskItemList
     * below resolve the same way.
     */
    override fun addTaskItem(taskItem: TaskItem) {
        mDownloadingAdapter?.apply {
            addTaskItem(taskItem)
            checkEmptyList()
        }
    }

    override fun removeTaskItem(taskItem: TaskItem) {
        mDownloadingAdapter?.apply {
            removeTaskItem(taskItem)
            checkEmptyList()

        }
    }

    override fun removeTaskItemList(tasks: List<TaskItem>) {
        mDownloadingAdapter?.apply {
            removeTaskItemList(tasks)
            checkEmptyList()
        }
    }

    /**
     * Applies new state for one task; updatedDownloads does the same for several tasks at once
     * through updatedInfos.
     */
    override fun updatedDownload(taskItem: TaskItem) {
        mDownloadingAdapter?.apply {
            updatedTask(taskItem)
            checkEmptyList()
        }
    }

    override fun updatedDownloads(tasks: List<TaskItem>) {
        mDownloadingAdapter?.apply {
            updatedInfos(tasks)
            checkEmptyList()
        }
    }

    /**
     * Redraws every row without changing the data, then rechecks emptiness.
     */
    override fun requestRefreshAdapter() {
        mDownloadingAdapter?.apply {
            notifyDataSetChanged()
            checkEmptyList()
        }
    }


}
