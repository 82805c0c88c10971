package consulting.helix.pads.ui.plan

import androidx.compose.runtime.MutableState
import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.WeightEntity

internal suspend fun convertToTask(
    container: AppContainer,
    weight: WeightEntity,
    onDismiss: () -> Unit,
    toast: (String) -> Unit,
    next: MutableState<String>,
) {
    // The next step is trimmed before saving. If turnIntoTask throws, onDismiss and toast are
    // skipped.
    container.plan.turnIntoTask(weight.copy(nextStep = next.value.trim()))
    onDismiss()
    toast("Added to your tasks")
}
