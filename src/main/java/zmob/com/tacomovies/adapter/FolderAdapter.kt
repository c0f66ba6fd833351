/*
 * Lists file manager nodes for a RecyclerView, sorted by FoldAdapterComposer. Each row shows the
 * node's name with a torrent icon for .torrent files and a folder icon otherwise. A tap reports
 * the row position, stored as the view's tag at bind time, to the registered listener.
 */
package zmob.com.tacomovies.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.util.ArrayList
import java.util.Collections

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.adapter.sorting.FoldAdapterComposer
import zmob.com.magnetman.data.bean.FileManagerNode
import zmob.com.magnetman.data.bean.FileNode

class FolderAdapter(var context: Context): RecyclerView.Adapter<FolderAdapter.FolderViewHolder>()  {


    /**
     * Owned by the adapter and replaced as a whole by setItems, so later changes to the caller's
     * list are not seen.
     */
    private var list : MutableList<FileManagerNode>  = ArrayList()

    private var mOnItemClickListener: OnRecycleItemClickListener? = null

    fun setOnItemClickListener(listener: OnRecycleItemClickListener) {
        mOnItemClickListener = listener
    }

    fun setItems(lists: List<FileManagerNode>) {
        list.clear()
        list.addAll(lists)
        // Sorting happens after the copy, so positions from clicks and from getItem refer to the
        // sorted order.
        Collections.sort(list, FoldAdapterComposer())
        notifyDataSetChanged()
    }

    fun getItem(index : Int):FileManagerNode  {

        return list[index]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val view : View = LayoutInflater.from(context).inflate(R.layout.item_folder,parent,false);
        view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // The tag is set in onBindViewHolder, so the cast relies on the view having been
                // bound before it is tapped.
                mOnItemClickListener?.onItemClick(v,v.tag as Int)
            }

        })
        return FolderViewHolder(view)
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        holder.titleTextView.text = list[position].name
        // Takes the text after the last dot. "movie.torrent" gives "torrent". A name without a dot
        // gives index -1 + 1 = 0, which is the whole name.
        var subffix =  list[position].name.substring(list[position].name.lastIndexOf(".")+1)
        // The match is case-sensitive and applies to FILE nodes only, so "A.TORRENT" or a
        // directory ending in .torrent gets the folder icon.
        if (list[position].nodeType == FileNode.Type.FILE && subffix.equals("torrent")) {
            holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_setting_torrent,0,0,0);
        } else {
            holder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_setting_folder,0,0,0);

        }

        // Rewritten on every bind so that recycled views report their current position.
        holder.itemView.tag = position
    }

    override fun getItemCount(): Int {
        return list.size
    }


    class FolderViewHolder(view: View):RecyclerView.ViewHolder(view){
        var titleTextView: TextView

        init {
            titleTextView = view.findViewById(R.id.item_title);
        }
    }
}
