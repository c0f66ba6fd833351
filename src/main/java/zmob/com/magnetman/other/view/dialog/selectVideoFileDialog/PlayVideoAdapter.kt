/*
 * Binds torrent file entries to rows that show each file's name and formatted size, and reports
 * row clicks by position. The owning dialog fills list before it attaches the adapter. A click
 * listener is set once, when a row view is created. Each bind stores the row's current position in
 * the view's tag, and the listener reads it back from there. A recycled view therefore reports the
 * position of its latest bind, not the position it first had.
 */
package zmob.com.magnetman.other.view.dialog.selectVideoFileDialog

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xunlei.downloadlib.parameter.TorrentFileInfo
import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.other.Utils.StorgeUtils

class PlayVideoAdapter(var context: Context) : RecyclerView.Adapter<PlayVideoAdapter.FolderViewHolder>() {
    private var mOnItemClickListener: OnRecycleItemClickListener? = null

    /**
     * Public and mutable, and this class never calls notify, so changes made after the adapter is
     * attached are not redrawn on their own.
     */
    var list: MutableList<TorrentFileInfo> = mutableListOf()

    fun setOnItemClickListener(mOnItemClickListener: OnRecycleItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }


    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_folder_play_video, parent, false)
        // Clicks before a listener is registered are ignored; the listener is looked up at click
        // time, so registering after the views are created still works.
        v.setOnClickListener { view ->
            if (mOnItemClickListener != null) {
                // Depends on onBindViewHolder having set the tag; a view that was never bound
                // would fail this cast.
                val pos = view.tag as Int
                mOnItemClickListener!!.onItemClick(view, pos)
            }
        }
        return FolderViewHolder(v)
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        val item = list[position]
        // Refreshed on every bind so the click handler above gets the current index.
        holder.itemView.tag = position
        holder.titleTextView.text = item.mFileName
        // The size is converted by StorgeUtils and then inserted into a string resource.
        holder.sizeTextView.text = context.resources.getString(
            R.string.other_title_file_size,
            StorgeUtils.convertFileSize(item.mFileSize)
        )
    }


    class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleTextView: TextView = view.findViewById(R.id.item_title)
        var sizeTextView: TextView = view.findViewById(R.id.item_size)
    }


}
