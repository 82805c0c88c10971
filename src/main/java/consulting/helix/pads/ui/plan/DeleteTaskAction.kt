/*
 * Deletes a task through the plan, then dismisses the caller's view and shows a short toast.
 */
package consulting.helix.pads.ui.plan

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.TaskEntity

internal suspend fun deleteTaskAction(
    container: AppContainer,
    task: TaskEntity,
    onDismiss: () -> Unit,
    toast: (String) -> Unit
) {
    container.plan.deleteTask(task); onDismiss(); toast("Deleted")
}
