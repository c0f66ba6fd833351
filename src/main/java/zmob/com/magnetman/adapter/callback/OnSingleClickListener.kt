/*
 * Click callback carrying no view or position.
 */
package zmob.com.magnetman.adapter.callback

interface OnSingleClickListener {
    fun onClick()
}
