/*
 * Shows open browser tabs as colored cards, each with a preview image, a title and a close button.
 * onBindViewHolder stores each row's position as a view tag, and both click handlers read that tag
 * to tell their listener which item was hit. The card handler is attached once per view in
 * onCreateViewHolder, while the close handler is reattached on every bind. Each handler does
 * nothing while its listener is unset.
 */
package zmob.com.magnetman.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.bumptech.glide.Glide
import com.santalu.aspectratioimageview.AspectRatioImageView

import java.util.ArrayList

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.adapter.item.WebViewItem
import zmob.com.magnetman.application.MyApp

class WebViewTabAdapter(var context: Context) : RecyclerView.Adapter<WebViewTabAdapter.WebsiteHolder>() {
    private var mOnItemClickListener: OnRecycleItemClickListener? = null
    private var mOnCloseClickListener: OnRecycleItemClickListener? = null
    var websites: MutableList<WebViewItem> = ArrayList()
    /**
     * Cards cycle through these five colors by position: position 7 gives 7 % 5 = 2, which is
     * boston_blue.
     */
    private var colors= listOf(R.color.mako,R.color.trinidad,R.color.boston_blue,R.color.tan_hide,R.color.cello)
    fun setOnItemClickListener(listener: OnRecycleItemClickListener){
        this.mOnItemClickListener=listener
    }
    fun setOnCloseClickListener(cb:OnRecycleItemClickListener){
        this.mOnCloseClickListener=cb
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WebsiteHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_webview_tab, parent, false)
        // This handler is set once at creation, so it cannot capture a position and relies on the
        // tag written in onBindViewHolder.
        itemView.setOnClickListener {
            if (mOnItemClickListener!=null)
            mOnItemClickListener!!.onItemClick(it,it.tag  as Int)
        }
        return WebsiteHolder(itemView)
    }


    override fun onBindViewHolder(holder: WebsiteHolder, position: Int) {
        val website = websites[position]
        // The tag holds the position from the most recent bind, and the click handlers report this
        // value.
        holder.itemView.tag=position
        val color =context.resources.getColor(colors[position%colors.size])
        holder.itemViewCV.setCardBackgroundColor(color)
        holder.closeBtn.tag=position
        // The close button gets the same color as the card.
        holder.closeBtn.setBackgroundColor(color)
        Glide.with(MyApp.instance.applicationContext).load(website.image)
                .into(holder.imageView)
        // The title is non-null asserted, so a WebViewItem without a title throws here.
        holder.titleTextView.text = website.title!!
        holder.closeBtn.setOnClickListener {
            if (mOnCloseClickListener!=null){
                mOnCloseClickListener!!.onItemClick(holder.closeBtn,holder.closeBtn.tag  as Int)
            }
        }
    }

    override fun getItemCount(): Int {
        return websites.size
    }

    /**
     * Ids equal positions, so they identify slots rather than tabs.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class WebsiteHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView = itemView.findViewById<AspectRatioImageView>(R.id.item_img)
        var titleTextView = itemView.findViewById<TextView>(R.id.item_title)
        var closeBtn = itemView.findViewById<ImageButton>(R.id.close_btn)
        var itemViewCV = itemView.findViewById<CardView>(R.id.item_cv)

    }
}
