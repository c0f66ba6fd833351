/*
 * Shows download tasks in a RecyclerView, one row per task with title, thumbnail, size, speed or
 * status text, a progress bar and a start/pause button, all drawn from the task's status. Methods
 * that load, add or update tasks change the base class's lists, re-sort it with
 * TorrentListItemComposer and refresh everything. Clicking a row slides its main view left by
 * offsetX to show a play/remove menu behind it. The open menu is tracked by isExpandItem and
 * expandIndex: onSelectedCLick and closeMenu animate it, onBindViewHolder redraws it on rebind,
 * and loadTaskItems, addTaskItem and startSelected reset it. onCreateViewHolder sets offsetX, so
 * it runs before any bind or click uses it.
 */
package zmob.com.magnetman.adapter

import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import java.util.Collections
import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnExpandMenuClickListener
import zmob.com.magnetman.adapter.sorting.TorrentListItemComposer
import zmob.com.magnetman.application.MyApp
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus
import zmob.com.magnetman.other.Utils.ErrorCodeToString
import zmob.com.magnetman.other.Utils.ImageUtils
import zmob.com.magnetman.other.Utils.NetworkUtils
import zmob.com.magnetman.other.Utils.VibratorUtils

/**
 * recyclerView is used to find the on-screen row of a position, so that row's view can be slid
 * back directly.
 */
class DownloadingAdapter(context: Context, var recyclerView: RecyclerView) : BaseMultiSelectedAdpter<TaskItem, DownloadingAdapter.DownloadingViewHolder>(context) {
    /**
     * 是否处于Menu展开状态
     */
    var isExpandItem: Boolean = false
    /**
     * Position of the row whose menu is open, or -1 for none; it is a position, not a task, so it
     * does not follow a task that re-sorting moves.
     */
    private var expandIndex: Int = -1
    /**
     * 位置改变时，动画执行的时间
     */
    private var duration: Long = 300
     /**
      * onSelectedCLick calls this with !! whenever a row stays expanded, so it has to be set
      * before the first row click.
      */
     private var mOnExpandClickListener: OnExpandMenuClickListener? = null
    
    fun setMOnExpandClickListener(onExpandClickListener: OnExpandMenuClickListener)
    {
        mOnExpandClickListener = onExpandClickListener
    }
        
    /**
     * Linear scan that returns the first task with a matching hash, or null if none matches or the
     * list is empty.
     */
    private fun findItemByHash(hash: Int): TaskItem? {
        for (taskItem in lists) {
            if (taskItem.hash == hash) {
                return taskItem
            }
        }
        return null
    }

    companion object {
        val TAG = DownloadingAdapter::class.java.toString()

        /**
         * Called by the row's start/pause button with the task in that row.
         */
        interface DownloadControllButtonCallBack {
            fun onControllButtonCLick(taskItem: TaskItem)
        }
    }

    /**
     * The button's click handler dereferences this with !!, so it must be set before any control
     * button is clicked.
     */
    protected var downloadControllButtonCallBack : DownloadControllButtonCallBack? = null

    fun setOnDownloadControllButtonCallBack(cb : DownloadControllButtonCallBack)
    {
        downloadControllButtonCallBack = cb
    }
    /**
     * Distance in pixels the main view slides left to open the menu: 201dp, the same width the
     * remove button gets on ERROR rows.
     */
    private var offsetX = 0.0f

    /**
     * Replaces the whole list; null leaves it empty. The menu state is cleared because the old
     * positions no longer mean anything.
     */
    fun loadTaskItems(tasks: List<TaskItem>?) {
        lists.clear()
        if (tasks!= null)
        {
            lists.addAll(tasks)
            Collections.sort(lists,TorrentListItemComposer())
        }
        expandIndex = -1
        isExpandItem = false
        notifyDataSetChanged()
    }

    /**
     * The sort can move the open row to another position, so the menu state is cleared first.
     */
    fun addTaskItem(taskItem: TaskItem){
        lists.add(taskItem)
        expandIndex = -1
        isExpandItem = false
        Collections.sort(lists,TorrentListItemComposer())
        notifyDataSetChanged()
    }

    /**
     * Replaces the equal task found by indexOf; if none is found, nothing is added but the list is
     * still re-sorted. The menu state is kept.
     */
    fun updatedTask(taskItem: TaskItem)
    {
        val index = lists.indexOf(taskItem)
        if (index > -1)
            lists.set(index,taskItem)
        Collections.sort(lists,TorrentListItemComposer())
        notifyDataSetChanged()
    }


    /**
     * Unlike updatedTask, a null argument empties the list. Tasks not already present are skipped,
     * so this never adds rows.
     */
    fun updatedInfos(taskItems: List<TaskItem>?)
    {
        if (taskItems == null)
            lists.clear()
        else
        {
            for (item in taskItems )
            {
                val index = lists.indexOf(item)
                if (index > -1)
                lists.set(index,item)
            }
            Collections.sort(lists,TorrentListItemComposer())
        }
        notifyDataSetChanged()
    }

    /**
     * The menu state is not reset here, so expandIndex stays on the same position after the
     * removal.
     */
    fun removeTaskItem(item : TaskItem)
    {
        lists.remove(item)
        notifyDataSetChanged()
    }

    fun removeTaskItemList(items: List<TaskItem>)
    {
        lists.removeAll(items)
        notifyDataSetChanged()
    }

    /**
     * Entering multi-select closes any open menu, and binding in that mode draws every row at x =
     * 0.
     */
    override fun startSelected(position: Int) {
        super.startSelected(position)
        expandIndex = -1
        isExpandItem = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadingViewHolder {
        // Converted here because the context is needed; every call yields the same value.
        offsetX =  ImageUtils.convertDpToPixel(201.0f,context).toFloat()
        return DownloadingViewHolder(ctreateView(parent, R.layout.item_downloading))
    }

    override fun onBindViewHolder(holder: DownloadingViewHolder, position: Int) {
        val currentInfo = lists[position]
        // Positions are stored in the tags so the click listeners can find the row that was bound.
        holder.itemView.tag = position
        holder.controllBtn.tag = position

        holder.subControllPlay.tag = position
        holder.subControllRemove.tag = position

        holder.titleTextView.text = currentInfo.taskName
        Glide.with(MyApp.instance.applicationContext).load(currentInfo.videoThumb).into(holder.imageView)

        if (currentInfo.taskTotalSize <= 0)
        {
            holder.sizeText.text = context.getString(R.string.download_unknow_size)
        }
        else
        {
            holder.sizeText.text = context.resources.getString(
                    R.string.other_title_file_downloadsize,
                    NetworkUtils.convertFileSize(currentInfo.taskDowenloadedSize),
                    NetworkUtils.convertFileSize(currentInfo.taskTotalSize))
        }
        // These defaults are reset on every bind because holders are recycled. A holder last bound
        // to an INIT row would otherwise keep an indeterminate bar and a pause icon.
        holder.progressBar.setIndeterminate(false)
        holder.controllBtn.setImageResource(R.drawable.ic_download_start)
        if (currentInfo.taskStatus == TaskStatus.ERROR)
        {
            // Holders are recycled, so the remove button width and the play button are set on
            // every bind. The width is 201dp for ERROR rows, where play is hidden and remove fills
            // the revealed space, and 100dp otherwise.
            val param = holder.subControllRemove.layoutParams as LinearLayout.LayoutParams
            param.width = ImageUtils.convertDpToPixel(201.0f,context).toInt()
            holder.subControllRemove.layoutParams = param
            holder.subControllPlay.visibility = View.GONE
        }
        else
        {
            val param = holder.subControllRemove.layoutParams as LinearLayout.LayoutParams
            param.width = ImageUtils.convertDpToPixel(100.0f,context).toInt()
            holder.subControllRemove.layoutParams = param
            holder.subControllPlay.visibility = View.VISIBLE
        }


        // A status not named below keeps the defaults plus whatever progress and speed text the
        // recycled holder last had. COMPELETE keeps the start icon.
        if (currentInfo.taskStatus == TaskStatus.COMPELETE){
            holder.progressBar.progress = 100
            holder.speedText.text = context.getString(R.string.download_item_status_title_done)
            holder.speedText.setTextColor(context.resources.getColor(R.color.black))
        }
        else if (currentInfo.taskStatus == TaskStatus.DOWNLOADING){
            holder.progressBar.progress = currentInfo.downloadProgress
            holder.controllBtn.setImageResource(R.drawable.ic_download_pause)
            holder.speedText.text = NetworkUtils.convertFileSize(currentInfo.taskDownloadSpeed) +  context.getString(R.string.other_per_sconnd)
            holder.speedText.setTextColor(context.resources.getColor(R.color.chirtmas_green))
        }
        else if(currentInfo.taskStatus == TaskStatus.FILE_TRANSFER)
        {
            // The bar is indeterminate here, so the progress value set next is stored but not
            // shown.
            holder.progressBar.setIndeterminate(true)
            holder.progressBar.progress = currentInfo.downloadProgress
            holder.speedText.text = context.getString(R.string.download_item_status_file_transfer)
            holder.speedText.setTextColor(context.resources.getColor(R.color.chirtmas_green))
        }
        else if (currentInfo.taskStatus == TaskStatus.ERROR){
            holder.progressBar.progress = 0
            // The size text set above is replaced by the error message built from the task's error
            // code.
            holder.sizeText.text =context.resources.getString(R.string.download_error_prefix,ErrorCodeToString.getErrorString(currentInfo.taskErrorCode,context))
            holder.speedText.text = context.getString(R.string.download_item_status_title_error)
            holder.speedText.setTextColor(context.resources.getColor(R.color.colorPrimaryDark))
        }
        else if (currentInfo.taskStatus == TaskStatus.PAUSE)
        {
            holder.progressBar.progress = currentInfo.downloadProgress
            holder.speedText.text = context.getString(R.string.download_item_status_title_pause)
            holder.speedText.setTextColor(context.resources.getColor(R.color.black))
        }
        else if (currentInfo.taskStatus == TaskStatus.INIT)
        {
            // The progress value is not set, so the indeterminate bar hides whatever the holder
            // held before.
            holder.progressBar.setIndeterminate(true)
            holder.controllBtn.setImageResource(R.drawable.ic_download_pause)
            holder.speedText.text = context.getString(R.string.download_item_status_title_connecting)
            holder.speedText.setTextColor(context.resources.getColor(R.color.chirtmas_green))
        }
        else if (currentInfo.taskStatus == TaskStatus.QUEUE)
        {
            holder.controllBtn.setImageResource(R.drawable.ic_download_pause)
            holder.progressBar.progress = currentInfo.downloadProgress
            holder.speedText.text = context.getString(R.string.download_item_status_title_queue)
            holder.speedText.setTextColor(context.resources.getColor(R.color.black))
        }

        // In multi-select the selection image takes the place of the control button, and any
        // slid-out row is put back at x = 0.
        if (isMultiSelectMode) {
            holder.selectedImg.visibility = View.VISIBLE
            holder.controllBtn.visibility = View.GONE
            if (isSelected(position))
            {
                holder.selectedImg.setImageResource(R.drawable.ic_item_selected)
            }
            else
                holder.selectedImg.setImageResource(R.drawable.ic_item_unselected)

            holder.itemMainView.setX(0.0f);
        }
        else
        {
            holder.selectedImg.visibility = View.GONE

            // No control button while the file is being transferred
            if (currentInfo.taskStatus == TaskStatus.FILE_TRANSFER)
                holder.controllBtn.visibility = View.GONE
            else
                holder.controllBtn.visibility = View.VISIBLE
            if(isExpandItem) {
                // Redraws an open menu when the row is rebound, for example after
                // notifyDataSetChanged. Every other row is drawn at x = 0.
                if (holder.getPosition() == expandIndex) {
                    holder.itemMainView.setX(-offsetX);
                } else
                    holder.itemMainView.setX(0.0f);
            }
            else
                holder.itemMainView.setX(0.0f);
        }

        holder.controllBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The task is looked up by the position saved at bind time, so it is the task that
                // was in that row when it was last bound.
                downloadControllButtonCallBack!!.onControllButtonCLick(lists[holder.controllBtn.tag as Int])
            }

        })

        // Menu actions: 0 = play, 1 = remove
        holder.subControllPlay.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                if (mOnExpandClickListener != null)
                    // The listener gets the holder's adapter position, while closeMenu gets the
                    // tag saved at bind. Both are the bound position until the list changes.
                    mOnExpandClickListener!!.onContrlClick(v,holder.adapterPosition,0)
                closeMenu(holder.subControllPlay.tag as Int)


            }
        })
        holder.subControllRemove.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                if (mOnExpandClickListener != null)
                    mOnExpandClickListener!!.onContrlClick(v,holder.adapterPosition,1)
                closeMenu(holder.subControllPlay.tag as Int)
            }
        })

        holder.itemMainView.tag = position
        holder.itemMainView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // v is itemMainView, so onSelectedCLick animates the sliding part of the row, not
                // the whole item.
                val tag = v.tag as Int
                if (isMultiSelectMode) {
                    toggleSelectedPostion(tag);
                }
                else
                {
                    onSelectedCLick(v,tag);
                }

                if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onItemClick(v, tag)
                }
            }
        });

        holder.itemMainView.setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View): Boolean {
                val tag = v.tag as Int
                if (isMultiSelectMode) {
                    endSelected();
                } else {
                    startSelected(tag);
                }
                // Without an item click listener the long click still counts as handled.
                return mOnItemClickListener?.onItemLongClick(v, tag) ?: true
            }
        });


    }

    /**
     * Toggles the row menu. Example: with nothing open, a click on row 3 slides it out and sets
     * expandIndex to 3. A second click on row 3 slides it back and sets expandIndex to -1. A click
     * on row 5 while row 3 is open slides row 3 back, if it is laid out, then opens row 5. The
     * device vibrates before any of these.
     */
    override fun onSelectedCLick(view: View, index: Int)
    {
        if (isMultiSelectMode)
         return
        VibratorUtils.makeShortVibrator(context)
       if (expandIndex == index)
       {
           if (isExpandItem)
           {
               ViewCompat.animate(view).translationX(0.0f).setDuration(duration).setInterpolator(DecelerateInterpolator(1.2f)).start()

               expandIndex = -1
               isExpandItem = false

           }
           else
           {
              ViewCompat.animate(view).translationX(-offsetX).setDuration(duration).setInterpolator(DecelerateInterpolator(1.2f)).start()

               isExpandItem = true

           }
       }
       else
       {
           if (isExpandItem && expandIndex != -1)
           {
               // findViewByPosition returns null for a row that is not laid out; that row is drawn
               // at x = 0 when it is next bound, because expandIndex no longer matches.
               val viewHolder = recyclerView.layoutManager!!.findViewByPosition(expandIndex);
               if (viewHolder != null) {
                   val itemMainView = viewHolder.findViewById<RelativeLayout>(R.id.mainView)
                   ViewCompat.animate(itemMainView).translationX(0.0f).setDuration(duration).setInterpolator(DecelerateInterpolator(1.2f)).start()
               }
           }

           expandIndex = index
           isExpandItem = true
           ViewCompat.animate(view).translationX(-offsetX).setDuration(duration).setInterpolator(DecelerateInterpolator(1.2f)).start()

       }

        // After a collapse expandIndex is -1, so the listener hears only about rows that are open,
        // or toggled while the index is kept.
        if (expandIndex != -1)
        mOnExpandClickListener!!.onExpandClick(view,expandIndex,isExpandItem)
    }

    /**
     * Clears the menu state first, then slides the row at index back if it is on screen; an
     * off-screen row is reset when it is next bound.
     */
    private fun closeMenu(index:Int)
    {
        expandIndex = -1
        isExpandItem = false

        val viewHolder = recyclerView.layoutManager!!.findViewByPosition(index);
        if (viewHolder != null) {
            val itemMainView = viewHolder.findViewById<RelativeLayout>(R.id.mainView)
            ViewCompat.animate(itemMainView).translationX(0.0f).setDuration(duration).setInterpolator(DecelerateInterpolator(1.2f)).start()
        }
    }

    /**
     * Looks up each child view once, when the row is created, so binds do not search the view tree
     * again.
     */
    class DownloadingViewHolder(view: View): RecyclerView.ViewHolder(view)
    {
        var titleTextView = view.findViewById<TextView>(R.id.item_title)
        var speedText = view.findViewById<TextView> (R.id.item_text_speed)
        var sizeText = view.findViewById<TextView>(R.id.item_size)
        var selectedImg = view.findViewById<ImageView>(R.id.selected_img)
        var progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        var imageView = view.findViewById<ImageView>(R.id.item_img)
        var controllBtn = view.findViewById<ImageButton>(R.id.control_btn)
        var itemMainView = view.findViewById<RelativeLayout>(R.id.mainView)
        var subControllPlay = view.findViewById<TextView>(R.id.sub_controll_play)
        var subControllRemove = view.findViewById<TextView>(R.id.sub_controll_remove)
    }




}
