/*
 * Deletes an anchor, then clears the editing state so it no longer points at the removed record.
 */
package consulting.helix.pads.ui.life

import androidx.compose.runtime.MutableState
import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.AnchorEntity

suspend fun removeAnchor(
    container: AppContainer,
    anchor: AnchorEntity,
    editing: MutableState<AnchorEntity?>,
) {
    container.tools.deleteAnchor(anchor)
    editing.value = null
}
