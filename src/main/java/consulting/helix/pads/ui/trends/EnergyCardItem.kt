/*
 * Wraps the energy card content in a PadsCard to serve as a lazy list item, passing colors, trends
 * state and energy total straight through.
 */
package consulting.helix.pads.ui.trends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.theme.PadsColors

internal class EnergyCardItem(
    private val c: PadsColors,
    private val s: TrendsState,
    private val energyTotal: Int
)
{
    @Composable
    fun invoke(scope: LazyItemScope) {
    PadsCard { EnergyCardContent(c, s, energyTotal).invoke(this) }
}
}
