/*
 * Reads an answer body as a JSON array.
 */
package toolbox

import network.QueuedRequest
import org.json.JSONArray

/** A request whose answer is a JSON array. body is what a request other than GET would send; the app sends GETs only. */
class ApiRequest(method: Int, url: String, body: JSONArray?, listener: Listener, errorListener: Listener) :
    QueuedRequest(method, url, listener, errorListener) {

    /**
     * Kotlin decodes the bytes as UTF-8. A body that isn't a JSON array throws JSONException.
     */
    override fun parse(body: ByteArray): Any = JSONArray(String(body))
}
