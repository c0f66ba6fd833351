/*
 * Click and long-click callbacks keyed by item position; the click's view may be null.
 */
package zmob.com.magnetman.adapter.callback

import android.view.View

interface OnRecycleItemClickListener {
    fun onItemClick(view: View?,  postion: Int)
    fun onItemLongClick(view: View, position:Int): Boolean
}
