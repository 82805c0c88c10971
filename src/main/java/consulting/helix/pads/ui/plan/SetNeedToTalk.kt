/*
 * Marks a weight as needing to talk through the plan, with no dismiss or toast afterwards.
 */
package consulting.helix.pads.ui.plan

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.WeightEntity
import consulting.helix.pads.domain.WeightStatus

internal suspend fun setNeedToTalk(container: AppContainer, weight: WeightEntity) {
    container.plan.setWeightStatus(weight, WeightStatus.NEED_TO_TALK)
}
