/*
 * Flips a task's membership in the three through the plan and shows a toast when the plan refuses.
 */
package consulting.helix.pads.ui.plan

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.TaskEntity

internal suspend fun threeToggleAction(
    container: AppContainer,
    task: TaskEntity,
    inThree: Boolean,
    toast: (String) -> Unit
) {
    // false when the three is already full
    val ok = container.plan.setInThree(task, !inThree)
    if (!ok) toast("Three is plenty. Remove one first.")
}
