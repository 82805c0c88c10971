/*
 * Saves a theme choice through the container's settings; being private, only this file can call
 * it.
 */
package consulting.helix.pads.ui.settings

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.prefs.ThemeChoice

/**
 * Persists the chosen theme.
 */
private suspend fun setTheme(container: AppContainer, choice: ThemeChoice) {
    // The settings call suspends, so callers need a coroutine.
    container.settings.setTheme(choice)
}
