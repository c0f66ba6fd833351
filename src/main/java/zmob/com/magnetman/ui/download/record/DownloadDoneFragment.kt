/*
 * Shows completed download tasks in a two-column grid and switches between the content view and
 * the empty view depending on whether the adapter's list is empty. A tap outside multi-select
 * opens a menu to play or delete one task. A long press can show the top and bottom selection
 * toolbars, where select-all, cancel and delete act on the adapter's selection. The presenter
 * feeds results back through loadCompelete, addTaskItem, removeTaskItem and removeTaskItemList,
 * and each one rechecks emptiness. The fragment is on EventBus only between onStart and onStop, so
 * the bottom-navigation events it posts and receives only reach it while started.
 */
package zmob.com.magnetman.ui.download.record

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.umeng.analytics.MobclickAgent
import com.taldeza.statusfragment.StatusFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.CompeleteAdapter
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType
import zmob.com.magnetman.other.Utils.VibratorUtils
import zmob.com.magnetman.other.view.dialog.CompeleteMenuDialog.CompeleteMenuDialog
import zmob.com.magnetman.other.view.dialog.downloadMenuDialog.DownloadMenuSelectCallBack
import zmob.com.magnetman.services.XLThunderService
import zmob.com.magnetman.ui.download.DownloadContract
import zmob.com.magnetman.ui.download.downloadPresenter.MainDownloadContract
import zmob.com.magnetman.ui.main.MainActivity

class DownloadDoneFragment : StatusFragment(), DownloadContract.CompeleteView, MainDownloadContract.View {

    /**
     * Created in setupUI; every handler dereferences it with !!, so they rely on setupUI having
     * run first.
     */
    var mCompeleteAdapter: CompeleteAdapter?=null
    /**
     * Assigned from outside; every use goes through ?., so while it is null, loads, plays and
     * deletes silently do nothing.
     */
    override var downloadPresenter: MainDownloadContract.Presenter?=null


    /**
     * Only rootView is returned. contentView, emptyView and loadingView are inflated without a
     * parent and kept in inherited fields, and setupUI looks up widgets inside contentView and
     * emptyView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_base_status, null, false)
        containerView = rootView!!.findViewById<View>(R.id.containerView) as FrameLayout
        contentView = inflater.inflate(R.layout.fragment_compelete, null, false)
        emptyView = inflater.inflate(R.layout.layout_empty_normal, null, false)
        loadingView = inflater.inflate(R.layout.layout_loading_normal, null, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        // Must follow setupUI, because the load ends in checkEmptyList, which reads the adapter
        // created there.
        fetchDownloadDoneList()
    }


    override fun onResume() {
        super.onResume()
        // Asks the presenter for completed tasks on every resume; unlike fetchDownloadDoneList,
        // the returned list is not handed to loadCompelete here.
        downloadPresenter?.loadStartTaskList(XLThunderService.TaskItemType.COMPELETE)
        MobclickAgent.onPageStart("DownloadDoneFragment")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("DownloadDoneFragment")
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so hideBottomNavigationViewMessageEvent is only called
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this);
    }



    private fun setupUI() {
        emptyView!!.findViewById<ImageView>(R.id.emptyImageView)
                .setImageResource(R.drawable.ic_empty_download)
        emptyView!!.findViewById<TextView>(R.id.emptySubTitleView).text = getString(R.string.download_empty_compelete)

        mCompeleteAdapter = CompeleteAdapter(context!!)

        // The grid has two columns, so ten tasks occupy five rows.
        contentView!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(requireContext(), 2)
        contentView!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mCompeleteAdapter!!
        mCompeleteAdapter!!.setOnItemClickListener(object : OnRecycleItemClickListener {
            override fun onItemClick(view: View?, postion: Int) {
                // In multi-select mode a tap opens no menu and only refreshes the selection
                // counter and icon.
                if (mCompeleteAdapter!!.isMultiSelectMode) {
                    checkSelectedStatus()
                } else {
                    VibratorUtils.makeShortVibrator(context!!)
                    // The item is captured at tap time, so the menu callback acts on this task
                    // even if the list changes while the dialog is open.
                    val item = mCompeleteAdapter!!.lists[postion]
                    val dialog = CompeleteMenuDialog()
                    dialog.setDownloadMenuSelectCallBack(object : DownloadMenuSelectCallBack {
                        override fun onSelectIndex(index: Int) {
                            when (index) {


                                //播放
                                0 -> {
                                    // Torrent tasks are resolved through getBtVideoFile before
                                    // playing; every other task type goes straight to startPlay.
                                    downloadPresenter?.run {
                                        if (item.taskType == TaskType.TORRENT) {
                                            getBtVideoFile(item)
                                        } else {
                                            startPlay(item)
                                        }
                                    }
                                }

                                //删除
                                1 -> {
                                    // The file-deletion checkbox is shown pre-checked (true), and
                                    // its state at confirmation becomes the third argument of
                                    // deleteTask.
                                    MaterialDialog.Builder(requireContext())
                                            .content(R.string.download_title_delete)
                                            .positiveText(R.string.allow)
                                            .negativeText(R.string.deny)
                                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                                    val promptCheckBoxChecked = dialog.isPromptCheckBoxChecked
                                                    downloadPresenter?.deleteTask(item, XLThunderService.TaskItemType.COMPELETE, promptCheckBoxChecked)
                                                }
                                            })
                                            .checkBoxPromptRes(R.string.dialog_title_delelteWhitFiles, true, null).show()
                                }

                            }
                        }

                        override fun onDialogDismiss() {

                        }
                    })
                    dialog.show(requireActivity().supportFragmentManager)
                }
                // Runs after either branch, so in multi-select mode the counter is refreshed twice
                // per tap.
                checkSelectedStatus()
            }

            // Reads the adapter's mode to decide the toolbars: vibrate and show them when
            // multi-select is on, otherwise hide them. Returning true consumes the long press.
            override fun onItemLongClick(view: View, position: Int): Boolean {
                if (mCompeleteAdapter!!.isMultiSelectMode) {
                    VibratorUtils.makeShortVibrator(requireContext())
                    toggleToolBar(true)
                } else {
                    toggleToolBar(false)
                }
                checkSelectedStatus()
                return true
            }
        })

        // Applies the same torrent-versus-other routing as menu entry 0, without opening the menu.
        mCompeleteAdapter!!.setOnCompeleteControllButtonCallBack(object: CompeleteAdapter.Companion.CompeleteControllButtonCallBack{
            override fun onControllButtonCLick(task: TaskItem) {
                downloadPresenter?.run {
                    if (task.taskType == TaskType.TORRENT) {
                        getBtVideoFile(task)
                    } else {
                        startPlay(task)
                    }
                }
            }
        })


        contentView!!.findViewById<Button>(R.id.selected_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Toggles between all items and none; a partial selection becomes a full one.
                if (mCompeleteAdapter!!.isSelectedAll()) {
                    mCompeleteAdapter!!.deSelectAll()
                } else {
                    mCompeleteAdapter!!.selectAll()
                }

                checkSelectedStatus()
            }
        })
        contentView!!.findViewById<Button>(R.id.cancel_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mCompeleteAdapter!!.endSelected()
                toggleToolBar(false)
            }
        })
        contentView!!.findViewById<Button>(R.id.del_Btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The ids are captured before endSelected at the end of this handler clears the
                // selection, because the dialog's positive callback runs later.
                val selecyedIds = mCompeleteAdapter!!.getSelecyedIds()
                MaterialDialog.Builder(requireContext())
                        .content(R.string.download_title_delete_selected)
                        .positiveText(R.string.allow)
                        .negativeText(R.string.deny)
                        .onPositive(object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                val promptCheckBoxChecked = dialog.isPromptCheckBoxChecked
                                downloadPresenter?.deleteTaskList(selecyedIds, XLThunderService.TaskItemType.COMPELETE, promptCheckBoxChecked)
                            }
                        })
                        .checkBoxPromptRes(R.string.dialog_title_delelteWhitFiles, true, null).show()

                // Runs right after show(), before the user answers, so selection mode ends whether
                // the delete is confirmed or cancelled.
                mCompeleteAdapter!!.endSelected()
                toggleToolBar(false)
            }
        })
    }

    /**
     * Delivered on the main thread, so the adapter and views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hideBottomNavigationViewMessageEvent(event: MainActivity.HideBottomNavigationMessageEvent) {
        // When the bottom navigation is being shown again (isHide false) while still in
        // multi-select, the selection is dropped and the toolbars hidden, so the two bars never
        // show together.
        if (!event.isHide && mCompeleteAdapter!!.isMultiSelectMode) {
            mCompeleteAdapter!!.endSelected()
            toggleToolBar(false)
        }
    }


    /**
     * The list returned by loadStartTaskList is fed into loadCompelete, which already rechecks
     * emptiness; the second checkEmptyList only repeats that check.
     */
    override fun fetchDownloadDoneList() {
        downloadPresenter?.run {
            loadCompelete(loadStartTaskList(XLThunderService.TaskItemType.COMPELETE))
            checkEmptyList()
        }
    }

    /**
     * Uses view!!, so it may only run while the fragment has a view. The posted event tells
     * MainActivity listeners to hide the bottom navigation when the toolbars appear and to show it
     * when they go.
     */
    fun toggleToolBar(show: Boolean) {
        if (show) {
            view!!.findViewById<View>(R.id.toolbar_top).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.toolbar_bottom).visibility = View.VISIBLE
            EventBus.getDefault().post(MainActivity.HideBottomNavigationMessageEvent(true))
        } else {
            view!!.findViewById<View>(R.id.toolbar_top).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.toolbar_bottom).visibility = View.GONE
            EventBus.getDefault().post(MainActivity.HideBottomNavigationMessageEvent(false))
        }
    }

    fun checkSelectedStatus() {
        // Fills the label with the selected and total counts; for example, 3 of 10 selected passes
        // 3 and 10 into other_selected_item.
        contentView!!.findViewById<Button>(R.id.selected_all).text = requireContext().resources.getString(R.string.other_selected_item, mCompeleteAdapter!!.selectedCount(), mCompeleteAdapter!!.allCount())
        if (mCompeleteAdapter!!.isSelectedAll()) {
            contentView!!.findViewById<Button>(R.id.selected_all).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_item_selected_small, 0, 0, 0)
        } else {
            contentView!!.findViewById<Button>(R.id.selected_all).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_item_unselected_small, 0, 0, 0)
        }
    }

    /**
     * With an empty list the empty view is shown with an empty message, otherwise the content
     * view; if the adapter does not exist yet, nothing changes.
     */
    private fun checkEmptyList() {
        mCompeleteAdapter?.run {
            if (lists.isEmpty()) {
                showEmptyView("")
            } else {
                showContentView()
            }
        }
    }


    /**
     * Replaces the adapter's items with the presenter's list, which may be null, then picks
     * content or empty view from the result.
     */
    override fun loadCompelete(lists: List<TaskItem>?) {
        mCompeleteAdapter?.run {
            loadTaskItems(lists)
            checkEmptyList()
        }
    }

    /**
     * Each incremental callback updates the adapter first and then rechecks, so adding the first
     * task or removing the last one flips the view.
     */
    override fun addTaskItem(taskItem: TaskItem) {
        mCompeleteAdapter?.run {
            addTaskItem(taskItem)
            checkEmptyList()
        }
    }

    override fun removeTaskItem(taskItem: TaskItem) {
        mCompeleteAdapter?.run {
            removeTaskItem(taskItem)
            checkEmptyList()
        }
    }

    override fun removeTaskItemList(tasks: List<TaskItem>) {
        mCompeleteAdapter?.run {
            // toList passes the adapter a new list, so later changes to the caller's list do not
            // reach it.
            removeTaskItemList(tasks.toList())
            checkEmptyList()
        }
    }

    companion object {
        /**
         * Holds the class object's string form, i.e. "class " followed by the fully qualified
         * name.
         */
        val TAG = DownloadDoneFragment::class.java.toString()
    }

}
