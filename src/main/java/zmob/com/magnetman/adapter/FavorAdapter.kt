/*
 * Lists saved favorite websites, with each row showing a title, a URL and an icon that Glide loads
 * from Config.ICO_URL plus the domain RegexUtils.getDomin takes from the URL. The host fills the
 * public websites list and registers two callbacks. A row tap goes to the item-click listener, and
 * a choice from the row's overflow popup menu goes to the popup-menu listener; both receive the
 * holder's current adapter position. Popup menu icons are forced visible through reflection before
 * the menu is shown.
 */
package zmob.com.magnetman.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.view.menu.MenuPopupHelper
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.adapter.callback.OnRecyclePopupMenuClickListener
import zmob.com.magnetman.application.MyApp
import zmob.com.magnetman.data.local.website.Website
import zmob.com.magnetman.other.Utils.RegexUtils
import zmob.com.magnetman.other.config.Config

class FavorAdapter(var context: Context) : RecyclerView.Adapter<FavorAdapter.WebsiteHolder>() {
    private var mOnRecycleItemClickListener: OnRecycleItemClickListener? = null
    private var mOnRecyclePopupMenuClickListener: OnRecyclePopupMenuClickListener? = null
    /**
     * The caller owns this data; changing it does not refresh the list, so the caller must notify
     * the adapter itself.
     */
    var websites: MutableList<Website> = ArrayList<Website>()
    fun setmOnRecycleItemClickListener(listener: OnRecycleItemClickListener) {
        this.mOnRecycleItemClickListener = listener
    }

    fun setMOnRecyclePopupMenuClickListener(listener: OnRecyclePopupMenuClickListener?) {
        this.mOnRecyclePopupMenuClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WebsiteHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.item_broswer_favorite, parent, false)
        return WebsiteHolder(view)
    }

    @SuppressLint("RestrictedApi")
    override fun onBindViewHolder(holder: WebsiteHolder, position: Int) {
        holder.titleTextView.text = websites[position].website_title
        holder.subtitleTextView.text = websites[position].website_url
        Glide.with(MyApp.instance.applicationContext).load(Config.ICO_URL + RegexUtils.getDomin(websites[position].website_url)).apply(PHOHO_OPTIONS).into(holder.imageView)
        // The listener is asserted non-null, so setmOnRecycleItemClickListener must be called
        // before any row is tapped, or the tap throws.
        holder.itemView.setOnClickListener { mOnRecycleItemClickListener!!.onItemClick(it, holder.adapterPosition) }
        // Each tap builds a new popup menu, anchored to the more button and inflated from
        // favorite_more_menu.
        holder.moreBtn.setOnClickListener {
            val popupMenu = PopupMenu(context, holder.moreBtn)
            val inflater = popupMenu.menuInflater
            inflater.inflate(R.menu.favorite_more_menu, popupMenu.menu)
            // Force the popup to show icons through the hidden mPopup helper
            try {
                // Finds the field named mPopup, makes it accessible and invokes
                // setForceShowIcon(true) on its value. Any exception is printed, and the menu
                // still opens, possibly without icons.
                val fields = popupMenu.javaClass.declaredFields
                for (field in fields) {
                    if ("mPopup" == field.name) {
                        field.isAccessible = true
                        val menuPopupHelper = field.get(popupMenu)
                        val classPopupHelper = Class.forName(menuPopupHelper.javaClass.name)
                        val setForceIcons = classPopupHelper.getMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
                        setForceIcons.invoke(menuPopupHelper, true)
                        break
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                // Marks every menu choice as handled by returning true, whether or not a listener
                // is registered.
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    if (mOnRecyclePopupMenuClickListener != null) {
                        mOnRecyclePopupMenuClickListener!!.onMenuItemClick(item!!, holder.adapterPosition)
                    }
                    return true
                }
            })
            val menuBuilder = popupMenu.menu as MenuBuilder
            val optionMenu = MenuPopupHelper(context, menuBuilder, holder.moreBtn)
            optionMenu.setForceShowIcon(true)
            popupMenu.show()
        }
    }

    override fun getItemCount(): Int {
        return websites.size
    }

    /**
     * Ids equal positions, so an item's id changes when items before it are added or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class WebsiteHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById(R.id.fav_website_image)
        var titleTextView:TextView = view.findViewById(R.id.fav_website_title)
        var subtitleTextView:TextView = view.findViewById(R.id.fav_website_subtitle)
        var moreBtn: ImageButton = view.findViewById(R.id.fav_webview_more)
    }

    companion object {
        /**
         * All rows share these options: the small internet placeholder shows while an icon loads,
         * no animation runs, and Glide chooses the disk-cache strategy automatically.
         */
        val PHOHO_OPTIONS: RequestOptions = RequestOptions().placeholder(R.drawable.ic_webview_internet_small).dontAnimate().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    }
}
