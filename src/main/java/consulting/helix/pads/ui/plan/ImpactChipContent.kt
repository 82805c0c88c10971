/*
 * Draws one chip per Impact entry, selecting the one whose level equals the current impact.
 */
package consulting.helix.pads.ui.plan

import androidx.compose.runtime.Composable
import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.WeightEntity
import consulting.helix.pads.domain.Impact
import consulting.helix.pads.ui.components.PadsChip
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ImpactChipContent(weight: WeightEntity, scope: CoroutineScope, container: AppContainer) {
    for (i in Impact.entries) {
        // A tap launches a save of the weight copied with that level; the selected chip moves only
        // when a new weight arrives.
        PadsChip(i.label, weight.impact == i.level, { scope.launch { container.plan.updateWeight(weight.copy(impact = i.level)) } })
    }
}

/** The same chips for a weight not saved yet: the chosen level goes to [onSelect]. */
@Composable
internal fun ImpactChips(impact: Int, onSelect: (Int) -> Unit) {
    for (i in Impact.entries) {
        PadsChip(i.label, impact == i.level, { onSelect(i.level) })
    }
}
