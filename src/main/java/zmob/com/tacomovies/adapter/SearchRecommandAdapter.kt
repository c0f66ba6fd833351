/*
 * Shows search suggestion keywords in a RecyclerView, highlighting the current query inside each
 * title without regard to case. A tap reports the row position, taken from the view's tag, to the
 * listener.
 */
package zmob.com.tacomovies.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.athkalia.emphasis.EmphasisTextView
import com.athkalia.emphasis.HighlightMode

import java.util.ArrayList

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.data.remote.search.Keyword

class SearchRecommandAdapter(var context: Context): RecyclerView.Adapter<SearchRecommandAdapter.FolderViewHolder>()  {


    /**
     * Public and assigned directly. Assigning it does not notify the adapter, so the caller must
     * refresh the view.
     */
    var list : List<Keyword>  = ArrayList()
    private var hightLightString : String? = null
    private var mOnItemClickListener: OnRecycleItemClickListener? = null


    /**
     * Calls notifyDataSetChanged so every visible row is rebound with the new highlight. The
     * setter takes a non-null String, so the highlight cannot be reset to null this way.
     */
    fun setHightLightString(world : String) {
        hightLightString = world
        notifyDataSetChanged()
    }
    fun setOnItemClickListener(listener: OnRecycleItemClickListener) {
        mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val view : View = LayoutInflater.from(context).inflate(R.layout.item_search_recommand,parent,false);
        view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                mOnItemClickListener?.onItemClick(v,v.tag as Int)
            }

        })
        return FolderViewHolder(view)
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        holder.titleTextView.text = list[position].title

        // When no highlight string has been set, the title is shown plain.
        hightLightString?.let {
            holder.titleTextView.setTextToHighlight(it)
            holder.titleTextView.setTextHighlightColor(R.color.red)
            holder.titleTextView.setCaseInsensitive(true)
            holder.titleTextView.highlightMode = HighlightMode.TEXT
            // Runs after the text, colour, case and mode are set, so the highlight uses those
            // options.
            holder.titleTextView.highlight();

        }

        // Read by the click listener to report which row was tapped, and updated on every rebind
        // of a recycled view.
        holder.itemView.tag = position
    }

    override fun getItemCount(): Int {
        return list.size
    }


    class FolderViewHolder(view: View):RecyclerView.ViewHolder(view){
        val titleTextView: EmphasisTextView

        init {
            titleTextView = view.findViewById(R.id.item_title);
        }
    }
}
