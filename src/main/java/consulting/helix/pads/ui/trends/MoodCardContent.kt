/*
 * Renders the mood card body, choosing a per-day chart for periods of 30 days or fewer and a
 * bucketed chart for longer ones, with a matching title and footnote.
 */
package consulting.helix.pads.ui.trends

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import consulting.helix.pads.domain.TrendPeriod
import consulting.helix.pads.ui.theme.PadsColors

internal class MoodCardContent(
    private val c: PadsColors,
    private val s: TrendsState,
    private val periodState: State<TrendPeriod>
)
{
    @Composable
    fun invoke(scope: ColumnScope) {
    // The same 30-day test appears three times and all three must agree so the title, chart and
    // footnote match; for example, a 31-day period gets the bucket chart.
    val title = if (periodState.value.days <= 30) "Mood each day" else "Mood mix over time"
    Text(title, color = c.ink, style = MaterialTheme.typography.titleLarge)
    if (periodState.value.days <= 30) DailyChart(s.mood) else BucketChart(s.mood)
    // In the long-period note, QUARTER buckets are called weeks and any other period over 30 days
    // is called months.
    Text(
        if (periodState.value.days <= 30) "Gaps are days you didn't check in. That's fine."
         else "Each bar is a ${if (periodState.value == TrendPeriod.QUARTER) "week" else "month"}. Unfilled space is days without a check-in.",
        color = c.inkMuted, style = MaterialTheme.typography.bodySmall,
    )
}
}
