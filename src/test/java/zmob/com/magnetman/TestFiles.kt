package zmob.com.magnetman

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest

/** Files for the download and play tests: a loopback http server over a folder, and .torrent files with web seeds. */
object TestFiles {

    /** Serves [root]'s files on a free loopback port (404 for missing ones); returns the base URL, ending in "/". */
    fun serve(root: File): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val file = File(root, exchange.requestURI.path.removePrefix("/"))
            if (file.isFile) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}/"
    }

    /** A file of [size] bytes whose content depends on its name. */
    fun file(dir: File, name: String, size: Int): File {
        val file = File(dir, name)
        file.parentFile.mkdirs()
        val seed = name.hashCode()
        file.writeBytes(ByteArray(size) { (it * 31 + seed).toByte() })
        return file
    }

    /**
     * Writes [dir]/[name].torrent for the files under [dir]/[name] (one file when [name] is a file), with
     * [webSeed] as its url-list; returns the hex info-hash.
     */
    fun torrent(dir: File, name: String, webSeed: String): String {
        val content = File(dir, name)
        val info = LinkedHashMap<String, Any>()
        if (content.isFile) {
            info["length"] = content.length()
        } else {
            info["files"] = content.walk().filter { it.isFile }.sortedBy { it.path }.map {
                mapOf("length" to it.length(), "path" to it.relativeTo(content).path.split("/"))
            }.toList()
        }
        info["name"] = name
        info["piece length"] = 262144L
        info["pieces"] = ""
        val infoBytes = bencode(info)
        val torrent = ByteArrayOutputStream()
        torrent.write("d8:url-list".toByteArray())
        torrent.write(bencode(webSeed))
        torrent.write("4:info".toByteArray())
        torrent.write(infoBytes)
        torrent.write('e'.code)
        File(dir, "$name.torrent").writeBytes(torrent.toByteArray())
        return MessageDigest.getInstance("SHA-1").digest(infoBytes).joinToString("") { "%02x".format(it) }
    }

    private fun bencode(value: Any): ByteArray = when (value) {
        is String -> value.toByteArray().let { "${it.size}:".toByteArray() + it }
        is Long -> "i${value}e".toByteArray()
        is List<*> -> "l".toByteArray() + value.flatMap { bencode(it!!).toList() } + "e".toByteArray()
        is Map<*, *> -> "d".toByteArray() + value.entries.sortedBy { it.key as String }
                .flatMap { (bencode(it.key!!) + bencode(it.value!!)).toList() } + "e".toByteArray()
        else -> throw IllegalArgumentException(value.toString())
    }
}
