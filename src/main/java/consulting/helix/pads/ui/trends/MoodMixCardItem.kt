/*
 * Wraps the mood mix content in a PadsCard as a lazy list item, passing the colors, trends state
 * and observed period state through unchanged.
 */
package consulting.helix.pads.ui.trends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import consulting.helix.pads.domain.TrendPeriod
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.theme.PadsColors

internal class MoodMixCardItem(
    private val c: PadsColors,
    private val s: TrendsState,
    private val periodState: State<TrendPeriod>
)
{
    @Composable
    fun invoke(scope: LazyItemScope) {
    PadsCard { MoodMixCardContent(c, s, periodState).invoke(this) }
}
}
