/*
 * Renders AreaScreen for a navigation destination, taking the area from the entry's arguments and
 * passing the shared actions through.
 */
package consulting.helix.pads.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.ui.life.AreaScreen

class AreaScreenEntry(private val actions: AppActions) {
    @Composable operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) =
        AreaScreen(
            area = LifeArea.from(entry.arguments?.getString("area")),
            actions = actions,
        )
}
