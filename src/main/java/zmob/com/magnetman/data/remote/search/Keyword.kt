/*
 * A suggested keyword with its creation date, which can be converted into a local SearchTips
 * entry.
 */
package zmob.com.magnetman.data.remote.search

import java.util.Date
import zmob.com.magnetman.data.local.autoCompelete.SearchTips

class Keyword {

    var title: String? = null
    var createDate: Date? = null

    /**
     * Both fields are asserted with !!, so calling this on a Keyword whose title or createDate is
     * null throws a NullPointerException.
     */
    fun toSearchTips(): SearchTips = SearchTips(title!!, createDate!!)

}
