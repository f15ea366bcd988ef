// Stand-in for the PRDownloader library, which no registry here serves: downloads a URL into a
// folder over HttpURLConnection on a thread of its own, and reports progress and the end on the
// main thread.
package com.downloader

import android.os.Handler
import android.os.Looper
import download.DownloadError
import download.DownloadFileCallback
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

object PRDownloader {
    private val running = ConcurrentHashMap<Int, DownloadRequest>()
    private val ids = AtomicInteger()
    private val main = Handler(Looper.getMainLooper())

    /**
     * Returns the request itself, whereas the library's download() returns a builder whose build()
     * gives the request.
     */
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequest(url, File(dirPath, fileName))

    /** Stops every download; none of them calls back after this. */
    fun cancelAll() {
        running.values.forEach { it.canceled = true }
        running.clear()
    }

    class DownloadRequest(val url: String, val file: File) {
        @Volatile var canceled = false
        private var progressListener: ((Long, Long) -> Unit)? = null
        private var responseCode = 0

        /** The listener gets the bytes written so far and the whole size (-1 when unknown). */
        fun setOnProgressListener(listener: (Long, Long) -> Unit) = apply { progressListener = listener }

        /** Starts the download and returns its id. */
        fun start(callback: DownloadFileCallback): Int {
            val id = ids.incrementAndGet()
            running[id] = this
            thread(isDaemon = true) {
                val error = try {
                    fetch()
                    null
                } catch (e: IOException) {
                    DownloadError(responseCode, e)
                }
                onMain {
                    running.remove(id)
                    if (error == null) callback.onComplete() else callback.onError(error)
                }
            }
            return id
        }

        private fun fetch() {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                responseCode = connection.responseCode
                if (responseCode !in 200..299) throw IOException("HTTP $responseCode for $url")
                val total = connection.contentLengthLong
                // Writes straight into the target file and cannot resume, whereas the library
                // writes to a temporary file, renames it when done and can resume.
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var written = 0L
                        while (!canceled) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            written += read
                            val soFar = written
                            onMain { progressListener?.invoke(soFar, total) }
                        }
                    }
                }
            } finally {
                connection.disconnect()
            }
        }

        private fun onMain(block: () -> Unit) {
            main.post { if (!canceled) block() }
        }
    }
}
