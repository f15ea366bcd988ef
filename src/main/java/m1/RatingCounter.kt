package m1

/** Installs finished so far. */
object RatingCounter {
    var count = 0
}
