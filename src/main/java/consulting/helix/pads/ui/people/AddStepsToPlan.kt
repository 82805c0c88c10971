package consulting.helix.pads.ui.people

import consulting.helix.pads.AppContainer
import consulting.helix.pads.ui.AppActions

/** Adds each step as a task in My Plan. */
internal suspend fun addStepsToPlan(steps: List<String>, actions: AppActions, container: AppContainer) {
    // Tasks are added one by one in list order.
    steps.forEach { step -> container.plan.addTask(step, false) }
    val count = steps.size
    // An empty list adds nothing but still toasts "Added 0 tasks to My Plan".
    actions.toast(if (count == 1) "Added 1 task to My Plan" else "Added $count tasks to My Plan")
}
