/*
 * Callback delivering the RemoteWebsite behind a tapped item; the view may be null.
 */
package zmob.com.magnetman.adapter.callback

import android.view.View

import zmob.com.magnetman.data.remote.bean.RemoteWebsite

interface OnExpandRecycleItemClickListener {
    fun onItemClick(view: View?, website: RemoteWebsite)
}
