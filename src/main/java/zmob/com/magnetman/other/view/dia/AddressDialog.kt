package zmob.com.magnetman.other.view.dia

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import me.shaohui.bottomdialog.BaseBottomDialog

import zmob.com.magnetman.R

/**
 * Address bar input of the browser. Set the holder string before showing, because bindView reads
 * it only once.
 */
class AddressDialog : BaseBottomDialog() {

    private var holderString: String? = null
    private var mEditText: EditText? = null
    private var mOnDialoadCallback: AddressDialogCallBack? = null

    /**
     * Prefills the field with the current address.
     */
    fun setHolderString(holder: String) {
        holderString = holder
    }

    fun setOnDialoadCallback(onDialoadCallback: AddressDialogCallBack) {
        mOnDialoadCallback = onDialoadCallback
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_address
    }

    override fun bindView(v: View?) {
        mEditText = v!!.findViewById<View>(R.id.address_edittext) as EditText
        if (holderString != null) {
            mEditText!!.setText(holderString)
            mEditText!!.selectAll()
        }
        mEditText!!.post {
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(mEditText, 0)
        }
        mEditText!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                submit()
                true
            } else {
                false
            }
        }
        v.findViewById<Button>(R.id.address_go_btn).setOnClickListener { submit() }
    }

    /**
     * An empty field does nothing. An address without a scheme gets "http://", so the web view can
     * load it.
     */
    private fun submit() {
        var url = mEditText!!.text.toString().trim()
        if (url.isEmpty()) {
            return
        }
        if (!url.contains("://")) {
            url = "http://" + url
        }
        mOnDialoadCallback?.onUrlsumit(url)
        dismiss()
    }

    /**
     * Every call to dismiss reports onDialogDimiss, so a submit yields onUrlsumit followed by
     * onDialogDimiss.
     */
    override fun dismiss() {
        super.dismiss()
        mOnDialoadCallback?.onDialogDimiss()
    }

    override fun getDimAmount(): Float {
        return 0.7f
    }
}
