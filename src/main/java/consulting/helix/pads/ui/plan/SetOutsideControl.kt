/*
 * Sets a weight's status to outside control through the plan, then dismisses and shows a
 * reassuring toast; a throwing update skips both.
 */
package consulting.helix.pads.ui.plan

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.WeightEntity
import consulting.helix.pads.domain.WeightStatus

internal suspend fun setOutsideControl(
    container: AppContainer,
    weight: WeightEntity,
    onDismiss: () -> Unit,
    toast: (String) -> Unit,
) {
    container.plan.setWeightStatus(weight, WeightStatus.OUTSIDE_CONTROL)
    onDismiss()
    toast("You can let it rest.")
}
