/*
 * Bottom-sheet menu with two choices. The play button reports index 0 and the delete button
 * reports index 1 through the registered DownloadMenuSelectCallBack, and each click then closes
 * the dialog. If no callback was set, a click only closes the dialog.
 */
package zmob.com.magnetman.other.view.dialog.CompeleteMenuDialog

import android.view.View
import android.widget.Button
import me.shaohui.bottomdialog.BaseBottomDialog
import zmob.com.magnetman.R
import zmob.com.magnetman.other.view.dialog.downloadMenuDialog.DownloadMenuSelectCallBack

class CompeleteMenuDialog : BaseBottomDialog() {


    private var mDownloadMenuSelectCallBack: DownloadMenuSelectCallBack? = null

    fun setDownloadMenuSelectCallBack(downloadMenuSelectCallBack: DownloadMenuSelectCallBack) {
        mDownloadMenuSelectCallBack = downloadMenuSelectCallBack
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_compelete_menu
    }

    override fun bindView(v: View?) {
        // The view passed in must not be null, because the !! here throws before any listener is
        // wired.
        v!!.findViewById<Button>(R.id.play_btn).setOnClickListener {
            mDownloadMenuSelectCallBack?.onSelectIndex(0)
            dismiss()
        }
        v.findViewById<Button>(R.id.del_btn).setOnClickListener {
            mDownloadMenuSelectCallBack?.onSelectIndex(1)
            dismiss()
        }

    }

    //阴影深度
    override fun getDimAmount(): Float {
        return 0.7f
    }

}
