/*
 * A titled group of RemoteWebsite entries, and the element type of the list delivered by
 * GetWebsiteCallBack.
 */
package zmob.com.magnetman.data.remote.bean

class RemoteWebsiteGroup {

    var title: String? = null
    var websites: List<RemoteWebsite>? = null

    override fun toString(): String {
        return "RemoteWebsiteGroup(title=$title, websites=$websites)"
    }


}
