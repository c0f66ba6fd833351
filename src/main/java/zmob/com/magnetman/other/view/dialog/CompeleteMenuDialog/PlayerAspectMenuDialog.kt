/*
 * Bottom-sheet menu with five buttons, btn_01 to btn_05, that report indices 0 to 4 in that order
 * through the shared DownloadMenuSelectCallBack before the dialog closes. The close button
 * dismisses without reporting any index, so the receiver sees no selection. The callback must be
 * set before a click for the click to reach it. If it is unset, clicks only dismiss.
 */
package zmob.com.magnetman.other.view.dialog.CompeleteMenuDialog

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import me.shaohui.bottomdialog.BaseBottomDialog
import zmob.com.magnetman.R
import zmob.com.magnetman.other.view.dialog.downloadMenuDialog.DownloadMenuSelectCallBack

class PlayerAspectMenuDialog : BaseBottomDialog() {

    private var mDownloadMenuSelectCallBack: DownloadMenuSelectCallBack? = null

    fun setDownloadMenuSelectCallBack(downloadMenuSelectCallBack: DownloadMenuSelectCallBack) {
        mDownloadMenuSelectCallBack = downloadMenuSelectCallBack
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_aspect_menu
    }

    override fun bindView(v: View?) {
        // Indices follow button position, so btn_03 reports 2; renumbering or adding buttons
        // changes what every receiver's index means.
        v!!.findViewById<Button>(R.id.btn_01).setOnClickListener {
            mDownloadMenuSelectCallBack?.onSelectIndex(0)
            dismiss()
        }
        v.findViewById<Button>(R.id.btn_02).setOnClickListener {
            mDownloadMenuSelectCallBack?.onSelectIndex(1)
            dismiss()
        }
        v.findViewById<Button>(R.id.btn_03).setOnClickListener {
            mDownloadMenuSelectCallBack?.onSelectIndex(2)
            dismiss()
        }
        v.findViewById<Button>(R.id.btn_04).setOnClickListener {
            mDownloadMenuSelectCallBack?.onSelectIndex(3)
            dismiss()
        }
        v.findViewById<Button>(R.id.btn_05).setOnClickListener {
            mDownloadMenuSelectCallBack?.onSelectIndex(4)
            dismiss()
        }
        v.findViewById<ImageButton>(R.id.close_btn).setOnClickListener {
            dismiss()
        }
    }
    //阴影深度
    override fun getDimAmount(): Float {
        return 0.7f
    }
}
