/*
 * Shows a bottom-sheet form for adding or editing a favorite web page, prefilled from title and
 * url; editMode switches the heading and the button label. The class is its own TextWatcher on
 * both fields and enables done only when both fields are non-empty and the URL starts with "http".
 * Done passes the field texts to FavoriteDialogCallback and then closes. dismiss and onCancel both
 * hide the keyboard and call onDialogDimiss, so a done tap gives onAddFavoriteWeb followed by
 * onDialogDimiss.
 */
package zmob.com.magnetman.other.view.dialog.favoriteDialog

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.karlgao.materialroundbutton.MaterialButton

import me.shaohui.bottomdialog.BaseBottomDialog

import zmob.com.magnetman.R
import zmob.com.magnetman.application.MyApp

class FavoriteDialog : BaseBottomDialog(), TextWatcher {


    var title: String? = null
    var url: String? = null
    var editMode = false

    private var mTitleEditText: EditText? = null
    private var mUrlEditText: EditText? = null
    private var mDialogTitle: TextView? = null
    private var mDoneBtn: MaterialButton? = null

    /**
     * While this is unset, done taps do nothing and the dialog stays open.
     */
    private var mOnDialoadCallback: FavoriteDialogCallback? = null

    override fun getLayoutRes(): Int {
        return R.layout.dialog_add_favorite
    }

    override fun bindView(v: View?) {
        mDialogTitle = v!!.findViewById<View>(R.id.dialoag_title) as TextView
        mTitleEditText = v.findViewById<View>(R.id.favorite_title_edittext) as EditText
        mUrlEditText = v.findViewById<View>(R.id.favorite_url_edittext) as EditText
        mTitleEditText!!.setText(title)
        mUrlEditText!!.setText(url)
        // The watchers are attached after setText, so the prefilled values do not pass through
        // afterTextChanged. The button state is first computed on the next edit.
        mTitleEditText!!.addTextChangedListener(this)
        mUrlEditText!!.addTextChangedListener(this)

        mDoneBtn = v.findViewById<View>(R.id.done_btn) as MaterialButton

        if (editMode){
            mDialogTitle!!.setText(R.string.broswer_favorite_tiltle_edit)
            mDoneBtn!!.text = MyApp.instance.applicationContext.resources.getString(R.string.edit)
        }

        // Posted so the keyboard request runs later on the UI thread, after bindView has returned.
        mTitleEditText!!.post {
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(mTitleEditText, 0)
        }

        mDoneBtn!!.setOnClickListener {
            val title = mTitleEditText!!.text.toString()
            val url = mUrlEditText!!.text.toString()
            if (mOnDialoadCallback != null) {
                mOnDialoadCallback!!.onAddFavoriteWeb(title, url)
                dismiss()
            }
        }
    }

    fun setOnDialoadCallback(onDialoadCallback: FavoriteDialogCallback) {
        mOnDialoadCallback = onDialoadCallback
    }

    override fun getDimAmount(): Float {
        return 0.7f
    }

    /**
     * Hides the keyboard with the title field's window token before the window goes away, then
     * notifies the callback.
     */
    override fun dismiss() {
        mTitleEditText!!.clearFocus()
        val inputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(mTitleEditText!!.windowToken, 0)
        if (mOnDialoadCallback != null) {
            mOnDialoadCallback!!.onDialogDimiss()
        }
        super.dismiss()
    }

    override fun onCancel(dialog: DialogInterface?) {
        mTitleEditText!!.clearFocus()
        val inputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(mTitleEditText!!.windowToken, 0)

        if (mOnDialoadCallback != null) {
            mOnDialoadCallback!!.onDialogDimiss()
        }
        super.onCancel(dialog)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // For example, title "a" with URL "ftp.x" disables done, while the same title with
        // "http:x" enables it, since only the prefix is checked.
        if (mTitleEditText!!.text.isNotEmpty() && mUrlEditText!!.text.isNotEmpty() && mUrlEditText!!.text.toString().startsWith("http"))
        {
            mDoneBtn!!.isEnabled = true
        }else
        {
            mDoneBtn!!.isEnabled = false
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
}
