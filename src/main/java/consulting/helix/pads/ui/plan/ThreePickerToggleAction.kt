package consulting.helix.pads.ui.plan

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.TaskEntity

internal suspend fun threePickerToggleAction(
    container: AppContainer,
    task: TaskEntity,
    on: Boolean,
    onFull: () -> Unit
) {
    // on is the current membership; a false result hands off to onFull.
    val ok = container.plan.setInThree(task, !on)
    if (!ok) onFull()
}
