/*
 * Requests order themselves by sequence inside the queue's priority queues, lower first, and
 * report back through deliver, which runs on the given executor.
 */
package network

import android.util.Log
import java.util.concurrent.Executor

/** A request of the app's own queue: where it goes, how its answer is read and who hears of it. */
abstract class QueuedRequest(
    /** 0 is GET. */
    val method: Int,
    val url: String,
    val listener: Listener,
    val errorListener: Listener
) : Comparable<QueuedRequest> {

    /** Hears a request's result: the parsed answer, or the exception that ended it. */
    interface Listener {
        fun onResult(result: Any?)
    }

    /**
     * Must be set before deliver runs; an unset queue throws UninitializedPropertyAccessException
     * inside the delivery task.
     */
    lateinit var queue: HttpQueue
    var sequence = 0
    var shouldCache = true

    /** Turns the answer's body into the listener's result. */
    abstract fun parse(body: ByteArray): Any

    fun addMarker(marker: String) {
        Log.d("QueuedRequest", "$marker $url")
    }

    /** Through delivery, takes the request off its queue and hands on the result or the error. */
    fun deliver(delivery: Executor, result: Any, failed: Boolean) = delivery.execute {
        synchronized(queue.currentRequests) { queue.currentRequests.remove(this) }
        addMarker(if (failed) "failed" else "done")
        (if (failed) errorListener else listener).onResult(result)
    }

    /**
     * Equal sequences compare as 0, which leaves their order to the queue.
     */
    override fun compareTo(other: QueuedRequest) = sequence.compareTo(other.sequence)
}
