package consulting.helix.pads.domain

/**
 * A habit's recurrence. How many ticks are *expected* over a window depends on
 * this.
 *
 * [weekdays] is a bitmask for [ScheduleType.WEEKDAYS] (bit 0 = Monday … bit 6 =
 * Sunday). [timesPerWeek] is used by [ScheduleType.TIMES_PER_WEEK].
 */
data class HabitScheduleSpec(
    val type: ScheduleType,
    val weekdays: Int = 0,
    val timesPerWeek: Int = 1,
)
