/*
 * Shows chips numbered 1 to 6, and tapping one sets times to that number; if times holds a value
 * outside 1..6, no chip is selected.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import consulting.helix.pads.ui.components.PadsChip

@Composable
fun FlowRowScope.HabitTimesChips(times: MutableState<Int>) = (1..6).forEach { n ->
    PadsChip("$n", times.value == n, remember(n) { { times.value = n } })
}
