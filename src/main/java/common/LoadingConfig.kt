/*
 * Bounds for the start screen's loading: total milliseconds and bar steps.
 */
package common

/** The start screen's loading: its whole duration in ms, and how many steps fill the bar. */
object LoadingConfig {
    val durationRange = 1000L..3000L
    val segmentsRange = 4..8
}
