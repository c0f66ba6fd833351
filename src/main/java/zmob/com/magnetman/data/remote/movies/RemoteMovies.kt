/*
 * A mutable record for one popular movie as delivered by GetHitMoviesCallBack, with every field
 * nullable.
 */
package zmob.com.magnetman.data.remote.movies

import java.util.Arrays

class RemoteMovies {

    var title: String? = null
    var download_url: String? = null
    var cover: String? = null
    /**
     * Because genres is an Array, toString formats it with Arrays.toString, since plain string
     * interpolation would print only a type name and hash code.
     */
    var genres: Array<String>? = null
    var year: String? = null
    var rating: String? = null
    var douban_id: String? = null
    var bestcomment: String? = null
    var imgs: List<Imgs>? = null
    var createDate: Long? = null

    override fun toString(): String {
        return "RemoteMovies(title=$title, download_url=$download_url, cover=$cover, genres=${Arrays.toString(
            genres
        )}, year=$year, rating=$rating, douban_id=$douban_id, bestcomment=$bestcomment, imgs=$imgs, createDate=$createDate)"
    }


}
