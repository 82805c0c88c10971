/*
 * Draws a full-width primary button that navigates to the review route with id 0L to start a
 * review, whereas rows for saved reviews pass their own id.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.Routes
import consulting.helix.pads.ui.components.PrimaryButton

@Composable
fun LazyItemScope.StartReviewButton(actions: AppActions) {
    val icon = Icons.Rounded.Add
    // Remembered per actions, so the click lambda stays the same object across recompositions.
    val startReview = remember(actions) { { actions.navigate(Routes.review(0L)) } }

    PrimaryButton(
        text = "Start a season review",
        onClick = startReview,
        icon = icon,
        modifier = Modifier.fillMaxWidth(),
    )
}
