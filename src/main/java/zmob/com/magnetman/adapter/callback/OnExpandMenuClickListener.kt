/*
 * Callbacks for an expandable row: control taps by index and expand toggles.
 */
package zmob.com.magnetman.adapter.callback

import android.view.View

interface OnExpandMenuClickListener {
    fun onContrlClick(view: View, position: Int, index: Int)
    fun onExpandClick(view: View, position: Int, isExpand: Boolean)
}
