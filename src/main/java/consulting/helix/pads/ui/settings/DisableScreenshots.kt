/*
 * Writes false to the allow-screenshots setting, suspending until that call returns.
 */
package consulting.helix.pads.ui.settings

import consulting.helix.pads.AppContainer

/** Stop allowing screenshots. */
suspend fun disableScreenshots(container: AppContainer) {
    container.settings.setAllowScreenshots(false)
}
