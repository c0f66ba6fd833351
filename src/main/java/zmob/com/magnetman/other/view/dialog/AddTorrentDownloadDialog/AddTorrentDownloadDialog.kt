/*
 * Shows a bottom sheet of a torrent's sub-files, where the user picks files to download or one to
 * play. bindView fills a selectable adapter from torrentInfo and wires the buttons.
 * checkViewStatus redraws the select-all label and the play button after each selection change.
 * torrentInfo must be set before bindView runs, and the callback must be set before any button is
 * tapped.
 */
package zmob.com.magnetman.other.view.dialog.AddTorrentDownloadDialog

import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import com.karlgao.materialroundbutton.MaterialButton
import com.xunlei.downloadlib.parameter.TorrentInfo

import me.shaohui.bottomdialog.BaseBottomDialog

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener

class AddTorrentDownloadDialog : BaseBottomDialog() {

    /**
     * Created in bindView; its selectMovieIndex holds positions into its list.
     */
    private lateinit var fileAdapter: TorrrentInfoAdapter
    var title: String? = null
    var torrentInfo: TorrentInfo? = null
    private lateinit var mAddTorrentSelectCallBack: AddTorrentSelectCallBack

    fun setAddTorrentSelectCallBack(mAddTorrentSelectCallBack: AddTorrentSelectCallBack) {
        this.mAddTorrentSelectCallBack = mAddTorrentSelectCallBack
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_add_torrent_download
    }

    override fun bindView(v: View?) {
        fileAdapter = TorrrentInfoAdapter(context!!)
        v!!.findViewById<RecyclerView>(R.id.files_list).layoutManager = LinearLayoutManager(requireContext())
        //禁用Change动画
        (v.findViewById<RecyclerView>(R.id.files_list).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        v.findViewById<RecyclerView>(R.id.files_list).adapter = fileAdapter
        fileAdapter.setOnItemClickListener(object : OnRecycleItemClickListener {

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

            override fun onItemClick(view: View?, postion: Int) {
                // Passes the tapped position so the play button can depend on that file's type.
                checkViewStatus(v, postion)
            }
        })
        // Selection indexes are positions in this copied sub-file list.
        fileAdapter.list.addAll(torrentInfo!!.mSubFileInfo)
        fileAdapter.notifyDataSetChanged()
        //全选
        v.findViewById<Button>(R.id.selected_all).setOnClickListener {
            // Acts as a toggle: with 3 of 5 selected it selects all 5, and with 5 of 5 it clears
            // them.
            if (fileAdapter.selectMovieIndex.size == fileAdapter.list.size) {
                fileAdapter.unSelectAll()
            } else {
                fileAdapter.selectedAll()
            }
            // -1 means no single tapped item, so the play button is hidden after a bulk change.
            checkViewStatus(v, -1)
        }
        //关闭
        v.findViewById<ImageButton>(R.id.close_btn).setOnClickListener {
            dismiss()
            mAddTorrentSelectCallBack?.let { it.onDialogDismiss() }
        }
        //播放
        v.findViewById<MaterialButton>(R.id.play_btn).setOnClickListener {
            // The dialog closes even when the selection is not exactly one file; in that case no
            // callback fires.
            dismiss()
            if (mAddTorrentSelectCallBack != null) {
                if (fileAdapter.selectMovieIndex.size == 1) {
                    val index = fileAdapter.selectMovieIndex[0]
                    mAddTorrentSelectCallBack!!.onSelectTorrentPlayIndex(index)
                }
            }
        }
        //完成
        v.findViewById<MaterialButton>(R.id.done_btn).setOnClickListener {
            // An empty selection shows an error and leaves the dialog open.
            if (fileAdapter.selectMovieIndex.size == 0) {
                shoeErrorMessage(R.string.download_seletec_no_subfile_tips)

                return@setOnClickListener
            } else {
                var videoOk = false
                for (pos in fileAdapter.selectMovieIndex) {
                    val item = fileAdapter.list[pos]
                    // Extension is the text after the last dot, lowercased: "Movie.MKV" gives
                    // "mkv". A name with no dot yields the whole name, which matches nothing.
                    when (item.mFileName.substring(item.mFileName.lastIndexOf(".") + 1).toLowerCase()) {
                        "rm", "3gp", "avi", "flv", "mkv", "mp4", "mov", "mpg", "wmv", "mpeg", "rmvb" -> {
                            videoOk = true
                            // One video file anywhere in the selection is enough to accept the
                            // whole selection.
                            break
                        }
                        else -> {
                        }
                    }
                }
                if (!videoOk) {
                    shoeErrorMessage(R.string.download_seletec_no_videofile_tips)
                    return@setOnClickListener
                }
            }

            if (mAddTorrentSelectCallBack != null) {
                mAddTorrentSelectCallBack!!.onSelectTorrentIndex(fileAdapter.selectMovieIndex)
            }
            // Dismissed after the callback; play dismisses before it.
            dismiss()
        }
        // Initial render with -1, so the label shows the current counts and play starts hidden.
        checkViewStatus(v, -1)
    }

    /**
     * The label shows the selected count and the total count, for example 2 and 5. Play is shown
     * only when a specific item was tapped, exactly one file is selected, and the tapped item has
     * a video extension.
     */
    private fun checkViewStatus(v: View, index: Int) {
        // An empty list with no selection also counts as all selected (0 == 0).
        if (fileAdapter.selectMovieIndex.size == fileAdapter.list.size) {
            v.findViewById<Button>(R.id.selected_all).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_item_selected_small, 0, 0, 0)
        } else {
            v.findViewById<Button>(R.id.selected_all).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_item_unselected_small, 0, 0, 0)
        }
        v.findViewById<Button>(R.id.selected_all).text = requireContext().resources.getString(R.string.other_selected_item, fileAdapter.selectMovieIndex.size, fileAdapter.list.size)
        if (index != -1) {
            if (fileAdapter.selectMovieIndex.size == 1) {
                val item = fileAdapter.list[index]
                val can = when (item.mFileName.substring(item.mFileName.lastIndexOf(".") + 1).toLowerCase()) {
                    "rm", "3gp", "avi", "flv", "mkv", "mp4", "mov", "mpg", "wmv", "mpeg", "rmvb" -> true
                    else -> false
                }
                if (can) {
                    v.findViewById<MaterialButton>(R.id.play_btn).visibility = View.VISIBLE
                } else {
                    v.findViewById<MaterialButton>(R.id.play_btn).visibility = View.GONE
                }
            } else {
                v.findViewById<MaterialButton>(R.id.play_btn).visibility = View.GONE
            }

        } else {
            v.findViewById<MaterialButton>(R.id.play_btn).visibility = View.GONE
        }
    }

    /**
     * Needs the dialog view to exist; the red Snackbar is anchored to files_list_cv.
     */
    private fun shoeErrorMessage(msgId: Int) {
        val snack = Snackbar.make(view!!.findViewById<CoordinatorLayout>(R.id.files_list_cv), msgId, Snackbar.LENGTH_SHORT)
        snack.view.setBackgroundResource(R.color.red)
        snack.show()
    }

    /**
     * Dims the screen behind the sheet at 70%.
     */
    override fun getDimAmount(): Float = 0.7f
}
