/*
 * Shows a chip for each entry of REMINDER_TIMES and marks the one whose hour and minute both match
 * the stored settings; a tap launches a coroutine that saves the new time and then reschedules the
 * reminder.
 */
package consulting.helix.pads.ui.settings

import android.content.Context

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.prefs.Settings
import consulting.helix.pads.ui.components.PadsChip
import consulting.helix.pads.work.ReminderScheduler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Reminder time options. */
class ReminderChips(
    private val scope: CoroutineScope,
    private val container: AppContainer,
    private val context: Context,
    private val state: State<Settings>,
) {
    @Composable
    fun FlowRowScope.Content() {
        // Each entry is split into hour and minute, and "%02d:%02d" pads both, so 7 and 5 show as
        // 07:05.
        REMINDER_TIMES.forEach { (h, m) ->
            PadsChip(
                label = "%02d:%02d".format(h, m),
                selected = state.value.reminderHour == h && state.value.reminderMinute == m,
                onClick = remember(scope, container, h, m, context) {
                    {
                        scope.launch {
                            // The time is saved before scheduling, so if setReminderTime throws,
                            // the schedule is left unchanged.
                            container.settings.setReminderTime(h, m)
                            ReminderScheduler.schedule(context, h, m)
                        }
                    }
                },
            )
        }
    }
}
