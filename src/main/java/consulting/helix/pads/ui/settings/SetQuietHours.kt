package consulting.helix.pads.ui.settings

import consulting.helix.pads.AppContainer

/** Turn quiet hours on or off. */
suspend fun setQuietHours(container: AppContainer, on: Boolean) {
    // The same call serves both directions; `on` is passed through unchanged.
    container.settings.setQuietHours(on)
}
