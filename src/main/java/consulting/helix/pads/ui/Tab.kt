package consulting.helix.pads.ui

import androidx.compose.ui.graphics.vector.ImageVector

/** A bottom-nav destination and the routes it owns. */
data class Tab(val route: String, val label: String, val icon: ImageVector, val owns: List<String>)
