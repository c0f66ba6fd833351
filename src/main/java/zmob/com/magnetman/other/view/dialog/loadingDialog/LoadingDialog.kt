/*
 * Shows a bottom-sheet loading dialog with a title, which the user can close only with its cancel
 * button. The caller sets title and the callback before the dialog is shown, because bindView
 * reads both once when it builds the view. A press on the button notifies the callback, if one is
 * set, and then dismisses the dialog.
 */
package zmob.com.magnetman.other.view.dialog.loadingDialog

import android.view.View
import android.widget.TextView
import com.karlgao.materialroundbutton.MaterialButton
import me.shaohui.bottomdialog.BottomDialog
import zmob.com.magnetman.R

class LoadingDialog : BottomDialog() {


    /**
     * Read only in bindView, so a change after the view is bound does not update the text; null
     * shows an empty label.
     */
    var title: String? = null
    public fun setOnLoadingCackBacll(cb: LoadingCackBacll?){
        this.loadingCackBacll = cb
    }
    /**
     * Optional; when null, the cancel button only dismisses the dialog.
     */
    private var loadingCackBacll: LoadingCackBacll? = null


    override fun bindView(v: View?) {
        super.bindView(v)
        // The dialog reads the cancelable field, not isCancelable(), and closing on an outside
        // touch would make it cancelable again.
        setCancelable(false)
        setCancelOutside(false)

        v!!.findViewById<TextView>(R.id.progressBar_title).text = title

        // The callback runs before dismiss, so the listener sees the cancel while the dialog is
        // still attached.
        v!!.findViewById<MaterialButton>(R.id.cancel_btn).setOnClickListener {
            if(loadingCackBacll!=null){
                loadingCackBacll!!.onLoadingDialogCancel()
            }

            dismiss()
        }

    }

    /**
     * Always false, which matches setCancelable(false) above.
     */
    override fun isCancelable(): Boolean {
        return false
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_loading
    }

    override fun getDimAmount(): Float {
        return 0.6f
    }

}
