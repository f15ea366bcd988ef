/*
 * Bounds for the simulated unpack and install: milliseconds and bar steps.
 */
package common

/** The simulated unpacking and installing: a size in ms, and how many parts fill the bar. */
object DownloadConfig {
    val size = 1000L..3000L
    val parts = 10..20
}
