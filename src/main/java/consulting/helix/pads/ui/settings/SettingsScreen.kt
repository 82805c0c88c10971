/*
 * Draws the settings and privacy screen from the Settings flow in container.settings and sends
 * each change back through that store's suspend setters, launched in the composition's coroutine
 * scope. Controls never update local copies of settings, so the new value appears when the flow
 * emits again. Local state covers only the name draft and two flags that open confirmation
 * dialogs. Reminder switches pair the stored flag with scheduling or cancelling through
 * ReminderScheduler, and on Android 13+ turning one on goes through a notification permission
 * request first. Confirming deletion runs restartApp in a coroutine that cannot be cancelled.
 */
package consulting.helix.pads.ui.settings

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.data.prefs.Settings
import consulting.helix.pads.data.prefs.ThemeChoice
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.ConfirmDialog
import consulting.helix.pads.ui.components.DangerButton
import consulting.helix.pads.ui.components.InfoNote
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.components.PadsChip
import consulting.helix.pads.ui.components.PadsTextField
import consulting.helix.pads.ui.components.SectionLabel
import consulting.helix.pads.ui.components.Segmented
import consulting.helix.pads.ui.components.SwitchRow
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import consulting.helix.pads.work.ReminderScheduler
import java.time.ZoneId
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

/** Settings & privacy screen. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SettingsScreen(actions: AppActions) {
    val container = appContainer()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Until the first emission the screen renders a default Settings(). The State object is kept
    // as well as its value, so enableReminder can read the newest stored time when it runs instead
    // of the snapshot from this composition.
    val sState = container.settings.settings.collectAsStateWithLifecycle(Settings())
    val settings = sState.value
    var confirmScreens by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // Keyed on the stored name: edits survive recomposition, but once a saved name comes back from
    // the store the draft resets to it.
    var nameDraft by remember(settings.name) { mutableStateOf(settings.name) }
    val c = PadsTheme.colors

    // Shared by the permission callback and the direct path in the reminder switch. It stores the
    // flag first, then schedules using hour and minute read from sState at run time.
    fun enableReminder() {
        scope.launch {
            container.settings.setReminder(true)
            ReminderScheduler.schedule(context, sState.value.reminderHour, sState.value.reminderMinute)
            actions.toast("Reminder on. It never shows anything personal.")
        }
    }

    // On Android 13+ the reminder goes on only after the notification permission is granted.
    val notifPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            enableReminder()
        } else {
            // On denial nothing is written, so the reminder flag stays off and the switch stays
            // unchecked.
            actions.toast("Notifications are off for PADS. You can allow them in your phone's settings.")
        }
    }

    Column(Modifier.fillMaxSize()) {
        TopBar("Settings & privacy", onBack = actions.back)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = Space.S4).padding(bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S2),
        ) {
            InfoNote(
                "Everything starts private. PADS has no ads, no tracking, and never reads your contacts.",
                icon = Icons.Rounded.Shield,
            )

            SectionLabel("You")
            PadsCard(padding = Space.S4) {
                PadsTextField(
                    value = nameDraft,
                    onValueChange = { nameDraft = it },
                    label = "What should PADS call you?",
                    maxLength = 40,
                )
                // The chip appears only while the trimmed draft differs from the stored name. For
                // example, a draft of " Sam " against a stored "Sam" shows no chip. After a save,
                // the key on nameDraft changes, the draft resets to the trimmed name, and the chip
                // goes away.
                if (nameDraft.trim() != settings.name) {
                    PadsChip(
                        "Save name",
                        onClick = {
                            scope.launch {
                                container.settings.setName(nameDraft.trim())
                                actions.toast("Saved.")
                            }
                        },
                    )
                }
            }

            SectionLabel("Lock")
            PadsCard(padding = Space.S4) {
                Text("Lock after time away", style = MaterialTheme.typography.bodyMedium, color = c.ink)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2)) {
                    // Values are minutes, and 0 means lock immediately. The selected chip is the
                    // one equal to the stored lockTimeoutMinutes.
                    for (minutes in listOf(0, 1, 5, 15, 60)) {
                        // For example, 15 gives the label "15 min". A stored timeout that is not
                        // in this list leaves every chip unselected.
                        PadsChip(
                            label = if (minutes == 0) "Immediately" else "$minutes min",
                            selected = settings.lockTimeoutMinutes == minutes,
                            onClick = { scope.launch { container.settings.setLockTimeout(minutes) } },
                        )
                    }
                }
                Text(
                    "PADS always locks when your phone restarts. It opens with your fingerprint or phone PIN.",
                    style = MaterialTheme.typography.bodySmall,
                    color = c.inkMuted,
                )
                // Turning the switch on writes nothing. It only opens the confirmation dialog, so
                // the switch stays off until the dialog writes true. Turning it off is written
                // straight away with no prompt.
                SwitchRow(
                    title = "Allow screenshots",
                    description = "Off keeps your screens private and blank in the recent-apps view",
                    checked = settings.allowScreenshots,
                    onCheckedChange = { on ->
                        if (on) confirmScreens = true
                        else scope.launch {
                            container.settings.setAllowScreenshots(false)
                        }
                    },
                )
            }

            SectionLabel("Reminders")
            PadsCard(padding = Space.S4) {
                // The description pads both parts: hour 8 and minute 0 read "08:00". The time
                // chips below show the hour unpadded, as "8:00".
                SwitchRow(
                    title = "Gentle check-in reminder",
                    description = "\"Fancy a quick check-in?\" · %02d:%02d".format(settings.reminderHour, settings.reminderMinute),
                    checked = settings.reminderEnabled,
                    onCheckedChange = { on ->
                        if (!on) {
                            // The stored flag is cleared before the scheduled reminder is
                            // cancelled. Both run in the same coroutine, in that order.
                            scope.launch {
                                container.settings.setReminder(false)
                                ReminderScheduler.cancel(context)
                            }
                        } else if (Build.VERSION.SDK_INT >= 33 &&
                            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                            PackageManager.PERMISSION_GRANTED
                        ) {
                            // This path runs only on API 33+ when POST_NOTIFICATIONS is not yet
                            // granted. The launcher's callback then either calls enableReminder or
                            // shows a toast. On older versions, or when the permission is already
                            // granted, the final branch enables the reminder directly.
                            notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                        } else {
                            enableReminder()
                        }
                    },
                )
                // Time choices are shown only while the reminder is on. Picking one therefore
                // always reschedules an active reminder.
                if (settings.reminderEnabled) {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2), verticalArrangement = Arrangement.spacedBy(Space.S2)) {
                        for ((hour, minute) in REMINDER_TIMES) {
                            // A chip is selected only when both hour and minute match. A stored
                            // time outside REMINDER_TIMES leaves no chip selected.
                            val selected = settings.reminderHour == hour && settings.reminderMinute == minute
                            PadsChip(
                                label = "%d:%02d".format(hour, minute),
                                selected = selected,
                                onClick = {
                                    scope.launch {
                                        // The chip's own hour and minute go to both the store and
                                        // the scheduler, so nothing depends on when the flow emits
                                        // the new time.
                                        container.settings.setReminderTime(hour, minute)
                                        ReminderScheduler.schedule(context, hour, minute)
                                    }
                                },
                            )
                        }
                    }
                }
                SwitchRow(
                    title = "Quiet hours",
                    description = "Nothing between 21:00 and 08:00",
                    checked = settings.quietHoursEnabled,
                    onCheckedChange = { on ->
                        scope.launch {
                            // This handler only stores the flag. The 21:00–08:00 window appears in
                            // this screen only as description text.
                            container.settings.setQuietHours(on)
                        }
                    },
                )
                Row(Modifier.fillMaxWidth().padding(vertical = Space.S2), verticalAlignment = Alignment.Top) {
                    Column(Modifier.weight(1f)) {
                        Text("Time zone", style = MaterialTheme.typography.bodyMedium, color = c.ink)
                        Text(
                            "${ZoneId.systemDefault().id} · follows your phone. Past days are never rewritten when you travel.",
                            style = MaterialTheme.typography.bodySmall,
                            color = c.inkMuted,
                        )
                    }
                }
            }

            SectionLabel("Look")
            PadsCard(padding = Space.S4) {
                // The options pair each ThemeChoice entry with its label, in declaration order.
                // The highlighted option is the stored theme.
                Segmented(options = ThemeChoice.entries.map { it to it.label }, selected = settings.theme, onSelect = { t ->
                    scope.launch { container.settings.setTheme(t) }
                })
            }

            SectionLabel("Your data")
            PadsCard(padding = Space.S4) {
                Text("Saved on this phone, encrypted", style = MaterialTheme.typography.bodyMedium, color = c.ink)
                Text(
                    "Android backup is switched off for PADS. Encrypted export and secure sharing with a mentor come in the next release.",
                    style = MaterialTheme.typography.bodySmall,
                    color = c.inkMuted,
                )
                // The button only raises the confirmation flag. Nothing happens to the data unless
                // the dialog is confirmed.
                DangerButton("Delete my data", onClick = { confirmDelete = true }, modifier = Modifier.fillMaxWidth())
            }

            Text(
                "PADS 2.0.0-dev\nPADS is not a therapy or emergency service.",
                modifier = Modifier.fillMaxWidth().padding(top = Space.S5),
                style = MaterialTheme.typography.bodySmall,
                color = c.inkMuted,
                textAlign = TextAlign.Center,
            )
        }
    }

    // Both dialogs are emitted after the main column, so they draw over the scrolling content and
    // read their flags on each recomposition.
    if (confirmScreens) {
        ConfirmDialog(
            title = "Allow screenshots?",
            body = "Screenshots and the recent-apps preview could show private things to anyone who sees your phone. " +
                "You can turn this off again any time.",
            confirmLabel = "Allow",
            dismissLabel = "Keep private",
            onConfirm = {
                confirmScreens = false
                scope.launch {
                    // The flag is cleared before this write is launched, so the dialog closes at
                    // once. The switch turns on when the store emits true.
                    container.settings.setAllowScreenshots(true)
                }
            },
            onDismiss = { confirmScreens = false },
        )
    }
    // As with screenshots, the flag is cleared first. The restart itself then runs in the
    // NonCancellable coroutine described in the existing comment.
    if (confirmDelete) {
        ConfirmDialog(
            title = "Delete everything?",
            body = "This permanently deletes every check-in, plan, habit, contact and file in PADS on this phone, and its " +
                "encryption keys. It can't be undone.",
            confirmLabel = "Delete everything",
            dismissLabel = "Keep my data",
            onConfirm = {
                confirmDelete = false
                // Not cancellable: clearing the settings takes this screen out of composition, and
                // the restart must still follow.
                scope.launch(NonCancellable) {
                    restartApp(context, container)
                }
            },
            onDismiss = { confirmDelete = false },
        )
    }
}

/**
 * Each pair is (hour, minute) on a 24-hour clock, in the order the chips appear. For example, 18
 * to 0 is labelled "18:00" and 7 to 30 is labelled "7:30".
 */
val REMINDER_TIMES = listOf(
    7 to 30, 8 to 30, 12 to 30,
    18 to 0, 20 to 30,
)
