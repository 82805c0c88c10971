/*
 * Renders the mood mix card body. It shows a distribution bar, then one row per mood, then a
 * check-in summary measured against the selected period's length. An optional missed-days note
 * follows.
 */
package consulting.helix.pads.ui.trends

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import consulting.helix.pads.domain.Mood
import consulting.helix.pads.domain.TrendPeriod
import consulting.helix.pads.ui.home.MoodDistributionBar
import consulting.helix.pads.ui.theme.PadsColors

internal class MoodMixCardContent(
    private val c: PadsColors,
    private val s: TrendsState,
    private val periodState: State<TrendPeriod>
)
{
    @Composable
    fun invoke(scope: ColumnScope) {
    Text("Mood mix", color = c.ink, style = MaterialTheme.typography.titleLarge)
    MoodDistributionBar(s.mood, 14)
    // Each mood row is measured against checkInDays, not the period length. With 20 check-in days
    // and 5 of them happy, that row shows 5 of 20.
    Mood.entries.forEach { m -> DistRow(m.label, s.mood.counts[m] ?: 0, s.mood.checkInDays, c.mood(m)) }
    Text(
        "Checked in ${s.mood.checkInDays} of ${periodState.value.days} days",
        color = c.inkMuted, style = MaterialTheme.typography.bodySmall,
    )
    // The missed-days note appears only for MONTH periods and only when at least one day was
    // missed.
    if (periodState.value == TrendPeriod.MONTH && s.mood.missed > 0) {
        Text(
            "You didn't check in for ${s.mood.missed} days — no judgment. The Garden isn't a streak.",
            style = MaterialTheme.typography.bodySmall,
            color = c.inkMuted,
        )
    }
}
}
