/*
 * Shows a bottom-sheet action menu for one download task and reports the chosen action as an index
 * through DownloadMenuSelectCallBack: 0 for the control button, 1 for play, 2 for delete. task and
 * downloadPresenter must be set before the view is bound. bindView reads the task status and, for
 * tasks that are not queued, asks the presenter whether the queue is full, then sets the control
 * label and whether play is shown. Each tap reports its index before the dismiss call.
 */
package zmob.com.magnetman.other.view.dialog.downloadMenuDialog

import android.view.View
import android.widget.Button

import me.shaohui.bottomdialog.BaseBottomDialog

import zmob.com.magnetman.R
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus
import zmob.com.magnetman.ui.download.downloadPresenter.MainDownloadContract

class DownloadMenuDialog : BaseBottomDialog() {

    var task: TaskItem? = null
    var downloadPresenter: MainDownloadContract.Presenter? = null

    private var mDownloadMenuSelectCallBack: DownloadMenuSelectCallBack? = null

    override fun getLayoutRes(): Int {
        return R.layout.dialog_download_menu
    }

    override fun bindView(v: View?) {

        // DOWNLOADING, QUEUE and INIT get the stop label; every other status gets resume.
        when (task!!.taskStatus) {
            TaskStatus.DOWNLOADING,
            TaskStatus.QUEUE,
            TaskStatus.INIT  -> v!!.findViewById<Button>(R.id.control_btn).setText(R.string.stop)

            else -> v!!.findViewById<Button>(R.id.control_btn).setText(R.string.resume)
        }
        if (task!!.taskStatus == TaskStatus.QUEUE){
            v!!.findViewById<Button>(R.id.play_btn).visibility = View.GONE
            v!!.findViewById<View>(R.id.play_btn_divier).visibility = View.GONE
        }else{
            // Play and its divider are hidden for a queued task, or for a paused task while the
            // presenter reports a full queue. For example, PAUSE with isFullQueue() true hides
            // play, and PAUSE with false shows it.
            if (downloadPresenter!!.isFullQueue() && task!!.taskStatus == TaskStatus.PAUSE){
                v!!.findViewById<Button>(R.id.play_btn).visibility = View.GONE
                v!!.findViewById<View>(R.id.play_btn_divier).visibility = View.GONE
            }else{
                v!!.findViewById<Button>(R.id.play_btn).visibility = View.VISIBLE
                v!!.findViewById<View>(R.id.play_btn_divier).visibility = View.VISIBLE
            }
        }

        v!!.findViewById<Button>(R.id.control_btn).setOnClickListener {

            mDownloadMenuSelectCallBack?.onSelectIndex(0)
            dismiss()
        }

        v.findViewById<Button>(R.id.play_btn).setOnClickListener {

            mDownloadMenuSelectCallBack?.onSelectIndex(1)
            dismiss()
        }

        v.findViewById<Button>(R.id.del_btn).setOnClickListener {

            mDownloadMenuSelectCallBack?.onSelectIndex(2)
            dismiss()
        }
    }

    override fun getDimAmount(): Float {
        return 0.7f
    }


    fun setDownloadMenuSelectCallBack(downloadMenuSelectCallBack: DownloadMenuSelectCallBack) {
        mDownloadMenuSelectCallBack = downloadMenuSelectCallBack
    }
}
