/*
 * Wraps the One small thing content in a PadsCard and passes the habit, view model and colours
 * through unchanged.
 */
package consulting.helix.pads.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import consulting.helix.pads.ui.HabitUi
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.theme.PadsColors
import consulting.helix.pads.ui.theme.Space

/**
 * Home screen list item: the "One small thing" habit card.
 */
@Suppress("FunctionName")
@Composable
internal fun LazyItemScope.OneSmallThingItem(
    ui: HabitUi,
    model: HomeViewModel,
    colors: PadsColors,
) {
    // The tonal elevation takes its value from the spacing token Space.S4.
    PadsCard(
        tonalElevation = Space.S4,
    ) {
        OneSmallThingContent(ui = ui, model = model, colors = colors)
    }
}
