package consulting.helix.pads.ui.people

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.CatchUpEntity

/** Marks the saved catch-up as shared. */
internal suspend fun markCatchUpShared(container: AppContainer, entity: CatchUpEntity) {
    // Only the entity's id is used.
    container.catchUps.markShared(entity.id)
}
