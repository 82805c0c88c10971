/*
 * Deletes a habit via container.life, then dismisses the caller's view and shows a "Deleted"
 * toast.
 */
package consulting.helix.pads.ui.life

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.HabitEntity

suspend fun deleteHabitAndDismiss(
    container: AppContainer,
    habit: HabitEntity,
    onDismiss: () -> Unit,
    toast: (String) -> Unit,
) {
    // Dismissal and the toast follow only after this suspending delete returns; if it throws,
    // neither runs.
    container.life.deleteHabit(habit)
    onDismiss()
    toast("Deleted")
}
