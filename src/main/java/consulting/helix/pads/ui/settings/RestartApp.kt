package consulting.helix.pads.ui.settings

import android.content.Context
import android.content.Intent
import consulting.helix.pads.AppContainer
import consulting.helix.pads.MainActivity
import consulting.helix.pads.work.ReminderScheduler
import kotlin.system.exitProcess

/**
 * Cancels scheduled reminders, deletes all app data via
 * [AppContainer.deleteEverything], then launches `MainActivity` on a fresh
 * task and terminates the current process.
 */
suspend fun restartApp(context: Context, container: AppContainer) {
    ReminderScheduler.cancel(context)
    container.deleteEverything()
    // CLEAR_TASK only takes effect together with NEW_TASK; combined, they discard the existing
    // back stack.
    val restart = Intent(context, MainActivity::class.java).addFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
    )
    context.startActivity(restart)
    // Ending the process drops any in-memory state from before the deletion.
    exitProcess(0)
}
