/*
 * Shows the play records as a two-column grid inside a status fragment that switches between
 * content, empty and loading views, and passes user actions to a presenter. Data comes in through
 * the View methods the presenter calls, such as showRecords and the delete and clean callbacks.
 * Each of these changes the adapter and then checks again whether the list is empty. A tap outside
 * multi-select mode opens a menu to play or delete one record. A long press brings in the top and
 * bottom selection bars, where tapping, select-all, cancel and delete act on the adapter's
 * selection.
 */
package zmob.com.magnetman.ui.record

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.umeng.analytics.MobclickAgent
import com.taldeza.statusfragment.StatusFragment

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.RecordAdapter
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.magnetman.other.Utils.VibratorUtils
import zmob.com.magnetman.other.view.dialog.CompeleteMenuDialog.CompeleteMenuDialog
import zmob.com.magnetman.other.view.dialog.downloadMenuDialog.DownloadMenuSelectCallBack

class RecordFragment : StatusFragment(), RecordContract.View {
    /**
     * Set from outside the fragment. The safe calls below do nothing while it is null, but the two
     * uses with !! throw a NullPointerException in that case.
     */
    override var presenter: RecordContract.Presenter? = null

    private lateinit var mRecordAdapter: RecordAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //设置根视图
        rootView = inflater.inflate(R.layout.fragment_record_content, container, false)
        //设置展示内容视图
        containerView = rootView.findViewById<View>(R.id.containerView) as FrameLayout
        // All four views are inflated with attachToRoot false, so only rootView is returned as the
        // fragment's view here.
        contentView = inflater.inflate(R.layout.fragment_record, container, false)
        //设置空视图
        emptyView = inflater.inflate(R.layout.layout_empty_normal, container, false)
        //设置加载视图
        loadingView = inflater.inflate(R.layout.layout_loading, container, false)


        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setepUI()




        // Starts the presenter only after setepUI has created mRecordAdapter. The presenter may
        // call showRecords, and that would throw UninitializedPropertyAccessException if the
        // lateinit adapter were not yet set.
        presenter?.start()
    }

    override fun onResume() {
        super.onResume()
        // The page name must match the one passed to onPageEnd in onPause, so the analytics can
        // pair the start and end of the visit.
        MobclickAgent.onPageStart("RecordFragment")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("RecordFragment")
    }

    private fun setepUI() {


        emptyView.findViewById<ImageView>(R.id.emptyImageView).setImageResource(R.drawable.ic_empty_play)
        emptyView.findViewById<TextView>(R.id.emptySubTitleView).text = getString(R.string.playrecord_empty)


        // Creates the adapter here, not in onCreateView, so every View callback that touches it
        // needs onViewCreated to have run first.
        mRecordAdapter = RecordAdapter(context!!)


        //创建2列的网格布局，第一个参数是context,第二个是列数
        val gridLayoutManager = GridLayoutManager(requireContext(), 2)

        contentView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = gridLayoutManager
        //        防抖动
        (contentView.findViewById<RecyclerView>(R.id.recyclerView).getItemAnimator() as SimpleItemAnimator)
                .supportsChangeAnimations = false
        // Stable ids must be enabled before the adapter is attached on the next line. RecyclerView
        // rejects this change once the adapter has observers.
        mRecordAdapter.setHasStableIds(true)
        contentView.findViewById<RecyclerView>(R.id.recyclerView).adapter = mRecordAdapter
        mRecordAdapter.setOnItemClickListener(object : OnRecycleItemClickListener {
            override fun onItemClick(view: View?, postion: Int) {

                if (mRecordAdapter.isMultiSelectMode)
                /*处于多选模式*/
                {
                    checkSelectedStatus()
                } else {
                    VibratorUtils.makeShortVibrator(context!!)
                    // The record is read at tap time and captured by the callbacks below, so play
                    // and delete act on this record even if the dialog stays open for a while.
                    val record = mRecordAdapter.lists[postion]
                    //开启文件操作窗口
                    val fragment = CompeleteMenuDialog()
                    fragment.setDownloadMenuSelectCallBack(object : DownloadMenuSelectCallBack {
                        override fun onDialogDismiss() {

                        }

                        override fun onSelectIndex(index: Int) {
                            // Menu index 0 plays the record and index 1 asks to confirm deletion.
                            // Any other index is ignored.
                            when (index) {
                                0->{
                                    presenter?.startPlayRecord(record)
                                }
                                1->{
                                    MaterialDialog.Builder(requireContext())
                                            .content(R.string.playrecord_title_delete)
                                            .positiveText(R.string.delete)
                                            .negativeText(R.string.cancel)
                                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                                    presenter?.delPlayRecord(record)
                                                }
                                            })
                                            .show()
                                }
                            }
                        }

                    })
                    fragment.show(requireActivity().supportFragmentManager)
                }

            }

            // Returning true consumes the long press, so no normal click follows it.
            override fun onItemLongClick(view: View, position: Int): Boolean {

                // Checks the adapter's mode as it is when the callback runs. Multi-select shows
                // the selection bars and vibrates; otherwise the normal action bar comes back.
                if (mRecordAdapter.isMultiSelectMode) {
                    VibratorUtils.makeShortVibrator(requireContext())
                    toggleToolBar(true)
                } else {
                    toggleToolBar(false)
                }
                checkSelectedStatus()

                return true
            }
        })



        mRecordAdapter.setOnRecordControllButtonCallBack(object : RecordAdapter.Companion.RecordControllButtonCallBack {
            override fun onControllButtonCLick(playRecord: PlayRecord) {
                // The play button on a grid item skips the menu dialog and goes straight to
                // playback.
                presenter!!.startPlayRecord(playRecord)
            }

        })



        contentView.findViewById<Button>(R.id.cancel_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mRecordAdapter.endSelected()
                toggleToolBar(false)
            }
        })


        contentView.findViewById<Button>(R.id.del_Btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The ids are read before endSelected below. That call runs right after the dialog
                // is shown and before the user answers, so the confirm callback deletes the ids
                // that were chosen when the button was pressed.
                val selecyedIds = mRecordAdapter.getSelecyedIds()
                MaterialDialog.Builder(requireContext())
                        .title(R.string.dialog_title_delelteSelected)
                        .positiveText(R.string.allow)
                        .negativeText(R.string.deny)
                        .onPositive(object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                presenter?.delPlayRecordList(selecyedIds)
                            }
                        })
                        .show()
                mRecordAdapter.endSelected()
                toggleToolBar(false)
            }
        })


        // view is already set when onViewCreated runs, so the !! holds as long as setepUI is only
        // called from there.
        view!!.findViewById<TextView>(R.id.back_btn).setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {
                requireActivity().finish()
            }
        })


        rootView.findViewById<ImageButton>(R.id.clear_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MaterialDialog.Builder(requireContext())
                        .title(R.string.dialog_title_delelteSelected)
                        .positiveText(R.string.allow)
                        .negativeText(R.string.deny)
                        .onPositive(object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                // The toast is shown as soon as the request goes to the presenter.
                                // The grid empties only when the presenter calls cleanPlayRecord
                                // on this view.
                                presenter!!.cleanPlayRecord()
                                Toast.makeText(requireContext(), R.string.playrecord_clean_done, Toast.LENGTH_SHORT).show()
                            }
                        })
                        .show()
            }
        })



        contentView.findViewById<Button>(R.id.selected_all).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                // Acts as a toggle: with every item selected it clears the selection, otherwise it
                // selects all items.
                if (mRecordAdapter.isSelectedAll()) {
                    mRecordAdapter.deSelectAll()
                } else {
                    mRecordAdapter.selectAll()
                }

                checkSelectedStatus()


            }
        })



    }

    private fun checkSelectedStatus() {
        // Writes the selection counts into the select-all button, for example 3 of 10 items, using
        // the other_selected_item format string.
        contentView.findViewById<Button>(R.id.selected_all).text = requireContext().resources.getString(R.string.other_selected_item,
                mRecordAdapter.selectedCount(),
                mRecordAdapter.allCount())

        // The check icon shows as selected only when every item is selected. With 9 of 10 selected
        // it shows the unselected icon.
        if (mRecordAdapter.isSelectedAll()) {
            contentView.findViewById<Button>(R.id.selected_all).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_item_selected_small,0,0,0)
        } else {
            contentView.findViewById<Button>(R.id.selected_all).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_item_unselected_small,0,0,0)
        }
    }


    private fun checkEmptyList() {

        // Decides the state from the adapter's list, not from the data passed in, so it shows the
        // right view after any add or remove.
        if (mRecordAdapter.lists.isEmpty()) {
            showEmptyView("");
        } else {
            showContentView();
        }
    }


    /**
     * 显示或隐藏顶部和底部工具条
     */
    private fun toggleToolBar(isShow: Boolean) {

        // The selection bars and the action bar are always shown in opposite states: true shows
        // the top and bottom bars and hides the action bar, and false does the reverse.
        if (isShow) {
            view!!.findViewById<View>(R.id.toolbar_top).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.toolbar_bottom).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.actionbar).visibility = View.GONE
        } else {
            view!!.findViewById<View>(R.id.toolbar_top).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.toolbar_bottom).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.actionbar).visibility = View.VISIBLE
        }

    }


    override fun showRecords(lists: List<PlayRecord>?) {
        mRecordAdapter.lists.clear()
        // The adapter is cleared first, so a null or empty result leaves no stale rows behind the
        // empty view.
        if (lists == null || lists.isEmpty()) {
            checkEmptyList()
            return
        }
        // Runs only when lists is non-empty, after the clear above, so the grid holds just this
        // result.
        mRecordAdapter.setRecord(lists)

        checkEmptyList()
    }

    /**
     * Runs after the presenter has cleared storage. Emptying the adapter and checking again swaps
     * in the empty view.
     */
    override fun cleanPlayRecord() {
        mRecordAdapter.cleanAllRecord()
        checkEmptyList()
    }

    override fun delPlayRecordList(lists: List<PlayRecord>?) {
        // A null list deletes nothing, but the empty check still runs.
        if (lists != null) mRecordAdapter.delRecordList(lists)


        checkEmptyList()
    }

    /**
     * If the deleted record was the last one, the check that follows switches to the empty view.
     */
    override fun delPlayReocord(record: PlayRecord) {
        mRecordAdapter.delRecord(record)
        checkEmptyList()
    }

    override fun showEmpty() {
        showEmptyView("")
    }

    companion object {
        /**
         * Class.toString adds a prefix, so the value is "class
         * zmob.com.magnetman.ui.record.RecordFragment", not the bare class name.
         */
        val TAG = RecordFragment::class.java.toString()
    }

}
