package consulting.helix.pads.ui.plan

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.TaskEntity

internal suspend fun threePickerToggleAction(
    container: AppContainer,
    task: TaskEntity,
    inThree: Boolean,
    onFull: () -> Unit
) {
    // inThree is the current membership; a false result hands off to onFull.
    val ok = container.plan.setInThree(task, !inThree)
    if (!ok) onFull()
}
