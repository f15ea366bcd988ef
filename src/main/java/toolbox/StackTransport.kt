/*
 * Wraps a connection from UrlConnectionStack: rejects non-2xx statuses with IOException, reads the
 * body, stamps its expiry, and disconnects in every case.
 */
package toolbox

import network.QueuedRequest
import java.io.IOException

/** Performs a request through its stack: the answer's body, and until when Cache-Control lets it be kept. */
class StackTransport(val stack: UrlConnectionStack) {

    fun perform(request: QueuedRequest): DiskCache.Entry {
        val connection = stack.open(request)
        try {
            val status = connection.responseCode
            if (status !in 200..299) throw IOException("HTTP $status for ${request.url}")
            val body = connection.inputStream.use { it.readBytes() }
            val maxAge = MAX_AGE.find(connection.getHeaderField("Cache-Control") ?: "")?.groupValues?.get(1)
            // max-age=600 gives now plus 600000 ms. No header, or no max-age, gives now, which
            // NetworkWorker does not keep.
            return DiskCache.Entry(body, System.currentTimeMillis() + (maxAge?.toLong() ?: 0) * 1000)
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        val MAX_AGE = Regex("max-age=(\\d+)")
    }
}
