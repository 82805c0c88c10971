package consulting.helix.pads.ui.plan

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.WeightEntity
import consulting.helix.pads.domain.WeightStatus

/**
 * The toggle decides from the status argument, so a stale value flips the weight the wrong way.
 */
internal suspend fun toggleResolved(
    container: AppContainer,
    weight: WeightEntity,
    status: WeightStatus,
    onDismiss: () -> Unit,
) {
    // A resolved weight goes back to set down; anything else becomes resolved.
    container.plan.setWeightStatus(
        weight,
        if (status == WeightStatus.RESOLVED) WeightStatus.SET_DOWN else WeightStatus.RESOLVED,
    )
    onDismiss()
}
