/*
 * A daemon thread that takes each request from the cache queue and either delivers a parsed,
 * unexpired cache entry or forwards the request to the network queue.
 */
package network

import toolbox.DiskCache
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Executor

/** Answers a request from the disk cache while its entry is fresh, else passes it to the network queue. */
class CacheWorker(
    private val cacheQueue: BlockingQueue<QueuedRequest>,
    private val networkQueue: BlockingQueue<QueuedRequest>,
    private val cache: DiskCache,
    private val delivery: Executor
) : Thread() {
    @Volatile var quit = false

    init {
        isDaemon = true
    }

    override fun run() {
        while (!quit) {
            val request = try { cacheQueue.take() } catch (e: InterruptedException) { continue }
            // An entry is used only while expires is later than now and its data parses. A
            // missing, expired or unparsable entry falls through to the network.
            val result = cache.get(request.url)?.takeIf { it.expires > System.currentTimeMillis() }
                ?.let { runCatching { request.parse(it.data) }.getOrNull() }
            if (result == null) {
                request.addMarker("cache-miss")
                networkQueue.put(request)
            } else {
                request.addMarker("cache-hit")
                request.deliver(delivery, result, false)
            }
        }
    }
}
