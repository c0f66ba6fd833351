/*
 * Shows search results as a list, each row giving a result's name, a file-type icon, its creation
 * time and its size. Callers fill the public `list` and tell the adapter it changed;
 * `setHightLightString` stores a search term and rebinds every row so matching parts of each name
 * are coloured. A tap on a row is passed to the registered listener with that row's position,
 * which comes from the item view's tag.
 */
package zmob.com.tacomovies.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.athkalia.emphasis.EmphasisTextView
import com.athkalia.emphasis.HighlightMode

import java.text.SimpleDateFormat

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.data.remote.search.ResourceReponse
import zmob.com.magnetman.other.Utils.StorgeUtils

class SearchResultAdapter(var context: Context) : RecyclerView.Adapter<SearchResultAdapter.FolderViewHolder>() {



    class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView = view.findViewById<EmphasisTextView>(R.id.item_title)
        val sizeTextView = view.findViewById<TextView>(R.id.item_size)
        val dateTextView = view.findViewById<TextView>(R.id.item_date)
    }

    var list: MutableList<ResourceReponse> = ArrayList()
    private var mOnItemClickListener: OnRecycleItemClickListener? = null
    /**
     * Stays null until `setHightLightString` is called, and while null, titles are shown without
     * any highlighting.
     */
    private var hightLightString:String?=null;
    fun setHightLightString(world:String){
        hightLightString=world
        // A full rebind is needed because the term affects every visible row, not just one.
        notifyDataSetChanged()
    }
    fun setOnItemClickListener(listener: OnRecycleItemClickListener) {
        this.mOnItemClickListener = listener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_search_result, parent, false)
        // The item view's tag holds its adapter position, set in onBindViewHolder
        view.setOnClickListener { v -> if (mOnItemClickListener != null) mOnItemClickListener!!.onItemClick(v, v.tag as Int) }
        return FolderViewHolder(view)
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        val bean = list.get(position)

        holder.titleTextView.text =bean.name

        // The highlight ignores case and uses the text colour from R.color.red.
        hightLightString?.let {
            holder.titleTextView.setTextToHighlight(it)
            holder.titleTextView.setTextHighlightColor(R.color.red)
            holder.titleTextView.setCaseInsensitive(true)
            holder.titleTextView.setHighlightMode(HighlightMode.TEXT)
            holder.titleTextView.highlight()
        }
            // The type is lowercased before comparing, so "MAGNET" and "Magnet" both get the BT
            // icon and any other value gets the video icon; a null urlType throws here because of
            // `!!`.
            if(bean.urlType!!.toLowerCase().equals("magnet")){
                holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_filetype_bt,0,0,0)
            }else{
                holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_filetype_video,0,0,0)
            }
        // Minute-precision timestamp in the device's default locale and time zone; a new formatter
        // is made on each bind.
        val dataFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val dataStr = dataFormat.format(bean.createDate)
        holder.dateTextView.text = dataStr
        // The byte count goes through StorgeUtils.convertFileSize and is placed into a string
        // resource; a null size throws.
        holder.sizeTextView.text = context.resources.getString(R.string.other_title_file_size, StorgeUtils.convertFileSize(bean.size!!))
        // Set on each bind because holders are recycled, so a reused view reports the position of
        // the row it shows now.
        holder.itemView.tag = position
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
