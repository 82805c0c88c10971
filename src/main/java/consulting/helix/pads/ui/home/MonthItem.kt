package consulting.helix.pads.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import consulting.helix.pads.domain.MoodTrend
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.Routes

/**
 * Home screen list item: the month summary card, which opens the trends screen.
 */
@Suppress("FunctionName")
@Composable
internal fun LazyItemScope.MonthItem(
    actions: AppActions,
    month: State<MoodTrend?>,
) {
    // Reading month here confines month changes to this item; the route text must match the trends
    // destination.
    MonthCard(month = month.value, onClick = { actions.navigate(Routes.TRENDS) })
}
