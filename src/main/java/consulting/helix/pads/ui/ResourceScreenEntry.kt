/*
 * Opens ResourceScreen for the id carried in a navigation entry's arguments, with the shared
 * actions.
 */
package consulting.helix.pads.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import consulting.helix.pads.ui.toolbox.ResourceScreen

class ResourceScreenEntry(private val actions: AppActions) {
    @Composable operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) =
        ResourceScreen(
            id = entry.arguments?.getLong("id") ?: 0L,
            actions = actions,
        )
}
