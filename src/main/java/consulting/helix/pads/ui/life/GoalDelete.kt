/*
 * Deletes a goal via container.life, then dismisses the caller's view and shows a "Deleted" toast.
 */
package consulting.helix.pads.ui.life

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.GoalEntity

suspend fun deleteGoalAndDismiss(
    container: AppContainer,
    goal: GoalEntity,
    onDismiss: () -> Unit,
    toast: (String) -> Unit,
) {
    // Dismissal and the toast follow only after this suspending delete returns; if it throws,
    // neither runs.
    container.life.deleteGoal(goal)
    onDismiss()
    toast("Deleted")
}
