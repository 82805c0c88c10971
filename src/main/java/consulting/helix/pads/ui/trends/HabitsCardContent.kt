/*
 * Renders the habits card body, a title followed by one distribution row per habit, each showing
 * that habit's done count out of its own total.
 */
package consulting.helix.pads.ui.trends

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import consulting.helix.pads.ui.theme.PadsColors

internal class HabitsCardContent(private val c: PadsColors, private val s: TrendsState)
{
    @Composable
    fun invoke(scope: ColumnScope) {
        Text("Habits", color = c.ink, style = MaterialTheme.typography.titleLarge)
        // Rows follow the order of s.habits, so an empty list leaves only the title.
        s.habits.forEach { h -> DistRow(h.name, h.done, h.of, c.primary, true) }
    }
}
