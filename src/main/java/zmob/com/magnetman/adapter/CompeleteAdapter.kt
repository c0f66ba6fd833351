/*
 * Shows finished download tasks in a RecyclerView, keeping them in the inherited lists collection
 * and re-sorting it with CompeleteTaskComposer after every load, add or removal before a full
 * notifyDataSetChanged. Each row shows the task name, thumbnail, size and completion time, with a
 * file-type icon chosen by task type. When the inherited multi-select mode is on, rows show a
 * selection marker instead of the control button. Otherwise the control button passes its row's
 * TaskItem to the registered CompeleteControllButtonCallBack.
 */
package zmob.com.magnetman.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.santalu.aspectratioimageview.AspectRatioImageView

import java.util.Collections

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnExpandMenuClickListener
import zmob.com.magnetman.adapter.sorting.CompeleteTaskComposer
import zmob.com.magnetman.application.MyApp
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType
import zmob.com.magnetman.other.Utils.DateUtils
import zmob.com.magnetman.other.Utils.NetworkUtils

class CompeleteAdapter(context: Context) : BaseMultiSelectedAdpter<TaskItem, CompeleteAdapter.CompepeteViewHolder>(context) {

    /**
     * Receives control-button taps from onBindViewHolder; while it is null, taps do nothing
     * because it is called through a safe call.
     */
    protected var compeleteControllButtonCallBack: CompeleteControllButtonCallBack? = null
    private var mOnExpandClickListener: OnExpandMenuClickListener? = null


    fun setOnCompeleteControllButtonCallBack(cb: CompeleteControllButtonCallBack) {
        compeleteControllButtonCallBack = cb
    }

    fun setMOnExpandClickListener(onExpandClickListener: OnExpandMenuClickListener) {
        mOnExpandClickListener = onExpandClickListener
    }

    /**
     * Replaces the whole contents; a null list leaves the adapter empty but still sorted and
     * refreshed.
     */
    fun loadTaskItems(tasks: List<TaskItem>?) {
        lists.clear()
        if (null != tasks)
            lists.addAll(tasks)
        Collections.sort(lists, CompeleteTaskComposer())
        notifyDataSetChanged()
    }

    fun addTaskItem(taskItem: TaskItem) {
        lists.add(taskItem)
        Collections.sort(lists, CompeleteTaskComposer())
        notifyDataSetChanged()
    }

    /**
     * Removal relies on TaskItem equality; if no item matches, the list is only re-sorted and
     * redrawn.
     */
    fun removeTaskItem(taskItem: TaskItem) {
        lists.remove(taskItem)
        Collections.sort(lists, CompeleteTaskComposer())
        notifyDataSetChanged()
    }

    fun removeTaskItemList(tasks: List<TaskItem>) {
        lists.removeAll(tasks)
        Collections.sort(lists, CompeleteTaskComposer())
        notifyDataSetChanged()
    }

    /**
     * Linear scan that returns the first item with a matching hash, or null.
     */
    private fun findItemByHash(hash: Int): TaskItem? {
        lists.forEach { taskItem -> if (taskItem.hash == hash) return taskItem }
        return null
    }

    override fun onSelectedCLick(view: View, position: Int) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompepeteViewHolder {
        return CompepeteViewHolder(ctreateView(parent, R.layout.item_compelete))
    }

    override fun onBindViewHolder(holder: CompepeteViewHolder, position: Int) {
        val item = lists[position]
        // The button's tag holds the bound position, and the click handler reads it at tap time,
        // so it reflects the most recent bind.
        holder.itemView.tag = position
        holder.controllBtn.tag = position
        holder.titleTextView.text = item.taskName

        Glide.with(MyApp.instance.applicationContext).load(item.videoThumb).into(holder.itemImageview)
        holder.sizeText.text = NetworkUtils.convertFileSize(item.taskTotalSize)
        holder.dateText.text = DateUtils.formatTimeAgo(item.taskCompeleteDate, context)

        // TORRENT tasks get the ic_filetype_bt icon before the title; every other type gets the
        // video icon.
        if (item.taskType == TaskType.TORRENT) {
            holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_filetype_bt, 0, 0, 0)
        } else {
            holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_filetype_video, 0, 0, 0)
        }
        // Thumbnail alpha is 0.4 when selected, 0.6 when unselected in multi-select mode and 0.8
        // in normal mode, so selected rows look dimmest.
        if (isMultiSelectMode) {
            holder.selectedImg.visibility = View.VISIBLE
            holder.controllBtn.visibility = View.GONE
            if (isSelected(position)) {
                holder.itemImageview.alpha = 0.4f
                holder.selectedImg.setImageResource(R.drawable.ic_item_selected)
            } else {
                holder.itemImageview.alpha = 0.6f
                holder.selectedImg.setImageResource(R.drawable.ic_item_unselected)
            }
        } else {
            holder.itemImageview.alpha = 0.8f
            holder.selectedImg.visibility = View.GONE
            holder.controllBtn.visibility = View.VISIBLE
        }

        // A new listener replaces the old one on every bind. It resolves the item from the tag, so
        // a button tagged 3 passes lists[3].
        holder.controllBtn.setOnClickListener {
            val index = it.tag as Int
            compeleteControllButtonCallBack?.onControllButtonCLick(lists[index])
        }
    }

    /**
     * Looks up the row's child views by id once per inflated item_compelete view.
     */
    class CompepeteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var itemImageview: AspectRatioImageView

        var titleTextView: TextView

        var selectedImg: ImageView
        var controllBtn: ImageButton
        var dateText: TextView
        var sizeText: TextView

        init {
            itemImageview = view.findViewById(R.id.item_img)
            titleTextView = view.findViewById(R.id.item_title)
            sizeText = view.findViewById(R.id.item_size)
            dateText = view.findViewById(R.id.item_added_date)
            controllBtn = view.findViewById(R.id.control_btn)
            selectedImg = view.findViewById(R.id.selected_img)
        }
    }

    companion object {
        /**
         * Implemented by the host to act on a finished task when the control button on its row is
         * tapped.
         */
        interface CompeleteControllButtonCallBack {
            fun onControllButtonCLick(taskItem: TaskItem)
        }
    }
}
