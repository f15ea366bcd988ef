/*
 * Holds what the cache and network workers share: two priority queues ordered by request sequence,
 * the set of requests in flight, a sequence counter, four worker slots, the disk cache and
 * transport, and a main-thread executor for results.
 */
package network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import toolbox.DiskCache;
import toolbox.StackTransport;

/**
 * The app's own request queue: requests wait in cacheQueue, then in networkQueue if the cache
 * can't answer, for the workers that whoever runs the queue starts; results are delivered on
 * the main thread. Java, for LibraryFragment reads cacheWorker as a plain field: null check, then call.
 */
public class HttpQueue {
    public final PriorityBlockingQueue<QueuedRequest> cacheQueue = new PriorityBlockingQueue<>();
    public final PriorityBlockingQueue<QueuedRequest> networkQueue = new PriorityBlockingQueue<>();
    /**
     * A plain HashSet; QueuedRequest.deliver locks it before removing, and any other access needs
     * the same lock.
     */
    public final Set<QueuedRequest> currentRequests = new HashSet<>();
    public final AtomicInteger sequenceGenerator = new AtomicInteger();
    public final NetworkWorker[] workers = new NetworkWorker[4];
    /**
     * Each Runnable is posted to a main-looper Handler, so every listener runs on the main thread
     * in posting order.
     */
    public final Executor delivery = new Handler(Looper.getMainLooper())::post;
    public final DiskCache cache;
    public final StackTransport transport;
    public CacheWorker cacheWorker;

    public HttpQueue(DiskCache cache, StackTransport transport) {
        this.cache = cache;
        this.transport = transport;
    }

    public void sendEvent(QueuedRequest request, int event) {
        Log.d("HttpQueue", "event " + event + " " + request.getUrl());
    }
}
