/*
 * Deletes a catch-up from the container's store, shows a confirmation toast, then navigates back.
 */
package consulting.helix.pads.ui.people

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.CatchUpEntity
import consulting.helix.pads.ui.AppActions

internal suspend fun deleteCatchUp(container: AppContainer, entity: CatchUpEntity, actions: AppActions) {
    // The toast and back navigation run only after this suspending delete returns.
    container.catchUps.delete(entity)
    actions.toast("Deleted")
    actions.back()
}
