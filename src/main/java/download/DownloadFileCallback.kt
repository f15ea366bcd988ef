/*
 * Receives a download's end: either onError, with a DownloadError that may be null, or onComplete.
 */
package download

/** Hears how a download ended. */
interface DownloadFileCallback {
    fun onError(error: DownloadError?)

    fun onComplete()
}

/** Why a download failed: the server's status (0 when none came), and the cause. */
class DownloadError(val responseCode: Int, val cause: Exception)
