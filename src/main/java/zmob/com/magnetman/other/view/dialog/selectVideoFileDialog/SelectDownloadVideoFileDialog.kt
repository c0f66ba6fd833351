/*
 * Bottom-sheet dialog that lists OZMenuItem entries and returns the one the user taps. The caller
 * sets lists and the callback before the dialog is shown. bindView copies lists into the adapter
 * once and then wires the row click and the close button. Tapping a row passes that item to
 * onSelectVideoIndex and then dismisses; onDialogDismiss is not called on that path. The close
 * button dismisses first and then calls onDialogDismiss. Because the callback is lateinit,
 * setmSelectVideoCallBack must run before any tap or close.
 */
package zmob.com.magnetman.other.view.dialog.selectVideoFileDialog

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.widget.ImageButton
import me.shaohui.bottomdialog.BaseBottomDialog
import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.other.view.dialog.selectDownloadVideoFileDialog.OZMenuItem

class SelectDownloadVideoFileDialog : BaseBottomDialog() {
    private lateinit var mSelectVideoCallBack: SelectDownloadVideoCallBack
    private lateinit var mPlayVideoAdapter: SelectedDownloadVideoAdapter

    /**
     * Copied into the adapter only in bindView; null leaves the list empty, and later changes are
     * not shown.
     */
    var lists: List<OZMenuItem>? = null

    fun setmSelectVideoCallBack(mSelectVideoCallBack: SelectDownloadVideoCallBack) {
        this.mSelectVideoCallBack = mSelectVideoCallBack
    }

    override fun bindView(v: View?) {
        mPlayVideoAdapter = SelectedDownloadVideoAdapter(context!!)
        if(lists!=null) mPlayVideoAdapter.list.addAll(lists!!)

        v!!.findViewById<RecyclerView>(R.id.files_list).layoutManager = LinearLayoutManager(requireContext());
        (v!!.findViewById<RecyclerView>(R.id.files_list).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        v!!.findViewById<RecyclerView>(R.id.files_list).adapter = mPlayVideoAdapter
        mPlayVideoAdapter.setOnItemClickListener(object : OnRecycleItemClickListener {
            override fun onItemClick(view: View?, postion: Int) {
                if (mSelectVideoCallBack != null) {
                    // The position comes from the adapter's own list, which holds the same items
                    // as lists at bind time.
                    val item = mPlayVideoAdapter.list[postion]
                    mSelectVideoCallBack!!.onSelectVideoIndex(item)
                    dismiss()
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })

        // The order here is dismiss first, then the callback, which is the reverse of the
        // item-selection path.
        v.findViewById<ImageButton>(R.id.close_btn).setOnClickListener {
            dismiss()
            if (mSelectVideoCallBack != null) {
                mSelectVideoCallBack!!.onDialogDismiss()
            }
        }

    }

    override fun getDimAmount(): Float {
        return 0.7f
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_select_download
    }


}
