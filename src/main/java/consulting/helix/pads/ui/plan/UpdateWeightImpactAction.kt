/*
 * Saves a copy of the weight with its impact replaced by the chosen Impact's level; other fields
 * are unchanged.
 */
package consulting.helix.pads.ui.plan

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.WeightEntity
import consulting.helix.pads.domain.Impact

internal suspend fun updateWeightImpactAction(
    container: AppContainer,
    weight: WeightEntity,
    impact: Impact
) {
    container.plan.updateWeight(weight.copy(impact = impact.level))
}
