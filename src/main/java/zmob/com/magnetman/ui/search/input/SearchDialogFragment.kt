/*
 * A full-screen search dialog anchored to the top of the screen. Each edit of the input asks the
 * presenter for stored tips that match the keyword, and the presenter answers through
 * showSearchRecommand, which fills the adapter's list. The adapter shows a first row that searches
 * the typed text itself, followed by the tips, and it highlights the typed text in the rows.
 * Choosing a row, or pressing the keyboard's Go or Done action, passes the word to
 * goSearchByKeyWord and closes the dialog, and closing also tells the presenter to dispose its
 * subscriptions. The caller must assign goSearchByKeyWord before any search can run.
 */
package zmob.com.magnetman.ui.search.input

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.athkalia.emphasis.EmphasisTextView
import com.athkalia.emphasis.HighlightMode

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.data.local.autoCompelete.SearchTips
import zmob.com.magnetman.data.local.searchRecord.SearchRecord

/**
 * The Context comes in through the constructor and is kept in mContext for the presenter and the
 * adapter; the lint check that requires a no-argument fragment constructor is suppressed.
 */
@SuppressLint("ValidFragment")
class SearchDialogFragment(context: Context) : DialogFragment(), TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener, SearchDialogContract.View {

    var mSearchRecommandAdapter: SearchRecommandAdapter? = null
    /**
     * This is lateinit and must be set by the caller; if goSearch reads it before then, an
     * UninitializedPropertyAccessException is thrown.
     */
    override lateinit var goSearchByKeyWord: ((keyWord: String) -> Unit)
    override var presenter: SearchDialogContract.Presenter? = null
    private var mContext: Context = context;
    /**
     * Holds the handle returned when the keyboard-visibility listener is registered in
     * onViewCreated.
     */
    private var keyboardListener: Unregistrar? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when it runs before the dialog is created, which is why it is
        // called here in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogTheme);
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Every time the view is created, a fresh presenter is built with this fragment as its
        // view.
        presenter = SearchDialogPresenter(mContext, this)
        var rootView = inflater!!.inflate(R.layout.fragment_search_editdialog, container, false);
        // The input takes focus so that the soft keyboard, which is forced visible just below, has
        // a target.
        rootView.findViewById<EditText>(R.id.search_text).requestFocus()
        //始终显示软键盘
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        return rootView
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView()!!.findViewById<ImageButton>(R.id.back_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss();
            }
        })

        getView()!!.findViewById<EditText>(R.id.search_text).addTextChangedListener(this)

        getView()!!.findViewById<EditText>(R.id.search_text).onFocusChangeListener = this
        getView()!!.findViewById<EditText>(R.id.search_text).setOnEditorActionListener(this);
        // Hiding the soft keyboard closes the whole dialog, so the dialog only stays up while the
        // keyboard is showing. The listener is removed with the view.
        keyboardListener = KeyboardVisibilityEvent.registerEventListener(activity, object : KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean) {
                if (!isOpen) {
                    dismiss()
                }
            }

        })

        // Clearing the text runs afterTextChanged with empty input, which sets the highlight
        // string to null and hides this button again.
        getView()!!.findViewById<ImageButton>(R.id.cancel_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getView()!!.findViewById<EditText>(R.id.search_text).setText("");
            }
        })

        // The new adapter starts with a null highlight string, so getItemCount returns 0 and no
        // rows show until the user types.
        mSearchRecommandAdapter = SearchRecommandAdapter(mContext);
        getView()!!.findViewById<RecyclerView>(R.id.recommand_list).layoutManager = LinearLayoutManager(mContext)
        getView()!!.findViewById<RecyclerView>(R.id.recommand_list).adapter = mSearchRecommandAdapter

        mSearchRecommandAdapter!!.setOnItemClickListener(object : OnRecycleItemClickListener {
            override fun onItemClick(view: View?, postion: Int) {
                var keyWord: String
                // Row 0 is the row that searches the typed text, so it reads the live input; any
                // other row n maps to list[n - 1]. For example, tapping position 3 searches the
                // title of list[2].
                if (postion == 0) {
                    keyWord = getView()!!.findViewById<EditText>(R.id.search_text).text.toString()
                } else {
                    keyWord = mSearchRecommandAdapter!!.list.get(postion - 1).title!!
                }
                goSearch(keyWord)
            }

            // Long clicks are consumed and do nothing.
            override fun onItemLongClick(view: View, position: Int) :Boolean{
                return true
            }
        })
    }


    override fun onStart() {
        super.onStart()
        dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Colouring the status bar needs API 21, so on older versions the bar keeps its default
        // look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            dialog.window.statusBarColor = resources.getColor(R.color.white)
        }

        // These attributes set the final window size and placement: full width, a height taken
        // from getHeight, a 0.4 dim behind the window, and gravity at the top.
        val attributes = dialog.window!!.attributes
        attributes.dimAmount = 0.4f
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        // getHeight always returns -1 here, so the WRAP_CONTENT branch runs; a positive return
        // value would give a fixed height in pixels.
        if (getHeight() > 0) {
            attributes.height = getHeight()
        } else {
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        attributes.gravity = Gravity.TOP
        dialog.window!!.attributes = attributes

        // The light status bar flag draws dark status bar icons, so they stay readable on the
        // white bar set above.
        dialog.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    public fun getHeight(): Int {
        return -1
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }


    /**
     * The back button, the keyboard listener and goSearch all close the dialog through this
     * override, so on those paths the presenter's disposables are released before the dialog goes
     * away.
     */
    override fun dismiss() {
        presenter?.onDestory()
        super.dismiss()
    }

    override fun onDestroyView() {
        keyboardListener?.unregister()
        super.onDestroyView()
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Empty input sets the highlight string to null, so getItemCount returns 0 and the list
        // disappears from view; the stored tips remain in list.
        if (s == null || s.length == 0) {

            mSearchRecommandAdapter!!.setHightLightString(null)

            getView()!!.findViewById<ImageButton>(R.id.cancel_btn).visibility = View.GONE

        } else {
            // The old tips are dropped and the typed text is set at once, so only the search row
            // shows until the presenter answers through showSearchRecommand.
            mSearchRecommandAdapter!!.list.clear()
            mSearchRecommandAdapter!!.setHightLightString(getView()!!.findViewById<EditText>(R.id.search_text).text.toString())
            presenter?.requestSearchRecommand(getView()!!.findViewById<EditText>(R.id.search_text).text.toString())

            getView()!!.findViewById<ImageButton>(R.id.cancel_btn).visibility = View.VISIBLE;
        }
    }

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only Go and Done start a search. Returning false, for other actions or for empty text,
        // leaves the event to the default handling.
        if ((actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_DONE)) {
            if (view!!.text == null || view.text.length == 0) {
                return false;
            }
            //实现搜索功能
            goSearch(view.text.toString())
            return true;
        }
        return false;
    }

    /**
     * The presenter calls this with the tips for a keyword; a null list leaves only the search
     * row. Setting the highlight string again refreshes the list, and if the input was emptied
     * before the answer arrived, the empty but non-null string makes the rows show again without
     * highlighting.
     */
    override fun showSearchRecommand(lists: List<SearchTips>?) {
        mSearchRecommandAdapter!!.list.clear();
        if (lists != null) {
            mSearchRecommandAdapter!!.list.addAll(lists)
        }
        mSearchRecommandAdapter!!.setHightLightString(getView()!!.findViewById<EditText>(R.id.search_text).text.toString())
    }

    override fun showSearchhistory(lists: List<SearchRecord>?) {
        mSearchRecommandAdapter!!.list.clear()
        if (lists != null) {
            mSearchRecommandAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Empty words are ignored; otherwise the callback runs first and the dialog closes after it.
     */
    private fun goSearch(word: String) {
        if (word.isEmpty()) {
            return;
        }
        goSearchByKeyWord(word)
        dismiss()
    }

    /**
     * Row 0 is the search row built from hightLightString, and rows 1 to list.size show list
     * entries shifted by one.
     */
    class SearchRecommandAdapter(context: Context) : RecyclerView.Adapter<SearchRecommandAdapter.FolderViewHolder>() {
        var list: MutableList<SearchTips> = mutableListOf<SearchTips>()
        var context: Context = context
        private var hightLightString: String? = null
        private var mOnItemClickListener: OnRecycleItemClickListener? = null

        fun setHightLightString(world: String?) {
            hightLightString = world
            notifyDataSetChanged()
        }

        fun setOnItemClickListener(onItemClickListener: OnRecycleItemClickListener) {
            mOnItemClickListener = onItemClickListener
        }


        /**
         * The click listener is attached once per created view and reads the position from the
         * view's tag. onBindViewHolder rewrites that tag on each bind, so a recycled view reports
         * its current position.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
            var view = LayoutInflater.from(context).inflate(R.layout.item_search_recommand, parent, false)
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener!!.onItemClick(v, v.tag as Int)
                    }
                }
            })
            return FolderViewHolder(view)
        }

        override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
            holder.itemView.setTag(position)
            if (position == 0) {
                // The search_go_search_word string resource is formatted with the typed text.
                holder.titleTextView.text = context.resources.getString(R.string.search_go_search_word, hightLightString);
                holder.imageView.setImageResource(R.drawable.ic_search_prefix)
                holder.titleTextView.setTypeface(holder.titleTextView.getTypeface(), Typeface.ITALIC);
            } else {
                holder.titleTextView.text = list.get(position - 1).title
                holder.imageView.setImageResource(R.drawable.ic_tag_prefix)
                // Views are recycled, so a row that was bound as the italic search row is set back
                // to a normal style here.
                holder.titleTextView.setTypeface(Typeface.create(holder.titleTextView.getTypeface(), Typeface.NORMAL));
            }
            // Highlighting is applied only for non-empty text, and matching ignores case.
            if (hightLightString != null) {
                if (hightLightString!!.length > 0) {
                    holder.titleTextView.setTextToHighlight(hightLightString)
                    holder.titleTextView.textHighlightColor = R.color.red
                    holder.titleTextView.isCaseInsensitive = true
                    holder.titleTextView.highlightMode = HighlightMode.TEXT
                    holder.titleTextView.highlight();
                }
            }
        }

        /**
         * For example, three tips with typed text give 4 rows, while a null highlight string gives
         * 0 rows whatever the list holds.
         */
        override fun getItemCount(): Int {
            if (hightLightString == null) {
                return 0;
            }
            return list.size + 1;
        }

        class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var titleTextView: EmphasisTextView = view.findViewById(R.id.item_title)
            var imageView: ImageView = view.findViewById(R.id.item_image)
        }
    }
}
