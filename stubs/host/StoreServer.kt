// Stand-in for the vendor's app-store server behind NetworkManager.BASE_URL, which can't be had
// here. It answers AppApi.getAppList with the apps of a catalogue file and serves their apk and
// icon files, from a folder on this machine, on 127.0.0.1.
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Serves [folder], which holds `apps.json` (a JSON array of {name, package_name, version_code,
 * icon, file}, icon and file being names of files in the same folder) and those files.
 * - GET /app/list: `{"code":200,"message":"ok","data":[...]}`, the data computed from the catalogue
 *   on each request (download_url and icon point at this server, apk_md5 is the file's MD5).
 * - GET and HEAD /files/<name>: the file; GET honours `Range: bytes=a-b` with 206.
 */
class StoreServer(private val folder: File, private val port: Int = 0) {
    private class Entry(
        val name: String, val package_name: String, val version_code: Int,
        val icon: String, val file: String
    )

    private val gson = Gson()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var baseUrl = ""

    /** Starts listening and returns the base URL, e.g. "http://127.0.0.1:PORT/". */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/app/list") { try { appList(it) } finally { it.close() } }
        http.createContext("/files/") { try { file(it) } finally { it.close() } }
        executor = Executors.newCachedThreadPool()
        http.executor = executor
        http.start()
        server = http
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun appList(exchange: HttpExchange) {
        val entries = gson.fromJson(File(folder, "apps.json").readText(), Array<Entry>::class.java)
        val data = entries.map {
            mapOf(
                "name" to it.name,
                "package_name" to it.package_name,
                "version_code" to it.version_code,
                "download_url" to baseUrl + "files/" + it.file,
                "icon" to baseUrl + "files/" + it.icon,
                "apk_md5" to md5(File(folder, it.file))
            )
        }
        val body = gson.toJson(mapOf("code" to 200, "message" to "ok", "data" to data)).toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun file(exchange: HttpExchange) {
        val file = File(folder, exchange.requestURI.path.removePrefix("/files/"))
        if (!file.isFile) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val bytes = file.readBytes()
        val headers = exchange.responseHeaders
        headers.set("Accept-Ranges", "bytes")
        headers.set("Content-Type", "application/octet-stream")
        if (exchange.requestMethod == "HEAD") {
            // The length goes in by hand: -1 sends the headers with no body.
            headers.set("Content-Length", bytes.size.toString())
            exchange.sendResponseHeaders(200, -1)
            return
        }
        val range = exchange.requestHeaders.getFirst("Range")
            ?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }
        if (range == null) {
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
            return
        }
        val from = range.groupValues[1].toInt()
        val to = range.groupValues[2].toIntOrNull()?.coerceAtMost(bytes.size - 1) ?: (bytes.size - 1)
        headers.set("Content-Range", "bytes $from-$to/${bytes.size}")
        exchange.sendResponseHeaders(206, (to - from + 1).toLong())
        exchange.responseBody.write(bytes, from, to - from + 1)
    }

    private fun md5(file: File): String =
        MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
}
