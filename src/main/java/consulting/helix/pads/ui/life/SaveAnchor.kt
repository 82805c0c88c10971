/*
 * Saves an anchor's text: a null anchor means adding a new one, otherwise that anchor is updated
 * in place; either way the adding and editing states are reset afterwards.
 */
package consulting.helix.pads.ui.life

import androidx.compose.runtime.MutableState
import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.AnchorEntity
import consulting.helix.pads.ui.AppActions

suspend fun saveAnchor(
    anchor: AnchorEntity?,
    container: AppContainer,
    actions: AppActions,
    text: MutableState<String>,
    adding: MutableState<Boolean>,
    editing: MutableState<AnchorEntity?>,
) {
    when {
        anchor == null -> {
            // addAnchor reports false when no further anchor may be added
            val ok = container.tools.addAnchor(text.value)
            if (!ok) actions.toast("Four is plenty. Change one first.")
        }
        else -> container.tools.updateAnchor(anchor, text.value)
    }
    // This reset also runs when addAnchor refused, so the form closes right after the toast.
    adding.value = false
    editing.value = null
}
