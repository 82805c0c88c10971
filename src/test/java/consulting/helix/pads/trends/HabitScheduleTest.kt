/*
 * Pins down the rules of HabitSchedule on fixed dates. Weekdays are bits from Monday (1) to Sunday
 * (64). A weekday schedule with an empty mask counts as every day. The expected count for a range
 * of days depends on the schedule type and never falls below one. describe gives readable names
 * for schedules. Every range starts on a Monday, so one week of days(n) runs Monday to Sunday.
 */
package consulting.helix.pads.trends

import consulting.helix.pads.domain.HabitSchedule
import consulting.helix.pads.domain.HabitScheduleSpec
import consulting.helix.pads.domain.ScheduleType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.DayOfWeek.FRIDAY
import java.time.DayOfWeek.MONDAY
import java.time.DayOfWeek.SATURDAY
import java.time.DayOfWeek.SUNDAY
import java.time.DayOfWeek.THURSDAY
import java.time.DayOfWeek.TUESDAY
import java.time.DayOfWeek.WEDNESDAY
import java.time.LocalDate

/** The rules of HabitSchedule, one test each. */
class HabitScheduleTest {
    /**
     * The 30th of March 2026 falls on a Monday, so days(7) covers exactly Monday to Sunday.
     */
    private val monday = LocalDate.of(2026, 3, 30)
    private fun days(n: Int) = (0 until n).map { monday.plusDays(it.toLong()) }
    private fun spec(type: ScheduleType, weekdays: Int = 0, times: Int = 1) = HabitScheduleSpec(type, weekdays, times)

    @Test
    fun weekdayMaskRunsMondayToSunday() {
        assertEquals(1, HabitSchedule.bitFor(MONDAY))
        assertEquals(64, HabitSchedule.bitFor(SUNDAY))
        // Duplicates are folded and order does not matter: Sunday 64 plus Monday 1 gives 65.
        assertEquals(65, HabitSchedule.maskOf(listOf(SUNDAY, MONDAY, SUNDAY)))
        // Bit 128 lies beyond Sunday and is ignored, so only Monday and Sunday come back, in week
        // order.
        assertEquals(listOf(MONDAY, SUNDAY), HabitSchedule.daysOf(65 or 128))
    }

    @Test
    fun chosenDaysAreScheduledOnThoseDaysOnlyAndAnEmptyMaskMeansEveryDay() {
        val wed = spec(ScheduleType.WEEKDAYS, HabitSchedule.maskOf(listOf(WEDNESDAY)))
        // Only index 2 is true, the Wednesday, since the range starts on a Monday.
        assertEquals(listOf(false, false, true, false, false, false, false), days(7).map { HabitSchedule.isScheduledOn(wed, it) })
        assertTrue(days(7).all { HabitSchedule.isScheduledOn(spec(ScheduleType.WEEKDAYS), it) })
        // A weekly schedule also counts as scheduled on every day of the week.
        assertTrue(days(7).all { HabitSchedule.isScheduledOn(spec(ScheduleType.WEEKLY), it) })
    }

    @Test
    fun expectedCountFollowsEachScheduleAndIsAtLeastOne() {
        val mwf = spec(ScheduleType.WEEKDAYS, HabitSchedule.maskOf(listOf(MONDAY, WEDNESDAY, FRIDAY)))
        assertEquals(1, HabitSchedule.expectedCount(spec(ScheduleType.DAILY), emptyList()))
        // Daily counts each day in the range, and 14 days give 14. An empty range is still held to
        // 1, as the line above shows.
        assertEquals(14, HabitSchedule.expectedCount(spec(ScheduleType.DAILY), days(14)))
        // Monday, Wednesday and Friday come up 3 times in each of 2 weeks, so the count is 6.
        assertEquals(6, HabitSchedule.expectedCount(mwf, days(14)))
        // Three times a week over 21 days, or 3 weeks, gives 9.
        assertEquals(9, HabitSchedule.expectedCount(spec(ScheduleType.TIMES_PER_WEEK, times = 3), days(21)))
        // Times a week is held to 1..7.
        assertEquals(14, HabitSchedule.expectedCount(spec(ScheduleType.TIMES_PER_WEEK, times = 9), days(14)))
        // Weekly gives 1 for a partial week of 3 days.
        assertEquals(1, HabitSchedule.expectedCount(spec(ScheduleType.WEEKLY), days(3)))
        // Monthly over 45 days gives 2.
        assertEquals(2, HabitSchedule.expectedCount(spec(ScheduleType.MONTHLY), days(45)))
        // A Saturday-only schedule over Monday to Friday has no matching day, and the floor raises
        // the count from 0 to 1.
        assertEquals(1, HabitSchedule.expectedCount(mwf.copy(weekdays = HabitSchedule.maskOf(listOf(SATURDAY))), days(5)))
    }

    @Test
    fun describeNamesTheSchedule() {
        val weekdays = HabitSchedule.maskOf(listOf(MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY))
        // With the mask empty, the schedule is named "Every day".
        assertEquals("Every day", HabitSchedule.describe(spec(ScheduleType.WEEKDAYS)))
        assertEquals("Weekdays", HabitSchedule.describe(spec(ScheduleType.WEEKDAYS, weekdays)))
        assertEquals("Fridays", HabitSchedule.describe(spec(ScheduleType.WEEKDAYS, HabitSchedule.maskOf(listOf(FRIDAY)))))
        // The mask 65 is Monday plus Sunday, named with short day names in week order.
        assertEquals("Mon, Sun", HabitSchedule.describe(spec(ScheduleType.WEEKDAYS, 65)))
        assertEquals("Once a week", HabitSchedule.describe(spec(ScheduleType.TIMES_PER_WEEK, times = 1)))
        assertEquals("3 times a week", HabitSchedule.describe(spec(ScheduleType.TIMES_PER_WEEK, times = 3)))
    }
}
