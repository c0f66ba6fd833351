/*
 * A single popular search keyword, delivered in a list through GetSearchHitKeywordCallBack.
 */
package zmob.com.magnetman.data.remote.search

class HitWord {

    var name: String? = null

}
