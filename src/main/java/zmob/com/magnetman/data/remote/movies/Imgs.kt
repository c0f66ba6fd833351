/*
 * Holds a single image url and serves as the element type of RemoteMovies.imgs.
 */
package zmob.com.magnetman.data.remote.movies

class Imgs {

    var url: String? = null

    override fun toString(): String {
        return "Imgs(url=$url)"
    }


}
