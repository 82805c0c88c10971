/*
 * Restores a task by setting its state to NEXT and confirms with a toast; unlike archiving, it
 * takes no dismiss callback.
 */
package consulting.helix.pads.ui.plan

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.TaskEntity
import consulting.helix.pads.domain.TaskState

internal suspend fun restoreTaskAction(
    container: AppContainer,
    task: TaskEntity,
    toast: (String) -> Unit
) {
    container.plan.setState(task, TaskState.NEXT); toast("Restored")
}
