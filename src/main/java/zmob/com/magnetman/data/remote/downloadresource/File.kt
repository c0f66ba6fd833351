/*
 * Gson maps this description of one file inside a download resource, holding the file's name and
 * size.
 */
package zmob.com.magnetman.data.remote.downloadresource

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class File {

    @SerializedName("name")
    @Expose
    var name: String? = null

    /**
     * Because size is a nullable Long, a missing JSON field leaves it null instead of zero.
     */
    @SerializedName("size")
    @Expose
    var size: Long? = null

    override fun toString(): String {
        return "File(name=$name, size=$size)"
    }
}
