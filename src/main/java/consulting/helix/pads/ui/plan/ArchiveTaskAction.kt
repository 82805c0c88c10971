/*
 * Archives a task through the plan, then dismisses the caller's view and confirms with a toast.
 */
package consulting.helix.pads.ui.plan

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.TaskEntity
import consulting.helix.pads.domain.TaskState

internal suspend fun archiveTaskAction(
    container: AppContainer,
    task: TaskEntity,
    onDismiss: () -> Unit,
    toast: (String) -> Unit
) {
    // onDismiss runs only after setState returns.
    container.plan.setState(task, TaskState.ARCHIVED); onDismiss()
    toast("Archived. You can restore it any time.")
}
