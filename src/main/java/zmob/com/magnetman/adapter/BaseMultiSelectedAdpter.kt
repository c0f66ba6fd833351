/*
 * RecyclerView adapter base that adds multi-select over a list of items. Selection is kept as
 * positions in selectMovieIndex, and each change calls notifyDataSetChanged so rows can redraw
 * using isSelected. Item views built by ctreateView handle input: a long press starts selection
 * mode with that row selected, or ends the mode and clears the selection. In selection mode a tap
 * toggles the row; otherwise it goes to onSelectedCLick with the row's mainView.
 */
package zmob.com.magnetman.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener

/**
 * 有多选的adapter
 */
abstract class BaseMultiSelectedAdpter<M,T : RecyclerView.ViewHolder>(  context: Context) : RecyclerView.Adapter<T>() {
    var lists: MutableList<M> = ArrayList()
    protected var mOnItemClickListener: OnRecycleItemClickListener? = null

    //是否为多选模式
    var isMultiSelectMode: Boolean = false

    var context=context
    /**
     * Holds positions into lists, kept free of duplicates by addSelectedPostion; getSelecyedIds
     * maps them back to items in the order they were selected.
     */
    var selectMovieIndex=ArrayList<Int>()

    fun setOnItemClickListener(listener: OnRecycleItemClickListener) {
        this.mOnItemClickListener = listener
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    fun isSelected(postion:Int):Boolean{
        return selectMovieIndex.contains(postion)
    }


    fun getSelecyedIds():List<M>{
        val selectedIds=ArrayList<M>()
        for (index in selectMovieIndex){
            selectedIds.add(lists.get(index))
        }
        return selectedIds
    }

    fun addSelectedPostion(position:Int){
        if (!selectMovieIndex.contains(position)){
            selectMovieIndex.add(position)
        }
    }
    fun removeSelectedPostion(position: Int){
        // Kotlin's remove here takes the element, so it removes the value position rather than the
        // entry at that index; a value that is not present is ignored.
        selectMovieIndex.remove(position)
    }
    fun toggleSelectedPostion(position: Int){
        if (isSelected(position)){
            removeSelectedPostion(position)
        }else{
            addSelectedPostion(position)
        }
        notifyDataSetChanged()
    }


    open fun selectAll(){
        selectMovieIndex.clear()
        // For a list of 3 items this adds 0, 1 and 2; for an empty list 0..-1 is empty, so nothing
        // is added.
        for (index in 0..lists.size-1){
            selectMovieIndex.add(index)
        }
        notifyDataSetChanged()
    }

    open fun  deSelectAll(){
        selectMovieIndex.clear()
        notifyDataSetChanged()
    }

    //是否全部被选对
    open fun isSelectedAll():Boolean{
        // Compares counts only, which works because positions are unique; 3 of 3 gives true, and
        // so does an empty list with nothing selected.
        return lists.size==selectMovieIndex.size
    }


    open fun selectedCount():Int{
        return selectMovieIndex.size
    }

    open fun allCount():Int{
        return lists.size
    }



    open fun startSelected(position: Int) {
        isMultiSelectMode=true
        addSelectedPostion(position)
        notifyDataSetChanged()
    }

    abstract fun onSelectedCLick(view:View,index:Int)

    open fun endSelected() {
        isMultiSelectMode=false
        selectMovieIndex.clear()
        notifyDataSetChanged()
    }


    /**
     * Both listeners cast the view's tag to Int, so binding must store each row's position in its
     * tag; a missing tag makes the cast throw.
     */
    protected fun ctreateView(parent: ViewGroup, layoutId: Int): View {
        val  itemView=LayoutInflater.from(context).inflate(layoutId,parent,false)

        itemView.setOnClickListener {
            val position=it.tag as Int
            if (isMultiSelectMode){
                //多选模式
                toggleSelectedPostion(position)
            }else{
                // A plain tap reaches onSelectedCLick only if the layout has a RelativeLayout with
                // id mainView; onItemClick below fires in both modes.
                val mainView=itemView.findViewById<RelativeLayout>(R.id.mainView)
                if (mainView!=null){
                    onSelectedCLick(mainView,position)
                }
            }
            mOnItemClickListener?.onItemClick(it,position)
        }

        itemView.setOnLongClickListener {
            // A long press switches the mode: it ends selection and clears every position when the
            // mode is active, otherwise it starts the mode with this position selected.
            val position=it!!.tag as Int
            if (isMultiSelectMode){
                //停止多选
                endSelected()
            }else{
                startSelected(position)
            }
            // The listener's result is the return value; without a listener the click counts as
            // handled.
            mOnItemClickListener?.onItemLongClick(it,position) ?: true
        }
        return itemView
    }

    /**
     * Uses the position as the item id, so ids follow positions rather than items.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
