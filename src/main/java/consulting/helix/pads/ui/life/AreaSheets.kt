/*
 * Holds the bottom-sheet forms for an area's goals, habits, reflections, notes, steadying plan and
 * monthly money, plus two read-only lists: earlier notes and earlier money months. Each form keeps
 * its fields in remembered state, seeded once from the entry passed in or left blank. It writes
 * through appContainer() in a coroutine from rememberCoroutineScope and calls onDismiss only after
 * the write returns. Deleting an existing goal, habit or money month goes through a ConfirmDialog
 * drawn after the sheet, while notes are deleted straight from the list.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.data.db.AreaNoteEntity
import consulting.helix.pads.data.db.GoalEntity
import consulting.helix.pads.data.db.HabitEntity
import consulting.helix.pads.data.db.MoneyPictureEntity
import consulting.helix.pads.data.db.SteadyingPlanEntity
import consulting.helix.pads.domain.CatchUp
import consulting.helix.pads.domain.GoalHorizon
import consulting.helix.pads.domain.GoalStatus
import consulting.helix.pads.domain.HabitSchedule
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.MoneyMonths
import consulting.helix.pads.domain.ScheduleType
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.ConfirmDialog
import consulting.helix.pads.ui.components.DangerButton
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.components.PadsChip
import consulting.helix.pads.ui.components.PadsSheet
import consulting.helix.pads.ui.components.PadsTextField
import consulting.helix.pads.ui.components.PrimaryButton
import consulting.helix.pads.ui.components.QuietButton
import consulting.helix.pads.ui.components.SheetTitle
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import kotlinx.coroutines.launch

// The sheets the Life and area screens open. Each saves through the repositories, then closes
// and toasts; a null existing means a new entry.

@Composable
fun GoalSheet(area: LifeArea, existing: GoalEntity?, onDismiss: () -> Unit, toast: (String) -> Unit) {
    // The scope belongs to this sheet's composition; save and delete coroutines run in it.
    val container = appContainer(); val scope = rememberCoroutineScope(); val c = PadsTheme.colors
    // The unkeyed remember reads existing only on first composition, so a changed existing does
    // not refill fields that are already open.
    var title by remember { mutableStateOf(existing?.title ?: "") }
    var why by remember { mutableStateOf(existing?.why ?: "") }
    // For a new goal, null goes to from(), which picks the starting status and horizon.
    var status by remember { mutableStateOf(GoalStatus.from(existing?.status)) }
    var horizon by remember { mutableStateOf(GoalHorizon.from(existing?.horizon)) }
    var confirm by remember { mutableStateOf(false) }
    // The values from What matters are shown as a gentle reminder under "why".
    val saved by container.tools.whatMatters.collectAsStateWithLifecycle(initialValue = null)
    // An empty or missing valueWords gives an empty list, which hides the supporting text below.
    val values = CatchUp.splitLines(saved?.valueWords.orEmpty())

    PadsSheet(onDismiss = onDismiss) {
        SheetTitle(if (existing == null) "New goal" else "Goal", area.title)
        PadsTextField(title, { title = it }, "Goal", maxLength = 120)
        PadsTextField(
            why, { why = it }, "Why it matters (optional)", singleLine = false, minLines = 2, maxLength = 400,
            supportingText = if (values.isEmpty()) null else "Your values: " + values.joinToString(" · "),
        )
        Text("Status", style = MaterialTheme.typography.labelLarge, color = c.ink)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2), verticalArrangement = Arrangement.spacedBy(Space.S2)) {
            // Chips act as a single choice: tapping one replaces status, and a status is always
            // chosen.
            GoalStatus.entries.forEach { s -> PadsChip(s.label, status == s, { status = s }) }
        }
        Text("Horizon (optional)", style = MaterialTheme.typography.labelLarge, color = c.ink)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2), verticalArrangement = Arrangement.spacedBy(Space.S2)) {
            // Tapping the chosen horizon again clears it.
            GoalHorizon.choices.forEach { h -> PadsChip(h.label, horizon == h, { horizon = if (horizon == h) GoalHorizon.NONE else h }) }
        }
        PrimaryButton(
            "Save",
            onClick = {
                scope.launch {
                    // existing is passed through, so the repository gets the entry being edited,
                    // or null for a new goal.
                    container.life.saveGoal(existing, area, title, why, status, horizon)
                    // onDismiss comes after saveGoal returns, so the save finishes before the
                    // caller removes the sheet.
                    onDismiss(); toast("Saved privately")
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = title.isNotBlank(),
        )
        // Delete is offered only when editing.
        if (existing != null) DangerButton("Delete goal", { confirm = true }, outline = true)
    }
    // The existing != null check also lets Kotlin smart-cast existing for the dialog body; confirm
    // is cleared before the delete is launched.
    if (confirm && existing != null) ConfirmDialog(
        title = "Delete this goal?",
        body = "\"${existing.title}\" will be removed from this phone.",
        confirmLabel = "Delete",
        onConfirm = {
            confirm = false
            scope.launch { deleteGoalAndDismiss(container, existing, onDismiss, toast) }
        },
        onDismiss = { confirm = false },
    )
}

/**
 * Fields are State objects, not delegates, because the chip helpers and saveHabitAndDismiss take
 * the State itself and read or write it.
 */
@Composable
fun HabitSheet(area: LifeArea, existing: HabitEntity?, onDismiss: () -> Unit, toast: (String) -> Unit) {
    val container = appContainer(); val scope = rememberCoroutineScope(); val c = PadsTheme.colors
    val name = remember { mutableStateOf(existing?.name ?: "") }
    val type = remember { mutableStateOf(ScheduleType.from(existing?.scheduleType)) }
    // A new habit starts from the day set HabitSchedule.daysOf returns for 0; the set is copied
    // into a Set for the chips.
    val days = remember { mutableStateOf(HabitSchedule.daysOf(existing?.weekdays ?: 0).toSet()) }
    // A new habit starts at one time per week.
    val times = remember { mutableStateOf(existing?.timesPerWeek ?: 1) }
    val cue = remember { mutableStateOf(existing?.cue ?: "") }
    var confirm by remember { mutableStateOf(false) }

    PadsSheet(onDismiss = onDismiss) {
        SheetTitle(if (existing == null) "New habit" else "Habit", area.title)
        PadsTextField(name.value, { name.value = it }, "Habit", placeholder = area.exampleHabit, maxLength = 80)
        Text("How often", style = MaterialTheme.typography.labelLarge, color = c.ink)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2), verticalArrangement = Arrangement.spacedBy(Space.S2)) {
            HabitTypeChips(type)
        }
        // Day chips show only for the weekday schedule and times chips only for times-per-week.
        // Both values stay in state when the type changes, so switching back brings back earlier
        // picks.
        if (type.value == ScheduleType.WEEKDAYS) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2), verticalArrangement = Arrangement.spacedBy(Space.S2)) {
                HabitDayChips(days)
            }
        }
        if (type.value == ScheduleType.TIMES_PER_WEEK) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2), verticalArrangement = Arrangement.spacedBy(Space.S2)) {
                HabitTimesChips(times)
            }
        }
        PadsTextField(cue.value, { cue.value = it }, "Cue (optional)", placeholder = "After breakfast", maxLength = 80)
        PrimaryButton(
            "Save",
            onClick = {
                scope.launch { saveHabitAndDismiss(container, existing, area, name, type, days, times, cue, onDismiss, toast) }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = name.value.isNotBlank(),
        )
        if (existing != null) DangerButton("Delete habit", { confirm = true }, outline = true)
    }
    // Same confirm flow as goals; the dialog body warns that the habit's ticks go with it.
    if (confirm && existing != null) ConfirmDialog(
        title = "Delete this habit?",
        body = "\"${existing.name}\" and its ticks will be removed from this phone.",
        confirmLabel = "Delete",
        onConfirm = {
            confirm = false
            scope.launch { deleteHabitAndDismiss(container, existing, onDismiss, toast) }
        },
        onDismiss = { confirm = false },
    )
}

@Composable
fun ReflectionSheet(area: LifeArea, prompt: String, onDismiss: () -> Unit, toast: (String) -> Unit) {
    val container = appContainer(); val scope = rememberCoroutineScope()
    // The answer always starts empty, because each sheet saves a new reflection and none are
    // edited here.
    var text by remember { mutableStateOf("") }

    PadsSheet(onDismiss = onDismiss) {
        SheetTitle(prompt, area.title)
        PadsTextField(text, { text = it }, "Your answer", singleLine = false, minLines = 3, maxLength = 800)
        PrimaryButton(
            "Save",
            onClick = {
                scope.launch {
                    // The prompt is stored with the answer, so the area screen can show it above
                    // the answer later.
                    container.life.addReflection(area, prompt, text)
                    onDismiss(); toast("Saved privately")
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = text.isNotBlank(),
        )
    }
}

@Composable
fun NoteSheet(area: LifeArea, onDismiss: () -> Unit, toast: (String) -> Unit) {
    val container = appContainer(); val scope = rememberCoroutineScope()
    // Notes are only added here; earlier ones are shown and deleted through NotesSheet.
    var text by remember { mutableStateOf("") }

    PadsSheet(onDismiss = onDismiss) {
        SheetTitle("Where things stand", "A short note on how ${area.title} is right now.")
        PadsTextField(text, { text = it }, "Note", singleLine = false, minLines = 3, maxLength = 600)
        PrimaryButton(
            "Save",
            onClick = {
                scope.launch {
                    // Saves only a new note, and the save stays disabled until the text is
                    // non-blank.
                    container.life.addNote(area, text)
                    onDismiss(); toast("Saved privately")
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = text.isNotBlank(),
        )
    }
}

@Composable
fun NotesSheet(notes: List<AreaNoteEntity>, onDismiss: () -> Unit, toast: (String) -> Unit) {
    // notes is a plain list from the caller, so this sheet shows whatever the caller last passed
    // in.
    val container = appContainer(); val scope = rememberCoroutineScope(); val c = PadsTheme.colors

    PadsSheet(onDismiss = onDismiss) {
        SheetTitle("Where things stand", "Earlier notes, newest first.")
        notes.forEach { n ->
            PadsCard {
                Text(n.text, style = MaterialTheme.typography.bodyMedium, color = c.ink)
                Text(LocalDays.shortLabel(LocalDays.dayOf(n.createdAt)), style = MaterialTheme.typography.bodySmall, color = c.inkMuted)
                // Deletes right away without a confirm dialog, and the sheet stays open.
                QuietButton("Delete", { scope.launch { container.life.deleteNote(n.id); toast("Deleted") } }, compact = true)
            }
        }
    }
}

@Composable
fun SteadyingPlanSheet(area: LifeArea, plan: SteadyingPlanEntity?, onDismiss: () -> Unit, toast: (String) -> Unit) {
    val container = appContainer(); val scope = rememberCoroutineScope()
    // Each field falls back to an empty string when there is no plan yet.
    var notice by remember { mutableStateOf(plan?.notice ?: "") }
    var action by remember { mutableStateOf(plan?.action ?: "") }
    var talkTo by remember { mutableStateOf(plan?.talkTo ?: "") }

    PadsSheet(onDismiss = onDismiss) {
        // Clearing all three fields and saving removes the plan.
        SheetTitle("Steadying plan", "For when ${area.title} wobbles. Clear all three to remove it.")
        PadsTextField(notice, { notice = it }, "What I notice first", singleLine = false, maxLength = 240)
        PadsTextField(action, { action = it }, "A first step", singleLine = false, maxLength = 240)
        PadsTextField(talkTo, { talkTo = it }, "Who I can talk to", maxLength = 120)
        PrimaryButton(
            "Save",
            onClick = {
                scope.launch {
                    // Save has no enabled check, so saving three blank fields is allowed; the
                    // subtitle above tells the user this removes the plan.
                    container.life.saveSteadyingPlan(area, notice, action, talkTo)
                    onDismiss(); toast("Saved privately")
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
fun MoneySheet(monthKey: String, existing: MoneyPictureEntity?, onDismiss: () -> Unit, toast: (String) -> Unit) {
    val container = appContainer(); val scope = rememberCoroutineScope()
    // Amounts are kept as free text, not parsed numbers, matching the "rough numbers" subtitle.
    var comingIn by remember { mutableStateOf(existing?.comingIn ?: "") }
    var goingOut by remember { mutableStateOf(existing?.goingOut ?: "") }
    var owed by remember { mutableStateOf(existing?.owed ?: "") }
    var savingFor by remember { mutableStateOf(existing?.savingFor ?: "") }
    var nextStep by remember { mutableStateOf(existing?.nextStep ?: "") }
    var confirm by remember { mutableStateOf(false) }

    PadsSheet(onDismiss = onDismiss) {
        // monthKey comes from the caller and stays fixed; existing is null for a month with
        // nothing saved.
        SheetTitle(MoneyMonths.label(monthKey), "Rough numbers are fine. Stays on this phone.")
        PadsTextField(comingIn, { comingIn = it }, "Coming in", maxLength = 120)
        PadsTextField(goingOut, { goingOut = it }, "Going out", maxLength = 120)
        PadsTextField(owed, { owed = it }, "Owed", maxLength = 120)
        PadsTextField(savingFor, { savingFor = it }, "Saving for", maxLength = 120)
        PadsTextField(nextStep, { nextStep = it }, "Next step", maxLength = 160)
        PrimaryButton(
            "Save",
            onClick = {
                scope.launch {
                    // Saves by month key, so a new or edited month goes through the same call.
                    container.tools.saveMoney(monthKey, comingIn, goingOut, owed, savingFor, nextStep)
                    onDismiss(); toast("Saved privately")
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        // Delete is offered only when this month already has a saved entry.
        if (existing != null) DangerButton("Delete this month", { confirm = true }, outline = true)
    }
    if (confirm && existing != null) ConfirmDialog(
        title = "Delete this month?",
        body = "The money picture for ${MoneyMonths.label(monthKey)} will be removed from this phone.",
        confirmLabel = "Delete",
        onConfirm = {
            confirm = false
            scope.launch { container.tools.deleteMoney(existing); onDismiss(); toast("Deleted") }
        },
        onDismiss = { confirm = false },
    )
}

@Composable
fun MoneyHistorySheet(money: List<MoneyPictureEntity>, thisMonth: String, onOpen: (String) -> Unit, onDismiss: () -> Unit) {
    val c = PadsTheme.colors

    PadsSheet(onDismiss = onDismiss) {
        SheetTitle("Earlier months", "Tap a month to look again, edit or delete it.")
        // The current month is left out, because the area screen shows it in its own item; tapping
        // a card passes its key to onOpen, and the caller opens that month.
        money.filter { it.monthKey != thisMonth }.forEach { m ->
            PadsCard(onClick = { onOpen(m.monthKey) }) {
                Text(MoneyMonths.label(m.monthKey), style = MaterialTheme.typography.titleSmall, color = c.ink)
                MoneyLines(m)
            }
        }
    }
}
