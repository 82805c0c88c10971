/*
 * Pins down TrendsCalculator on records dated relative to a fixed "today". moodTrend builds a
 * daily series for the period, counts for every mood and energy, bucketed counts for the longer
 * periods, and observations. habitFrequency returns done and expected as a pair for a habit
 * schedule over a period. rec(ago, …) makes a record for that many days before today.
 */
package consulting.helix.pads.trends

import consulting.helix.pads.domain.DayRecord
import consulting.helix.pads.domain.Energy
import consulting.helix.pads.domain.HabitScheduleSpec
import consulting.helix.pads.domain.Mood
import consulting.helix.pads.domain.ScheduleType
import consulting.helix.pads.domain.TrendPeriod
import consulting.helix.pads.domain.TrendsCalculator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

/** The rules of TrendsCalculator and of the observations MoodTrend reads from its counts. */
class TrendsCalculatorTest {
    private val today = LocalDate.of(2026, 3, 31)
    private fun rec(ago: Long, m: Mood, e: Energy? = null) = DayRecord(today.minusDays(ago), m, e)
    /**
     * A daily schedule expects one completion on every day in the window.
     */
    private val daily = HabitScheduleSpec(ScheduleType.DAILY)

    @Test
    fun dailySeriesIsOldestFirstWithGapsAndIgnoresDaysOutsideTheWindow() {
        // A week covers today and the 6 days before it, so the record from 7 days ago falls
        // outside.
        val t = TrendsCalculator.moodTrend(listOf(rec(0, Mood.OK), rec(6, Mood.BAD), rec(7, Mood.GREAT)), TrendPeriod.WEEK, today)
        assertEquals(listOf(Mood.BAD, null, null, null, null, null, Mood.OK), t.daily)
        // Two of the seven days have a check-in, which leaves 7 - 2 = 5 missed.
        assertEquals(2, t.checkInDays)
        assertEquals(5, t.missed)
    }

    @Test
    fun countsListEveryMoodAndEnergyWithZeros() {
        val t = TrendsCalculator.moodTrend(listOf(rec(0, Mood.OK, Energy.LOW), rec(1, Mood.OK), rec(2, Mood.FLAT, Energy.LOW)),
            TrendPeriod.MONTH, today)
        // Every mood and energy appears as a key, even at zero. Records with no energy, like the
        // one from 1 day ago, are left out of the energy counts.
        assertEquals(mapOf(Mood.GREAT to 0, Mood.OK to 2, Mood.FLAT to 1, Mood.BAD to 0), t.counts)
        assertEquals(mapOf(Energy.LOW to 2, Energy.MEDIUM to 0, Energy.GOOD to 0), t.energyCounts)
    }

    @Test
    fun bucketsAreWeeksForQuarterMonthsForYearAndNoneUpToAMonth() {
        // The record from 89 days ago is the oldest day of a 90-day quarter, so it lands in the
        // first bucket.
        val recs = listOf(rec(0, Mood.GREAT), rec(89, Mood.BAD))
        assertTrue(TrendsCalculator.moodTrend(recs, TrendPeriod.MONTH, today).buckets.isEmpty())
        val q = TrendsCalculator.moodTrend(recs, TrendPeriod.QUARTER, today).buckets
        // The quarter splits into 12 weeks of 7 days plus a last bucket of 6, which is 90 days.
        assertEquals(13, q.size)
        assertEquals(7, q.first().days); assertEquals(6, q.last().days)
        assertEquals(1, q.first().counts[Mood.BAD]); assertEquals(1, q.last().counts[Mood.GREAT])
        val y = TrendsCalculator.moodTrend(recs, TrendPeriod.YEAR, today).buckets
        // The year splits into 12 buckets of 30 days plus a last bucket of 5, which is 365 days.
        assertEquals(13, y.size)
        assertEquals(30, y.first().days); assertEquals(5, y.last().days)
    }

    @Test
    fun habitDaysBeforeItsCreationAreNotExpected() {
        val done = setOf(today, today.minusDays(1))
        // The habit was created 2 days ago, so only today and the 2 days before it are expected:
        // 3, with 2 done.
        assertEquals(2 to 3, TrendsCalculator.habitFrequency(daily, done, TrendPeriod.WEEK, today, today.minusDays(2)))
        // With no creation date, the whole week of 7 days is expected.
        assertEquals(2 to 7, TrendsCalculator.habitFrequency(daily, done, TrendPeriod.WEEK, today, null))
    }

    @Test
    fun expectedIsNeverBelowDone() {
        val weekly = HabitScheduleSpec(ScheduleType.WEEKLY)
        val done = (0L..2L).map { today.minusDays(it) }.toSet()
        // A weekly schedule would expect 1, but 3 completions raise the expected count to 3.
        assertEquals(3 to 3, TrendsCalculator.habitFrequency(weekly, done, TrendPeriod.WEEK, today, null))
    }

    @Test
    fun observationsNeedFourCheckInsAndReadTheCounts() {
        val three = listOf(rec(0, Mood.FLAT), rec(1, Mood.BAD), rec(2, Mood.OK))
        // Three check-ins are below the minimum of four, so no observations are given.
        assertTrue(TrendsCalculator.moodTrend(three, TrendPeriod.MONTH, today).insights.isEmpty())
        // A tie goes to the mood listed first; no energy logged, no energy line.
        assertEquals(listOf("Flat came up most often: 2 of 4 check-ins.", "More of your days felt Flat or Bad than Great or OK."),
            TrendsCalculator.moodTrend(three + rec(3, Mood.FLAT), TrendPeriod.MONTH, today).insights)
        // This gives one check-in each of Flat, Bad, OK and Great, so heavier days (2) and lighter
        // days (2) tie. The energy share is out of all 4 check-ins, not only the one with an
        // energy logged.
        val even = three + rec(3, Mood.GREAT, Energy.MEDIUM)
        assertEquals(listOf("Great came up most often: 1 of 4 check-ins.", "Lighter and heavier days were evenly split.",
            "Energy was most often medium: 1 of 4 check-ins."), TrendsCalculator.moodTrend(even, TrendPeriod.MONTH, today).insights)
    }
}
