/*
 * One search hit, holding a name, a size, a url, the url's type and a creation date.
 */
package zmob.com.magnetman.data.remote.search

import java.util.Date

class ResourceReponse {

    var name: String? = null
    var size: Long? = null
    var url: String? = null
    var urlType: String? = null
    var createDate: Date? = null

}
