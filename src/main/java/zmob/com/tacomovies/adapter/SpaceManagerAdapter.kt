/*
 * Shows one row per storage-cleanup category, with a title taken from `list` and a subtitle built
 * from counters and byte sizes that the caller sets as public fields. The row's position decides
 * which counter and icon it uses, so the order of `list` must match that mapping. A count or size
 * of zero gives an empty-state subtitle instead. Only the clean button in each row is clickable;
 * it reports its position to the registered listener. Changing the fields does not refresh the
 * rows, so the caller must call a notify method afterwards.
 */
package zmob.com.tacomovies.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.other.Utils.NetworkUtils

class SpaceManagerAdapter(var context: Context) : RecyclerView.Adapter<SpaceManagerAdapter.SpaceManagerHolder>() {


    var list: MutableList<String> = ArrayList()
    var isSDCardPath=false
    /**
     * These are read only in onBindViewHolder; each count and size pair feeds one row's subtitle.
     */
    var compeleteCount=0
    var downloadingCount=0
    var compeleteSize=0L
    var cacheFileSize=0L
    var downloadingZise=0L
    var broswerRecordCount=0
    var broswerFavoriteCount=0
    var playRecordCount=0

    private var mOnItemClickListener: OnRecycleItemClickListener? = null

    fun setOnItemClickListener(listener: OnRecycleItemClickListener) {
        this.mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpaceManagerHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_space_manger, parent, false)
        // The listener goes on the clean button, not on the whole row, so taps elsewhere in the
        // row report nothing; `v` is the button itself.
        val clearBtn=view.findViewById<ImageButton>(R.id.clean_btn)
        // The clean button's tag holds the item position, set in onBindViewHolder
        clearBtn.setOnClickListener { v -> if (mOnItemClickListener != null) mOnItemClickListener!!.onItemClick(v, v.tag as Int) }
        return SpaceManagerHolder(view)
    }
    override fun onBindViewHolder(holder: SpaceManagerHolder, position: Int) {
        // Holders are recycled, so the button's position is reset on every bind.
        holder.cleanButton.tag=position
        val title = list[position]
        // Each position is a fixed category: downloading, completed, cache, play records, browser records, favorites
        when(position){
            0->{
                // The empty test looks only at the count. For example, with downloadingCount 3 the
                // subtitle gets 3 and the converted downloadingZise, but with a count of 0 it
                // shows the empty-item string whatever the size is.
                if(downloadingCount==0){
                    holder.subTitleView.text =context.resources.getString(R.string.space_manager_clear_empty_item)
                }else
                holder.subTitleView.text =context.resources.getString(R.string.space_manager_clear_item_subtitle,downloadingCount, NetworkUtils.convertFileSize(downloadingZise))
                holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clean_download,0,0,0)
            }
            1->{
                if(compeleteCount==0){
                    holder.subTitleView.text =context.resources.getString(R.string.space_manager_clear_empty_item)
                }else
                holder.subTitleView.text =context.resources.getString(R.string.space_manager_clear_item_subtitle,compeleteCount, NetworkUtils.convertFileSize(compeleteSize))
                holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clean_compelete,0,0,0)
            }
            2->{
                // The cache row has no count, so it tests the byte size instead and uses its own
                // empty string and a size-only subtitle.
                if(cacheFileSize==0L){
                    holder.subTitleView.text =context.resources.getString(R.string.space_manager_clear_empty_cache)
                }else
                holder.subTitleView.text =context.resources.getString(R.string.space_manager_clear_item_subtitle_size,NetworkUtils.convertFileSize(cacheFileSize))
                holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clean_temp,0,0,0)
            }
            3->{
                // Play, browser-record and favorite rows show only a count through the
                // subtitle_item string, with no size.
                if(playRecordCount==0){
                    holder.subTitleView.text =context.resources.getString(R.string.space_manager_clear_empty_item)
                }else
                holder.subTitleView.text =context.resources.getString(R.string.space_manager_clear_item_subtitle_item,playRecordCount)
                holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clean_play,0,0,0)
            }
            4->{
                if(broswerRecordCount==0){
                    holder.subTitleView.text =context.resources.getString(R.string.space_manager_clear_empty_item)
                }else
                holder.subTitleView.text =context.resources.getString(R.string.space_manager_clear_item_subtitle_item,broswerRecordCount)
                holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clean_record,0,0,0)
            }
            5->{
                if(broswerFavoriteCount==0){
                    holder.subTitleView.text =context.resources.getString(R.string.space_manager_clear_empty_item)
                }else
                holder.subTitleView.text =context.resources.getString(R.string.space_manager_clear_item_subtitle_item,broswerFavoriteCount)
                holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clean_favorite,0,0,0)
            }
        }

        // Positions past 5 match no branch, so on those rows only the title is set here.
        holder.titleTextView.text = title
    }

    override fun getItemCount(): Int {
        // The length of `list` alone decides how many category rows appear.
        return list.size
    }


    class SpaceManagerHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleTextView = view.findViewById<TextView>(R.id.item_title)
        var subTitleView = view.findViewById<TextView>(R.id.item_subtitle)
        /**
         * This is the same button that got the click listener in onCreateViewHolder; its tag is
         * set in onBindViewHolder.
         */
        var cleanButton = view.findViewById<ImageButton>(R.id.clean_btn)
    }
}
