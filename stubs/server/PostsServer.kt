// Stand-in for the posts server, a WordPress-style REST API that the app reads and that can't be
// reached here. The launcher and the tests run it on 127.0.0.1 and route the JVM's https requests
// to it. It answers .../posts?include=IDS with the posts of posts.json beside this file that have
// those ids, in that order, and serves the files and images in files/ that the posts link to.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

object PostsServer {
    private val dir = File("stubs/server")
    val base: String

    /** The paths of the posts requests received, in order. */
    val postRequests = CopyOnWriteArrayList<String>()

    /** While set, every request is answered 500. */
    @Volatile var failing = false

    init {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        base = "http://127.0.0.1:${server.address.port}"
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val uri = exchange.requestURI
        var body = ByteArray(0)
        val status = when {
            failing -> 500
            uri.path.endsWith("/posts") -> {
                postRequests.add(uri.path)
                val ids = uri.query.split('&').first { it.startsWith("include=") }.substringAfter('=').split(',')
                body = posts(ids)
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.responseHeaders.add("Cache-Control", "max-age=300")
                200
            }
            else -> File(dir, "files/" + uri.path.substringAfterLast('/')).let {
                if (it.isFile) body = it.readBytes()
                if (it.isFile) 200 else 404
            }
        }
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun posts(ids: List<String>): ByteArray {
        val all = JSONArray(File(dir, "posts.json").readText().replace("{base}", base))
        val byId = (0 until all.length()).map { all.getJSONObject(it) }.associateBy { it.getString("id") }
        // Skips unknown ids and keeps the order of the include list, whereas WordPress orders by
        // date unless orderby=include is given.
        return JSONArray(ids.mapNotNull { byId[it] }).toString().toByteArray()
    }
}
