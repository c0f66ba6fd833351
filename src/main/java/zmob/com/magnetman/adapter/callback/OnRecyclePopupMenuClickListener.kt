/*
 * Reports which popup menu item was chosen for which list position.
 */
package zmob.com.magnetman.adapter.callback

import android.view.MenuItem

interface OnRecyclePopupMenuClickListener {
    fun onMenuItemClick(menuItem: MenuItem, position: Int)
}
