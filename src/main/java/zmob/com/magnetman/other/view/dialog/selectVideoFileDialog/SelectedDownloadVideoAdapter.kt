/*
 * RecyclerView adapter that shows OZMenuItem rows as an icon and a title. Each view gets one click
 * listener when it is created. The listener reads the row position from the view tag that
 * onBindViewHolder stores and passes it to the registered OnRecycleItemClickListener.
 */
package zmob.com.magnetman.other.view.dialog.selectVideoFileDialog

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.other.view.dialog.selectDownloadVideoFileDialog.OZMenuItem

/**
 * Lists downloadable entries by icon and title. The list is exposed directly, so changes to it
 * show only after the adapter is notified.
 */
class SelectedDownloadVideoAdapter(var context: Context) : RecyclerView.Adapter<SelectedDownloadVideoAdapter.MenuViewHolder>() {
    /**
     * Clicks are ignored while no listener is set.
     */
    private var mOnItemClickListener: OnRecycleItemClickListener? = null

    var list: MutableList<OZMenuItem> = mutableListOf()

    fun setOnItemClickListener(mOnItemClickListener: OnRecycleItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    override fun getItemCount(): Int {
        // The count follows the public list directly.
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_select_download_video, parent, false)
        // The clicked row comes from the view tag set in onBindViewHolder.
        v.setOnClickListener { view ->
            if (mOnItemClickListener != null) {
                // The tag holds the position from the last bind, so it matches the list only once
                // the adapter has been notified of changes.
                val pos = view.tag as Int
                mOnItemClickListener!!.onItemClick(view, pos)
            }
        }
        return MenuViewHolder(v)
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val item = list[position]
        // The tag is reset on every bind because a view is reused for different rows.
        holder.itemView.tag = position
        holder.iconImageView.setImageResource(item.icon)
        holder.titleTextView.text = item.title
    }

    class MenuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iconImageView: ImageView = view.findViewById(R.id.item_icon)
        var titleTextView: TextView = view.findViewById(R.id.item_title)
    }
}
