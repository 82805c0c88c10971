/*
 * Saves the name field's current text to settings, then shows a "Saved" toast.
 */
package consulting.helix.pads.ui.settings

import androidx.compose.runtime.MutableState

import consulting.helix.pads.AppContainer
import consulting.helix.pads.ui.AppActions

/** Persist the typed name. */
suspend fun saveName(container: AppContainer, actions: AppActions, nameState: MutableState<String>) {
    container.settings.setName(nameState.value)
    actions.toast("Saved")
}
