/*
 * Draws one chip per day of the week, Monday through Sunday, each one toggling its day in a shared
 * set of selected days.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import consulting.helix.pads.domain.HabitSchedule
import consulting.helix.pads.ui.components.PadsChip

import java.time.DayOfWeek

/**
 * remember(d) keeps each chip's click lambda across recompositions, and the lambda reads
 * days.value on each tap, so tapping Tuesday with {MONDAY} selected gives {MONDAY, TUESDAY}.
 */
@Composable
fun FlowRowScope.HabitDayChips(days: MutableState<Set<DayOfWeek>>) = DayOfWeek.values().forEach { d ->
    PadsChip(with(HabitSchedule) { d.short() }, days.value.contains(d), remember(d) {
        {
            // Toggle the day in or out of the selected set
            days.value = if (days.value.contains(d)) days.value - d else days.value + d
        }
    })
}
