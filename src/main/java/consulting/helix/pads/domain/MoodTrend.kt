package consulting.helix.pads.domain

/** A summary of how the mood went across a period. */
data class MoodTrend(
    val period: TrendPeriod,
    val daily: List<Mood?>,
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

    /** Days in the period without a check-in (the gaps in [daily]). */
    val missed: Int get() = daily.count { it == null }

    /**
     * A few plain observations read from the counts; empty until [hasEnoughData]. They describe
     * what was logged and never predict or advise.
     */
    val insights: List<String> get() {
        if (!hasEnoughData) return emptyList()
        // On a tie, the mood listed first in Mood wins.
        val top = Mood.entries.maxBy { counts[it] ?: 0 }
        val lighter = (counts[Mood.GREAT] ?: 0) + (counts[Mood.OK] ?: 0)
        val heavier = checkInDays - lighter
        val out = mutableListOf("${top.label} came up most often: ${counts[top] ?: 0} of $checkInDays check-ins.")
        out += when {
            lighter > heavier -> "More of your days felt Great or OK than Flat or Bad."
            heavier > lighter -> "More of your days felt Flat or Bad than Great or OK."
            else -> "Lighter and heavier days were evenly split."
        }
        // Energy is only mentioned once some was logged.
        energyCounts.filterValues { it > 0 }.maxByOrNull { it.value }?.let { (e, n) ->
            out += "Energy was most often ${e.label.lowercase()}: $n of $checkInDays check-ins."
        }
        return out
    }

    companion object {
        /**
         * hasEnoughData is false below this. For example, three check-in days is not enough and
         * four is.
         */
        const val MIN_DAYS = 4
    }
}
