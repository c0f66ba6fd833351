/*
 * Bottom-sheet dialog where the user types or pastes a link. Done accepts the link only if
 * RegexUtils.isDownloadableUrl approves it, then passes it to the registered AddLinkDialogCallBack
 * and closes. onCreate fetches the clipboard service before bindView runs, so the clipboard field
 * is ready when the paste button's visibility is chosen. A rejected link shows an error label, and
 * the text watcher hides it again on the next edit. Every call to dismiss, including the one after
 * an accepted link, also fires onDialogDimiss.
 */
package zmob.com.magnetman.other.view.dialog.InputDialog

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.karlgao.materialroundbutton.MaterialButton
import me.shaohui.bottomdialog.BaseBottomDialog
import zmob.com.magnetman.R
import zmob.com.magnetman.other.Utils.RegexUtils

class AddLinkDialog : BaseBottomDialog() {

    private var mOnDialoadCallback: AddLinkDialogCallBack? = null
    override fun getLayoutRes(): Int {
        return R.layout.dialog_add_link
    }

    fun setOnDialoadCallback(onDialoadCallback: AddLinkDialogCallBack) {
        mOnDialoadCallback = onDialoadCallback
    }


    private var mPasteBtn: MaterialButton? = null
    private var mDoneBtn: MaterialButton? = null
    private var mEditText: EditText? = null
    private var mErrorText: TextView? = null
    private var mClipboard: ClipboardManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mClipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    override fun bindView(v: View?) {
        mDoneBtn = v!!.findViewById<View>(R.id.done_btn) as MaterialButton
        mPasteBtn = v.findViewById<View>(R.id.paste_btn) as MaterialButton
        mEditText = v.findViewById<View>(R.id.edit_text) as EditText
        mErrorText = v.findViewById<View>(R.id.error_info) as TextView

        // The request to show the keyboard is posted to the edit text's queue, so it runs after
        // the view is laid out rather than during binding.
        mEditText!!.post {
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(mEditText, 0)
        }

        //剪切板是否有数据
        if (!mClipboard!!.hasPrimaryClip()) {
            mPasteBtn!!.visibility = View.GONE
        } else {
            mPasteBtn!!.visibility = View.VISIBLE
        }

        mPasteBtn!!.setOnClickListener {
            // Pasting replaces the whole field and triggers onTextChanged, which hides any error
            // left from an earlier rejected link.
            val text = mClipboard!!.text.toString()
            mEditText!!.setText(text)
        }
        mDoneBtn!!.setOnClickListener {
            val link = mEditText!!.text.toString()
            if (RegexUtils.isDownloadableUrl(link)) {
                mOnDialoadCallback?.let {
                    it.onGetDownloadableLink(link)
                }
                // The link is delivered before dismissing, so onGetDownloadableLink always runs
                // before onDialogDimiss for an accepted link.
                dismiss()
            } else {
                mErrorText!!.visibility = View.VISIBLE
            }
        }
        mEditText!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (mErrorText!!.visibility != View.GONE) {
                    mErrorText!!.visibility = View.GONE
                }
            }
        })
    }

    override fun dismiss() {
        super.dismiss()
        mOnDialoadCallback?.let {
            it.onDialogDimiss()
        }
    }

    //阴影深度
    override fun getDimAmount(): Float {
        return 0.7f
    }

}
