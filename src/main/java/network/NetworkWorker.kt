/*
 * A daemon thread that takes requests from the network queue, performs them through the transport,
 * parses the body and delivers either the result or the exception.
 */
package network

import toolbox.DiskCache
import toolbox.StackTransport
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Executor

/** Sends the network queue's requests, keeps cacheable answers on disk and delivers the results. */
class NetworkWorker(
    private val networkQueue: BlockingQueue<QueuedRequest>,
    private val transport: StackTransport,
    private val cache: DiskCache,
    private val delivery: Executor
) : Thread() {
    @Volatile var quit = false

    init {
        isDaemon = true
    }

    override fun run() {
        while (!quit) {
            val request = try { networkQueue.take() } catch (e: InterruptedException) { continue }
            try {
                val entry = transport.perform(request)
                val result = request.parse(entry.data)
                // Parsing comes before caching, so a body that fails to parse is never stored. An
                // answer without max-age expires at once and is not kept.
                if (request.shouldCache && entry.expires > System.currentTimeMillis()) cache.put(request.url, entry)
                request.deliver(delivery, result, false)
            } catch (e: Exception) {
                request.deliver(delivery, e, true)
            }
        }
    }
}
