/*
 * A generic envelope that pairs a status code and a message with a typed payload.
 */
package zmob.com.magnetman.data.remote.bean

data class ApiResponse<out T>(val status: Int, val message: String, val data: T)
