/*
 * Gson maps this download resource, which holds a name, a url, a total size and the files it
 * contains; it is the payload passed to sendDownloadResource. The @Expose annotation on each field
 * keeps the field included when a Gson instance serializes only exposed fields.
 */
package zmob.com.magnetman.data.remote.downloadresource

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Resource {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("url")
    @Expose
    var url: String? = null

    @SerializedName("size")
    @Expose
    var size: Long? = null

    @SerializedName("files")
    @Expose
    var files: List<File>? = null

    override fun toString(): String {
        return "Resource(name=$name, url=$url, size=$size, files=$files)"
    }
}
