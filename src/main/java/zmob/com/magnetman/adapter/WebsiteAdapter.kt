/*
 * Shows website groups in an expandable RecyclerView, each group a title header with its websites
 * as child tiles. Group and child counts and all binding read the `websites` list, so it must be
 * set before the list is laid out. Each child shows its title and a one-letter badge tinted from a
 * fixed colour palette. A tap on a child passes the website to the registered click listener.
 * MySpanSizeLookup lets the same item manager's grid make headers span the full row.
 */
package zmob.com.magnetman.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnExpandRecycleItemClickListener
import zmob.com.magnetman.data.remote.bean.RemoteWebsiteGroup

class WebsiteAdapter(var context: Context) : AbstractExpandableItemAdapter<WebsiteAdapter.GroupWebsiteHolder, WebsiteAdapter.ChildWebsiteHolder>() {

    /**
     * Colour resource ids cycled by child position; with 11 entries, child 12 uses index 12 % 11 =
     * 1.
     */
    private var colors = arrayListOf(R.color.mako, R.color.trinidad, R.color.boston_blue, R.color.tan_hide, R.color.cello, R.color.puerto_rico, R.color.ball_blue, R.color.kournikova, R.color.coral_pink, R.color.watermelon, R.color.ufo_green)

    class GroupWebsiteHolder(view: View) : AbstractExpandableItemViewHolder(view) {
        var group_title: TextView = view.findViewById(R.id.group_title)
    }

    class ChildWebsiteHolder(view: View) : AbstractExpandableItemViewHolder(view) {
        var titleTextView: TextView = view.findViewById(R.id.website_title)
        var imageTitleTextView: TextView = view.findViewById(R.id.website_image_title)
        var childCountInGroup = 0
        var childPosition = 0
    }

    // Group headers take the whole row, children take a single span.
    class MySpanSizeLookup(internal var expMgr: RecyclerViewExpandableItemManager, lm: GridLayoutManager, internal var adapter: WebsiteAdapter) : GridLayoutManager.SpanSizeLookup() {
        /**
         * Read once at construction, so a later change to the layout manager's span count is not
         * picked up here.
         */
        internal var spanCount: Int = lm.spanCount

        override fun getSpanSize(position: Int): Int {
            // Turns the flat adapter position into a packed group/child position; a child part of
            // -1 marks a group header.
            val packedPosition = expMgr.getExpandablePosition(position)
            return if (RecyclerViewExpandableItemManager.getPackedPositionChild(packedPosition) == -1) {
                spanCount
            } else {
                1
            }
        }
    }

    /**
     * Each group's `websites` must be non-null, because the child count and child binding both
     * dereference it with !!.
     */
    var websites: MutableList<RemoteWebsiteGroup> = ArrayList()

    init {
        // Ids come from positions (see getGroupId and getChildId), so an item's id follows its
        // position rather than its content.
        setHasStableIds(true)
    }

    private var mOnExpandRecycleItemClickListener: OnExpandRecycleItemClickListener? = null

    fun setMOnExpandRecycleItemClickListener(onExpandRecycleItemClickListener: OnExpandRecycleItemClickListener) {
        mOnExpandRecycleItemClickListener = onExpandRecycleItemClickListener
    }

    override fun getGroupCount(): Int {
        return websites.size
    }

    override fun getChildCount(groupPosition: Int): Int {
        return websites[groupPosition].websites!!.size
    }

    /**
     * Returning false stops the item manager from expanding or collapsing a group when its header
     * is tapped.
     */
    override fun onCheckCanExpandOrCollapseGroup(holder: GroupWebsiteHolder?, groupPosition: Int, x: Int, y: Int, expand: Boolean): Boolean {
        return false
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): GroupWebsiteHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_website_group, parent, false)
        return GroupWebsiteHolder(view)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): ChildWebsiteHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_broswer_website, parent, false)
        return ChildWebsiteHolder(view)
    }

    override fun onBindChildViewHolder(holder: ChildWebsiteHolder?, groupPosition: Int, childPosition: Int, viewType: Int) {
        val group = websites[groupPosition]
        val website = group.websites!![childPosition]
        holder!!.titleTextView.text = website.title
        // Uses the first character of the title, upper-cased, so "news" shows "N"; an empty title
        // makes the 0..0 range fail.
        holder.imageTitleTextView.text = website.title!!.subSequence(0..0).toString().toUpperCase()
        // The same child position gives the same colour in every group, since only childPosition
        // picks the palette entry.
        val color = context.resources.getColor(this.colors[childPosition % colors.size])
        holder.imageTitleTextView.setBackgroundColor(color)
        holder.childCountInGroup = group.websites!!.size
        holder.childPosition = childPosition
        // The listener field is read at click time, so a listener set after binding still receives
        // the click.
        holder.itemView.setOnClickListener {
            if (mOnExpandRecycleItemClickListener != null) {
                mOnExpandRecycleItemClickListener!!.onItemClick(holder.itemView, website)
            }
        }
    }

    override fun onBindGroupViewHolder(holder: GroupWebsiteHolder?, groupPosition: Int, viewType: Int) {
        holder!!.group_title.text = websites[groupPosition].title
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Child ids repeat across groups (the first child of every group gets 0), so a child id
        // alone does not identify a website.
        return childPosition.toLong()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }
}
