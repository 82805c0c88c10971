package consulting.helix.pads.ui.settings

import android.content.Context

import consulting.helix.pads.AppContainer
import consulting.helix.pads.work.ReminderScheduler

/** Turn off the reminder and cancel its schedule. */
suspend fun disableReminder(container: AppContainer, context: Context) {
    // The flag is cleared before the schedule is cancelled, so a throw here leaves the schedule
    // running.
    container.settings.setReminder(false)
    ReminderScheduler.cancel(context)
}
