/*
 * Shows the logged WeightEntity list inside a default PadsCard, handing actions and colours
 * through to HomeScreenWeightsContent.
 */
package consulting.helix.pads.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import consulting.helix.pads.data.db.WeightEntity
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.theme.PadsColors

/**
 * Home screen list item: a card showing the logged weights.
 */
@Suppress("FunctionName")
@Composable
internal fun LazyItemScope.WeightsItem(
    actions: AppActions,
    colors: PadsColors,
    weights: State<List<WeightEntity>>,
) {
    PadsCard {
        // Reading weights.value here subscribes this item to the State, so a new list recomposes
        // the card.
        HomeScreenWeightsContent(actions, colors, weights.value)
    }
}
