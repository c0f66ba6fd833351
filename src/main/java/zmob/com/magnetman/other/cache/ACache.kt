package zmob.com.magnetman.other.cache

import android.content.Context
import java.io.File

/**
 * Small string cache with expiry, one file per key in the app's cache folder. The first line of a
 * file holds the time in milliseconds after which the value is gone.
 */
class ACache private constructor(private val cacheDir: File) {

    companion object {
        const val TIME_DAY = 60 * 60 * 24

        private val instances = HashMap<String, ACache>()

        @Synchronized
        fun get(context: Context): ACache {
            val dir = File(context.cacheDir, "ACache")
            return instances.getOrPut(dir.absolutePath) { ACache(dir) }
        }
    }

    private fun fileOf(key: String): File {
        return File(cacheDir, key.hashCode().toString())
    }

    /**
     * Keeps value for saveTime seconds. A null value removes the key.
     */
    @Synchronized
    fun put(key: String, value: String?, saveTime: Int) {
        val file = fileOf(key)
        if (value == null) {
            file.delete()
            return
        }
        cacheDir.mkdirs()
        val deadline = System.currentTimeMillis() + saveTime * 1000L
        file.writeText(deadline.toString() + "\n" + value)
    }

    /**
     * Null when the key was never stored, has expired or cannot be read. An expired file is
     * deleted.
     */
    @Synchronized
    fun getAsString(key: String): String? {
        val file = fileOf(key)
        if (!file.exists()) {
            return null
        }
        try {
            val content = file.readText()
            val lineEnd = content.indexOf('\n')
            val deadline = content.substring(0, lineEnd).toLong()
            if (System.currentTimeMillis() > deadline) {
                file.delete()
                return null
            }
            return content.substring(lineEnd + 1)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
