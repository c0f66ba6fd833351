/*
 * One page of search results together with its paging counters, as returned through
 * getSeachResultKeyword.
 */
package zmob.com.magnetman.data.remote.search

class ResourceResult {

    var currentPage: Int? = null
    var limit: Int? = null
    var totalPage: Int? = null
    var count: Int? = null
    var result: List<ResourceReponse>? = null

}
