/*
 * Shows play records in a RecyclerView with multi-select support. Each row shows a title, a
 * relative modification date, play progress, a Glide-loaded image and a control button. setRecord
 * replaces the contents and sorts them with PlayRecordComposer. delRecord, delRecordList and
 * cleanAllRecord remove entries and notify the adapter. A tap on a row's control button sends the
 * record at the button's tagged position to the RecordControllButtonCallBack. The backing lists,
 * the selection state and view creation come from the base class.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.santalu.aspectratioimageview.AspectRatioImageView

import java.util.Collections

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnExpandMenuClickListener
import zmob.com.magnetman.adapter.sorting.PlayRecordComposer
import zmob.com.magnetman.application.MyApp
import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.magnetman.other.Utils.DateUtils
import zmob.com.magnetman.other.Utils.MyVideoThumbLoader

class RecordAdapter(context: Context) : BaseMultiSelectedAdpter<PlayRecord, RecordAdapter.RecordViewHolder>(context){
    var options: RequestOptions = RequestOptions()
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    private var mOnExpandClickListener: OnExpandMenuClickListener? = null
    private var mVideoThumbLoader : MyVideoThumbLoader = MyVideoThumbLoader(context)

    /**
     * 用户播放点击回调
     */

    protected var recordControllButtonCallBack: RecordControllButtonCallBack? = null
    /**
     * Must be called before any control button is tapped, because the click handler dereferences
     * this callback with !!.
     */
    fun setOnRecordControllButtonCallBack(cb: RecordControllButtonCallBack) {
        recordControllButtonCallBack = cb
    }

    fun setMOnExpandClickListener(onExpandClickListener: OnExpandMenuClickListener)
    {
        mOnExpandClickListener =onExpandClickListener
    }
    /**
     * The list is cleared, refilled and sorted before notifyDataSetChanged, so the next bind
     * already sees the sorted order.
     */
    fun setRecord(newlists: List<PlayRecord>)
    {
        lists.clear()
        lists.addAll(newlists)
        Collections.sort(lists,PlayRecordComposer())
        notifyDataSetChanged()
    }

    /**
     * Removes only the first element equal to reccord and animates that single row out.
     */
    fun delRecord(reccord: PlayRecord)
    {
       val position = lists.indexOf(reccord)
        lists.removeAt(position)
        notifyItemRemoved(position)
    }
    /**
     * Removes every element equal to any entry of removelists, then rebinds all rows.
     */
    fun delRecordList(removelists: List<PlayRecord>)
    {
        lists.removeAll(removelists)
        notifyDataSetChanged()
    }
    fun cleanAllRecord()
    {
        lists.clear()
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        // The row view comes from the base class's ctreateView helper with the item_playrecord
        // layout.
        return RecordViewHolder(ctreateView(parent,R.layout.item_playrecord))
    }


    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        val playRecord = lists[position]

        // Both the row and its button carry the bind-time position, which click handlers read
        // back.
        holder.itemView.tag = position
        holder.controlBtn.tag =position
        holder.titleTextView.text = playRecord.title
        holder.dateText.text = DateUtils.formatTimeAgo(playRecord.modeitydate, context)
        val playProgressStr = DateUtils.formatMilliSecond(playRecord.lastPlayTime)
        // Integer percent of lastPlayTime over totalPlayTime, kept at 0 when the total is zero.
        // For example, 45000 of 60000 ms gives 75, and 59500 of 60000 gives 99 after truncation.
        var precentProgress = 0
        if (playRecord.totalPlayTime != 0L) {
            precentProgress = (playRecord.lastPlayTime * 100 / playRecord.totalPlayTime).toInt()
        }
        // Only 100 or more counts as finished. A row at 99 still shows the progress text.
        if (precentProgress > 99) {
            holder.lastPlayText.text = context.resources.getString(R.string.playrecord_play_done)
        } else {
            holder.lastPlayText.text = context.resources.getString(R.string.playrecord_last_postion, playProgressStr)
            holder.lastPlayText.text = context.resources.getString(R.string.playrecord_last_postion, precentProgress) + "%"
        }
        // A new listener is set on every bind, replacing the one from the previous bind of this
        // holder.
        holder.controlBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // the item position is stored in the button tag
                val position = view.tag as Int
                recordControllButtonCallBack!!.onControllButtonCLick(lists[position])
            }
        })


        // In multi-select mode the image is disabled and dimmed, to 0.4 when selected and 0.8 when
        // not, with a matching check icon. Outside that mode the icon is hidden and the full alpha
        // is restored.
        if (isMultiSelectMode) {
            holder.itemImg.isEnabled = false
            holder.selectedImg.visibility = View.VISIBLE
            if (isSelected(position)) {
                holder.itemImg.alpha = 0.4f
                holder.selectedImg.setImageResource(R.drawable.ic_item_selected)
            } else {
                holder.itemImg.alpha = 0.8f
                holder.selectedImg.setImageResource(R.drawable.ic_item_unselected)
            }

        } else {
            holder.itemImg.isEnabled = true
            holder.selectedImg.visibility = View.GONE
            holder.itemImg.alpha = 1.0f
        }
        // Uses the application context so the Glide request is not tied to an activity lifecycle.
        Glide.with(MyApp.instance.applicationContext).load(playRecord.image).into(holder.itemImg)
    }

    /**
     * The id is the position itself, so ids change when rows shift after a removal.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Selection clicks trigger no extra action in this adapter.
     */
    override fun onSelectedCLick(view: View,index :Int) {
    }

    class RecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var itemImg: AspectRatioImageView = view.findViewById(R.id.item_img)
        var titleTextView: TextView  = view.findViewById(R.id.item_title)
        var lastPlayText : TextView = view.findViewById(R.id.item_size_progress)
        var dateText : TextView = view.findViewById(R.id.item_added_date)
        var selectedImg: ImageView =view.findViewById<ImageView>(R.id.selected_img)
        var controlBtn :ImageButton = view.findViewById<ImageButton>(R.id.control_btn)
    }


    companion object {
        /**
         * Implemented by the screen that handles a control button tap, which receives the tapped
         * PlayRecord.
         */
        interface RecordControllButtonCallBack {
            fun onControllButtonCLick(playRecord : PlayRecord)
        }


    }
}
