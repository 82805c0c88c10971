package consulting.helix.pads.domain

import java.time.DayOfWeek
import java.time.LocalDate

/**
 * Pure schedule logic for habits: which days a habit is scheduled on, and how
 * many ticks we *expect* over a window. A [DayOfWeek] maps to a bit via [bitFor]
 * (Monday = bit 0 … Sunday = bit 6). Weekdays are held as a bitmask.
 */
object HabitSchedule {

    /**
     * DayOfWeek.value runs 1 to 7, so Monday gives 1 (bit 0) and Sunday gives 64 (bit 6).
     */
    fun bitFor(day: DayOfWeek): Int = 1 shl (day.value - 1)

    /**
     * Duplicate days are harmless because of the OR. An empty collection gives 0.
     */
    fun maskOf(days: Collection<DayOfWeek>): Int = days.fold(0) { acc, d -> acc or bitFor(d) }

    /**
     * The result is always in Monday-to-Sunday order, whatever order the days were added in. Bits
     * above 6 are ignored.
     */
    fun daysOf(mask: Int): List<DayOfWeek> = DayOfWeek.entries.filter { bitFor(it) and mask != 0 }

    /** Is a habit on this schedule due on [date]? (Flexible schedules: yes.) */
    fun isScheduledOn(spec: HabitScheduleSpec, date: LocalDate): Boolean = when (spec.type) {
        // A mask of 0 means every day, not never. describe() also reads it as "Every day".
        ScheduleType.WEEKDAYS -> spec.weekdays.let { it == 0 || (it and bitFor(date.dayOfWeek)) != 0 }
        else -> true
    }

    /** How many ticks are expected across [days]; never less than 1. */
    fun expectedCount(spec: HabitScheduleSpec, days: List<LocalDate>): Int {
        // An empty window still expects one tick, keeping the result at least 1.
        if (days.isEmpty()) return 1
        val n = days.size
        return when (spec.type) {
            ScheduleType.DAILY -> n
            ScheduleType.WEEKDAYS -> days.count { isScheduledOn(spec, it) }
            ScheduleType.TIMES_PER_WEEK ->
                Math.round(n / 7.0 * spec.timesPerWeek.coerceIn(1, 7)).toInt()
            // A short window can round to 0, for example 3 days gives round(0.43) = 0, and
            // coerceAtLeast then lifts it to 1.
            ScheduleType.WEEKLY -> Math.round(n / 7.0).toInt()
            // A month is treated as 30 days, so 45 days gives round(1.5) = 2.
            ScheduleType.MONTHLY -> Math.round(n / 30.0).toInt()
        }.coerceAtLeast(1)
    }

    /** Short human label, e.g. "Every day", "Weekdays", "Mon, Wed, Fri", "3 times a week". */
    fun describe(spec: HabitScheduleSpec): String = when (spec.type) {
        ScheduleType.DAILY -> "Every day"
        ScheduleType.WEEKDAYS -> {
            val days = daysOf(spec.weekdays)
            when {
                days.isEmpty() || days.size == 7 -> "Every day"
                days.size == 5 && !days.contains(DayOfWeek.SATURDAY) && !days.contains(DayOfWeek.SUNDAY) ->
                    "Weekdays"
                days.size == 1 -> days.first().plural()
                else -> days.joinToString(", ") { it.short() }
            }
        }
        ScheduleType.TIMES_PER_WEEK ->
            if (spec.timesPerWeek == 1) "Once a week" else "${spec.timesPerWeek} times a week"
        ScheduleType.WEEKLY -> "Weekly"
        ScheduleType.MONTHLY -> "Monthly"
    }

    fun DayOfWeek.short(): String = when (this) {
        DayOfWeek.MONDAY -> "Mon"
        DayOfWeek.TUESDAY -> "Tue"
        DayOfWeek.WEDNESDAY -> "Wed"
        DayOfWeek.THURSDAY -> "Thu"
        DayOfWeek.FRIDAY -> "Fri"
        DayOfWeek.SATURDAY -> "Sat"
        DayOfWeek.SUNDAY -> "Sun"
    }

    private fun DayOfWeek.plural(): String = when (this) {
        DayOfWeek.MONDAY -> "Mondays"
        DayOfWeek.TUESDAY -> "Tuesdays"
        DayOfWeek.WEDNESDAY -> "Wednesdays"
        DayOfWeek.THURSDAY -> "Thursdays"
        DayOfWeek.FRIDAY -> "Fridays"
        DayOfWeek.SATURDAY -> "Saturdays"
        DayOfWeek.SUNDAY -> "Sundays"
    }
}
