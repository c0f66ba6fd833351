/*
 * Lets a fragment be told to refresh through a single update call.
 */
package zmob.com.magnetman.adapter.callback

interface UpdateableFragment {
    fun update()
}
