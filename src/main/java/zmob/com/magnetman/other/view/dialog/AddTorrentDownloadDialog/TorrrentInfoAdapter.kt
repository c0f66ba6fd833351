/*
 * Shows the files of a torrent as a RecyclerView list, where each row has the name, a formatted
 * size, an icon picked from the file extension, and a checkbox. Chosen files are kept in
 * selectMovieIndex. Both the checkbox and a tap on the row toggle the file's entry there, redraw
 * the whole list, and then report the click to an optional listener. selectedAll and unSelectAll
 * reset the selection in bulk. Callers fill the public list field directly.
 */
package zmob.com.magnetman.other.view.dialog.AddTorrentDownloadDialog

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.xunlei.downloadlib.parameter.TorrentFileInfo

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.other.Utils.StorgeUtils

class TorrrentInfoAdapter(var context: Context) : RecyclerView.Adapter<TorrrentInfoAdapter.FolderViewHolder>() {
    var list: MutableList<TorrentFileInfo> = ArrayList()
    /**
     * Holds the mFileIndex values of chosen files; binding reads it to set each checkbox.
     */
    var selectMovieIndex: ArrayList<Int> = ArrayList()
    private var mOnItemClickListener: OnRecycleItemClickListener? = null
    /**
     * True only while binding sets a checkbox, so the change listeners skip toggling.
     */
    private var onBind = false
    /**
     * Adds every position from 0 to size-1. For an empty list the range 0..-1 is empty, so the
     * selection ends empty.
     */
    fun selectedAll() {
        selectMovieIndex.clear()
        for (i in 0..list.size - 1) {
            selectMovieIndex.add(i)

        }
        notifyDataSetChanged()

    }

    fun unSelectAll() {
        selectMovieIndex.clear()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnRecycleItemClickListener) {
        this.mOnItemClickListener = listener
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        val item = list[position]

        // Stores the position so the row click handler can read it back from the view.
        holder.itemView.tag = position

        holder.titleTextView.text = item.mFileName
        holder.sizeTextView.text = context.resources.getString(R.string.other_title_file_size, StorgeUtils.convertFileSize(item.mFileSize))
        // Takes the text after the last dot, lowercased. For example, "Movie.MKV" gives "mkv",
        // which picks the video icon. With no dot, lastIndexOf gives -1, so the whole lowercased
        // name is matched and usually falls to the default icon.
        when (item.mFileName.substring(item.mFileName.lastIndexOf(".") + 1).toLowerCase()) {
            "txt" -> holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_txt, 0, 0, 0)
            "mp3", "aac" -> holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_music, 0, 0, 0)
            "avi", "wmv", "mp4", "mpg", "mpeg", "mov", "3gp", "flv", "rmvb", "rm", "mkv" -> {
                holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_video, 0, 0, 0)

            }
            "png", "jpg", "gif", "webp", "jpeg" -> holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_image, 0, 0, 0)
            "zip", "gzip", "bzip2", "gz", "bz2", "tar", "rar" -> {
                holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_zip, 0, 0, 0)

            }
            else -> holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_normal, 0, 0, 0)

        }
        // On a recycled holder, setting isChecked fires the listener left from its earlier bind.
        // The flag stops that listener from toggling a file.
        onBind = true
        holder.checkBox.isChecked = selectMovieIndex.contains(item.mFileIndex)
        onBind = false
        holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!onBind) {
                if (selectMovieIndex.contains(item.mFileIndex)) {
                    selectMovieIndex.remove(item.mFileIndex)
                } else {
                    selectMovieIndex.add(item.mFileIndex)
                }
                // Redraws every row so each checkbox matches the updated selection.
                notifyDataSetChanged()
                if (mOnItemClickListener != null) {
                    // Passes the position captured when this row was bound.
                    mOnItemClickListener!!.onItemClick(holder.checkBox, position)
                }
            }
        }
        holder.itemView.setOnClickListener {
            if (!onBind) {
                if (selectMovieIndex.contains(item.mFileIndex)) {
                    selectMovieIndex.remove(item.mFileIndex)
                } else {
                    selectMovieIndex.add(item.mFileIndex)
                }
                notifyDataSetChanged()
                if (mOnItemClickListener != null) {
                    // The tag was set to the position during bind.
                    mOnItemClickListener!!.onItemClick(it, it.tag as Int)
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_folder_torrent, parent, false)
        return FolderViewHolder(view)
    }

    class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleTextView = view.findViewById<TextView>(R.id.item_title)
        var sizeTextView = view.findViewById<TextView>(R.id.item_size)
        var checkBox: CheckBox = view.findViewById(R.id.torrent_select_cb)
    }

}
