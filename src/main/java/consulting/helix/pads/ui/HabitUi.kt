package consulting.helix.pads.ui

import consulting.helix.pads.data.db.HabitEntity
import consulting.helix.pads.domain.HabitDayState
import consulting.helix.pads.domain.HabitSchedule
import consulting.helix.pads.domain.HabitScheduleSpec
import consulting.helix.pads.domain.LifeArea

/** A habit with its area, schedule, and day-states for today and the week. */
data class HabitUi(
    val habit: HabitEntity,
    val area: LifeArea,
    val spec: HabitScheduleSpec,
    val today: HabitDayState,
    val week: List<HabitDayState?>,
    val scheduledToday: Boolean,
) {
    /**
     * A getter, not a constructor property, so it is recomputed from spec on each read and left
     * out of equals and copy.
     */
    val scheduleLabel: String get() = HabitSchedule.describe(spec)
}
