/*
 * Process-wide install count, which tests set to bring up the rating dialog.
 */
package common

/** Installs finished so far. */
object RatingCounter {
    var count = 0
}
