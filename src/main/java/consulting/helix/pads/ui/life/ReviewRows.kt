/*
 * Renders one tappable row per season review, each showing the review's label and the day it was
 * written; tapping a row navigates to that review's route by its id.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import consulting.helix.pads.data.db.SeasonReviewEntity
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.Routes
import consulting.helix.pads.ui.theme.PadsColors

@Composable
fun ColumnScope.ReviewRows(
    reviews: State<List<SeasonReviewEntity>>,
    colors: PadsColors,
    actions: AppActions,
) {
    val rows = reviews.value
    // An empty list draws no rows.
    rows.forEach { review ->
        val icon = Icons.Rounded.CalendarMonth
        val tint = colors.skySoft
        val label = review.label
        // createdAt is reduced to a day before formatting, so the subtitle carries only the day,
        // as "Written " followed by its short label.
        val sub = "Written " + LocalDays.shortLabel(LocalDays.dayOf(review.createdAt))
        // Keyed on actions and review, so each row reuses the same click lambda across
        // recompositions until either one changes.
        val open = remember(actions, review) {
            { actions.navigate(Routes.review(review.id)) }
        }

        ToolRow(
            icon = icon,
            tint = tint,
            label = label,
            sub = sub,
            onClick = open,
        )
    }
}
