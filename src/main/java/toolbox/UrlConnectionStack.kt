/*
 * Opens an HttpURLConnection with 15 s timeouts. method must be 0 to 3; any other value throws
 * ArrayIndexOutOfBoundsException.
 */
package toolbox

import network.QueuedRequest
import java.net.HttpURLConnection
import java.net.URL

/** Opens a request's connection. */
class UrlConnectionStack {
    fun open(request: QueuedRequest) = (URL(request.url).openConnection() as HttpURLConnection).apply {
        requestMethod = arrayOf("GET", "POST", "PUT", "DELETE")[request.method]
        connectTimeout = 15000
        readTimeout = 15000
    }
}
