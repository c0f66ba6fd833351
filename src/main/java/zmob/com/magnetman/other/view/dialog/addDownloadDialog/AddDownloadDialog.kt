/*
 * Shows a bottom sheet with a title and URL, and reports the user's choice through an
 * AddDownloadDialogCallBack. Each button first dismisses the sheet and then calls its callback
 * method; play and done pass the current url. title and url must be set before the view is bound,
 * because bindView copies them into the text views only once.
 */
package zmob.com.magnetman.other.view.dialog.addDownloadDialog

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.karlgao.materialroundbutton.MaterialButton

import me.shaohui.bottomdialog.BaseBottomDialog

import zmob.com.magnetman.R

class AddDownloadDialog : BaseBottomDialog() {

    var title: String? = null
    var url: String? = null

    /**
     * Optional. When unset, button taps still dismiss the dialog but notify no one.
     */
    private var mAddDownloadDialogCallBack: AddDownloadDialogCallBack? = null

    override fun getLayoutRes(): Int {
        return R.layout.dialog_add_download
    }

    override fun bindView(v: View?) {
        val titleTextView = v!!.findViewById<TextView>(R.id.edit_title_text)
        titleTextView.text = title

        val urlTextView = v.findViewById<TextView>(R.id.edit_url_text)
        urlTextView.text = url

        val cancelBtn = v.findViewById<ImageButton>(R.id.cancel_btn)

        cancelBtn.setOnClickListener {
            dismiss()
            mAddDownloadDialogCallBack?.onDialogDismiss()
        }

        val playBtn = v.findViewById<MaterialButton>(R.id.play_btn)
        playBtn.setOnClickListener {
            dismiss()
            mAddDownloadDialogCallBack?.onAddPlayNow(url!!)
        }

        val doneBtn = v.findViewById<MaterialButton>(R.id.done_btn)
        doneBtn.setOnClickListener {
            dismiss()
            mAddDownloadDialogCallBack?.onAddDownload(url!!)
        }
    }

    override fun getDimAmount(): Float {
        return 0.7f
    }

    /**
     * A tap outside also closes the sheet, but no code here calls onDialogDismiss on that path;
     * only the cancel button does.
     */
    override fun getCancelOutside(): Boolean {
        return true
    }

    fun setAddDownloadDialogCallBack(addDownloadDialogCallBack: AddDownloadDialogCallBack) {
        mAddDownloadDialogCallBack = addDownloadDialogCallBack
    }
}
