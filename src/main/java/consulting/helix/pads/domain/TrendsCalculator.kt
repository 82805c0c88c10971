package consulting.helix.pads.domain

import java.time.LocalDate

/** Trend roll-up. Density rules by window: week/fortnight/month = every day listed;
 *  quarter = 7-day buckets; year = 30-day buckets. Pure. */
object TrendsCalculator {

    /**
     * @param createdOn the habit's creation date. Days before it are EXCLUDED from the
     * denominator: a habit created 2 days ago measures against 2 days, not the whole
     * window. `null` keeps the whole-window denominator.
     */
    fun habitFrequency(
        spec: HabitScheduleSpec,
        doneDays: Set<LocalDate>,
        period: TrendPeriod,
        today: LocalDate,
        createdOn: LocalDate?,
    ): Pair<Int, Int> {
        val days = LocalDays.lastDays(period.days, today)
            .filter { createdOn == null || !it.isBefore(createdOn) }
        val done  = days.count { it in doneDays }
        // Expected days are derived from the schedule, and NEVER below the count actually
        // done: a habit done on a day outside its plan must read 100%, never above.
        val expected = HabitSchedule.expectedCount(spec, days).coerceAtLeast(done)
        return done to expected
    }

    fun moodTrend(records: List<DayRecord>, period: TrendPeriod, today: LocalDate): MoodTrend {
        val days = LocalDays.lastDays(period.days, today)
        val byDay = records.associateBy { it.day }
        val series = days.map { byDay[it]?.mood }
        val inPeriod = days.mapNotNull { byDay[it] }
        // Every entry is counted, zeros included.
        val tally = Mood.entries.associateWith { m -> inPeriod.count { it.mood == m } }
        val energyTally = Energy.entries.associateWith { e -> inPeriod.count { it.energy == e } }
        val bucketSize = when (period) {
            TrendPeriod.QUARTER -> 7
            TrendPeriod.YEAR -> 30
            else -> 0
        }
        val buckets = if (bucketSize == 0) emptyList() else
            series.chunked(bucketSize).map { chunk -> MoodBucket(Mood.entries.associateWith { m -> chunk.count { it == m } }, chunk.size) }
        return MoodTrend(period, series, tally, energyTally, inPeriod.size, buckets)
    }
}
