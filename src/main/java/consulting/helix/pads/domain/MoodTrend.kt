package consulting.helix.pads.domain

/** A summary of how the mood went across a period. */
data class MoodTrend(
    val period: TrendPeriod,
    val daily: List<Mood>,
    /** How many days carried each mood, across the whole period. */
    val counts: Map<Mood, Int>,
    /** How many check-ins reported each energy level. */
    val energyCounts: Map<Energy, Int>,
    val checkInDays: Int,
    /** The trend broken into the chart's buckets. */
    val buckets: List<MoodBucket>,
) {
    /** True once there are at least [MIN_DAYS] check-in days to read a trend from. */
    val hasEnoughData: Boolean get() = checkInDays >= MIN_DAYS

    companion object {
        /**
         * hasEnoughData is false below this. For example, three check-in days is not enough and
         * four is.
         */
        const val MIN_DAYS = 4
    }
}
