/*
 * Deletes a weight through the plan, then dismisses and shows a "Deleted" toast; a throwing delete
 * skips both.
 */
package consulting.helix.pads.ui.plan

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.WeightEntity

internal suspend fun deleteWeight(
    container: AppContainer,
    weight: WeightEntity,
    onDismiss: () -> Unit,
    toast: (String) -> Unit,
) {
    container.plan.deleteWeight(weight)
    onDismiss()
    toast("Deleted")
}
