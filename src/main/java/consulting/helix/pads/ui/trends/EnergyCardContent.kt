/*
 * Renders the energy card body, a title, a distribution row per energy level and a footnote, with
 * counts read from the trends state and measured against a caller-supplied total.
 */
package consulting.helix.pads.ui.trends

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import consulting.helix.pads.domain.Energy
import consulting.helix.pads.ui.theme.PadsColors

internal class EnergyCardContent(
    private val c: PadsColors,
    private val s: TrendsState,
    private val energyTotal: Int
)
{
    @Composable
    fun invoke(scope: ColumnScope) {
    Text("Energy", color = c.ink, style = MaterialTheme.typography.titleLarge)
    // Levels always appear in the order GOOD, MEDIUM, LOW, and a level absent from energyCounts
    // shows as zero.
    listOf(Energy.GOOD, Energy.MEDIUM, Energy.LOW).forEach { e ->
        DistRow(e.label, s.mood.energyCounts[e] ?: 0, energyTotal, c.sky)
    }
    Text("Shown separately from mood.", color = c.inkMuted, style = MaterialTheme.typography.bodySmall)
}
}
