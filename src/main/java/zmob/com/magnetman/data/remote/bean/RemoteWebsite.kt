/*
 * A mutable holder for one website's title and url, both null until they are set.
 */
package zmob.com.magnetman.data.remote.bean

class RemoteWebsite {

    var title: String? = null
    var url: String? = null

    override fun toString(): String {
        return "RemoteWebsite(title=$title, url=$url)"
    }


}
