/*
 * Shows one chip per ScheduleType entry, labelled by its label, with the entry held in type shown
 * selected; tapping a chip makes its entry the current type.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import consulting.helix.pads.domain.ScheduleType
import consulting.helix.pads.ui.components.PadsChip

/**
 * remember(t) keeps each entry's click lambda across recompositions.
 */
@Composable
fun FlowRowScope.HabitTypeChips(type: MutableState<ScheduleType>) = ScheduleType.entries.forEach { t ->
    PadsChip(t.label, type.value == t, remember(t) { { type.value = t } })
}
