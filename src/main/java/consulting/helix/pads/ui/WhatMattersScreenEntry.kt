/*
 * Adapts a navigation back stack entry into WhatMattersScreen with the shared app actions; the
 * entry's arguments go unused.
 */
package consulting.helix.pads.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import consulting.helix.pads.ui.life.WhatMattersScreen

class WhatMattersScreenEntry(private val actions: AppActions) {
    @Composable operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) =
        WhatMattersScreen(actions)
}
