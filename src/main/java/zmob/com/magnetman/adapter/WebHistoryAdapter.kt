/*
 * Shows browsing-history entries in a RecyclerView, with each row getting the entry's title, a
 * relative time from its modifyDate and a site icon loaded with Glide. Callers fill the public
 * websites list and notify the adapter themselves. Row taps go to the listener set through
 * setmOnRecycleItemClickListener.
 */
package zmob.com.magnetman.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.application.MyApp
import zmob.com.magnetman.data.local.webHistory.WebHistory
import zmob.com.magnetman.other.Utils.DateUtils
import zmob.com.magnetman.other.Utils.RegexUtils
import zmob.com.magnetman.other.config.Config

class WebHistoryAdapter(var context: Context) : RecyclerView.Adapter<WebHistoryAdapter.WebsiteHolder>() {
    /**
     * Read directly by onBindViewHolder and getItemCount, so edits show on screen only after a
     * notify call.
     */
    var websites: MutableList<WebHistory> = ArrayList()
    private var mOnRecycleItemClickListener: OnRecycleItemClickListener? = null

    fun setmOnRecycleItemClickListener(listener: OnRecycleItemClickListener) {
        this.mOnRecycleItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WebsiteHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_broswer_history, parent, false)

        return WebsiteHolder(itemView)
    }

    @SuppressLint("RestrictedApi")
    override fun onBindViewHolder(holder: WebsiteHolder, position: Int) {
        val website = websites[position]

        holder.titleTextView.text = website.website_title
        holder.subtitleTextView.text = DateUtils.formatTimeAgo(website.modifyDate, context)

        // The URL is Config.ICO_URL with the result of RegexUtils.getDomin appended. Using the
        // application context ties the request to the app's lifecycle, not the screen's.
        Glide.with(MyApp.instance.applicationContext)
                .load(Config.ICO_URL + RegexUtils.getDomin(website.website_url))
                .apply(PHOHO_OPTIONS).into(holder.imageView)

        // adapterPosition is read at click time, so the tap reports the row's current position
        // even if items moved after this bind. The listener is dereferenced with !!, so a click
        // before it is set throws.
        holder.itemView.setOnClickListener {
            mOnRecycleItemClickListener!!.onItemClick(it,holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int {
        return websites.size
    }

    /**
     * Ids are plain positions, so they follow the slot rather than the WebHistory entry.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class WebsiteHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.fav_website_image)
        var titleTextView: TextView = itemView.findViewById(R.id.fav_website_title)
        var subtitleTextView: TextView = itemView.findViewById(R.id.fav_website_subtitle)

    }

    companion object {
        /**
         * Every row shares these options: the placeholder shows until the icon arrives, animation
         * is off and Glide chooses disk caching automatically.
         */
        val PHOHO_OPTIONS = RequestOptions()
                .placeholder(R.drawable.ic_webview_internet_small)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    }
}
