/*
 * Implements the update library's HttpManager over one shared OkHttpClient. asyncGet appends the
 * params as query parameters and returns the whole body as text. download streams the body to a
 * file and reports progress. Both calls are enqueued, so results arrive on OkHttp threads, and a
 * failure is passed to onError as message text.
 */
package zmob.com.magnetman.other.http

import com.vector.update_app.HttpManager

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * HTTP access for the update check over OkHttp. Callbacks come on OkHttp's threads.
 */
class UpdateAppHttpUtil : HttpManager {

    /**
     * One client serves every call, so the calls share its connection pool and threads.
     */
    private val client = OkHttpClient()

    override fun asyncGet(url: String, params: Map<String, String>, callBack: HttpManager.Callback) {
        // parse returns null for text that is not an http or https URL; that is reported at once
        // and no request is made.
        val httpUrl = HttpUrl.parse(url)
        if (httpUrl == null) {
            callBack.onError("Bad url: " + url)
            return
        }
        val builder = httpUrl.newBuilder()
        // Each entry becomes an encoded query parameter; a url ending in /check with {key: v}
        // becomes /check?key=v.
        for ((key, value) in params) {
            builder.addQueryParameter(key, value)
        }
        val request = Request.Builder().url(builder.build()).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callBack.onError(e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response and its body after either branch.
                response.use {
                    if (it.isSuccessful) {
                        // string() reads the whole body into memory as text.
                        callBack.onResponse(it.body()!!.string())
                    } else {
                        callBack.onError("HTTP " + it.code())
                    }
                }
            }
        })
    }

    /**
     * Streams the body into path/fileName, reporting the fraction done at each new whole percent.
     */
    override fun download(url: String, path: String, fileName: String, callback: HttpManager.FileCallback) {
        // url(String) throws IllegalArgumentException for a malformed URL; that case reports an
        // error without calling onBefore.
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            callback.onError(e.toString())
            return
        }
        // onBefore runs on the calling thread, only after the URL is accepted.
        callback.onBefore()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onError(e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!it.isSuccessful) {
                        callback.onError("HTTP " + it.code())
                        return
                    }
                    val body = it.body()!!
                    // contentLength is -1 when the server sends no length; then total > 0 fails
                    // and no progress is reported.
                    val total = body.contentLength()
                    val dir = File(path)
                    // mkdirs creates any missing parent folders; FileOutputStream replaces an
                    // existing file of that name.
                    dir.mkdirs()
                    val file = File(dir, fileName)
                    try {
                        body.byteStream().use { input ->
                            FileOutputStream(file).use { output ->
                                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                                var done = 0L
                                var lastPercent = -1L
                                while (true) {
                                    val read = input.read(buffer)
                                    if (read < 0) break
                                    output.write(buffer, 0, read)
                                    done += read
                                    // Reported once per whole percent, not for every chunk.
                                    if (total > 0 && done * 100 / total != lastPercent) {
                                        // With total 2000, done 1010 gives 50 and is reported;
                                        // done 1015 still gives 50 and is skipped. lastPercent
                                        // starting at -1 makes the first chunk always report.
                                        lastPercent = done * 100 / total
                                        // The fraction runs from 0 to 1, passed together with the
                                        // total byte count.
                                        callback.onProgress(done.toFloat() / total, total)
                                    }
                                }
                            }
                        }
                    } catch (e: IOException) {
                        callback.onError(e.toString())
                        // Returning here means a failed copy never reaches onResponse.
                        return
                    }
                    // Called after both streams are closed, so the file is fully written.
                    callback.onResponse(file)
                }
            }
        })
    }
}
