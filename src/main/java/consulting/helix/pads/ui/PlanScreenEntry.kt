/*
 * Opens PlanScreen from a navigation entry and passes the entry's "tab" string argument as the
 * starting tab.
 */
package consulting.helix.pads.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import consulting.helix.pads.ui.plan.PlanScreen

class PlanScreenEntry(private val actions: AppActions) {
    @Composable operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) =
        PlanScreen(actions = actions, initialTab = entry.arguments?.getString("tab"))
}
