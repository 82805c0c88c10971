/*
 * Lays out one chip per prompt of a life area in a wrapping row; tapping a chip stores its text in
 * a shared state holder.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.ui.components.PadsChip
import consulting.helix.pads.ui.theme.Space

internal class PromptsItem(
    private val area: LifeArea,
    private val prompt: MutableState<String?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Space.S2),
            verticalArrangement = Arrangement.spacedBy(Space.S2)
        ) {
            // Chips follow the order of area.prompts; an empty list draws an empty row.
            area.prompts.forEach { p ->
                PadsChip(
                    label = p,
                    onClick = remember(p) { { prompt.value = p } })
            }
        }
    }
}
