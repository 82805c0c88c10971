package consulting.helix.pads.ui.settings

import consulting.helix.pads.AppContainer

/**
 * Persists that screenshots are allowed.
 */
private suspend fun setAllowScreenshots(container: AppContainer) {
    // Always writes true; this function never turns screenshots back off.
    container.settings.setAllowScreenshots(true)
}
