/*
 * Renders the steadying plan card from a plan state that may be empty; the edit callback only sets
 * a shared flag.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import consulting.helix.pads.data.db.SteadyingPlanEntity

internal class SteadyingPlanItem(
    private val plan: State<SteadyingPlanEntity?>,
    private val editingPlan: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SteadyingPlanCard(
            plan = plan.value,
            onEdit = remember { { editingPlan.value = true } })
    }
}
