/*
 * Compose bottom sheets for adding a task or a weight, choosing Today's Three, editing one task,
 * and deciding what to do with one weight. Each sheet keeps its drafts in remembered state, reads
 * and writes through container.plan, and launches every write in the sheet's own coroutine scope.
 * Where a write and a close happen together, the close runs after the write inside the same
 * coroutine. Toast text goes back to the caller through onSaved or toast rather than being shown
 * here.
 */
package consulting.helix.pads.ui.plan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChatBubbleOutline
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material.icons.rounded.Spa
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.TaskEntity
import consulting.helix.pads.data.db.WeightEntity
import consulting.helix.pads.domain.Impact
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.TaskState
import consulting.helix.pads.domain.WeightStatus
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.ChoiceRow
import consulting.helix.pads.ui.components.ConfirmDialog
import consulting.helix.pads.ui.components.DangerButton
import consulting.helix.pads.ui.components.ImpactStones
import consulting.helix.pads.ui.components.PadsChip
import consulting.helix.pads.ui.components.PadsSheet
import consulting.helix.pads.ui.components.PadsTextField
import consulting.helix.pads.ui.components.PrimaryButton
import consulting.helix.pads.ui.components.PrivacyBadge
import consulting.helix.pads.ui.components.QuietButton
import consulting.helix.pads.ui.components.Segmented
import consulting.helix.pads.ui.components.SheetTitle
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@Composable
fun AddSheet(
    initial: AddType,
    onDismiss: () -> Unit,
    onSaved: (String) -> Unit,
) {
    val container = appContainer()
    val scope = rememberCoroutineScope()
    // Title, impact and the Three flag live beside the type, so switching the segmented control
    // keeps the typed text and whichever option was last set for the other type.
    var type by remember { mutableStateOf(initial) }
    var title by remember { mutableStateOf("") }
    var addToThree by remember { mutableStateOf(false) }
    // Only the weight branch reads this; a task save ignores it, and it starts at the moderate
    // level until a chip is tapped.
    var impact by remember { mutableIntStateOf(Impact.MODERATE.level) }
    val focus = remember { FocusRequester() }
    val c = PadsTheme.colors

    PadsSheet(onDismiss = onDismiss) {
        SheetTitle("Add")

        Segmented(
            options = listOf(
                AddType.TASK to "A task",
                AddType.WEIGHT to "On my mind",
            ),
            selected = type,
            onSelect = { type = it },
        )

        PadsTextField(
            value = title,
            onValueChange = { title = it },
            placeholder = if (type == AddType.TASK) "What needs doing?" else "What's weighing on you?",
            modifier = Modifier.focusRequester(focus),
            maxLength = 120,
        )

        if (type == AddType.TASK) {
            ChoiceRow(
                title = "Add to Today's Three",
                onClick = { addToThree = !addToThree },
                icon = Icons.Rounded.Check,
                selected = addToThree,
            )
        } else {
            Text("How heavy does it feel? (optional)", style = MaterialTheme.typography.labelLarge, color = c.ink)
            FlowChips {
                ImpactChips(impact = impact, onSelect = { impact = it })
            }
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            PrivacyBadge()
            Text("Stays on this phone.", style = MaterialTheme.typography.bodySmall, color = c.inkMuted)
        }

        PrimaryButton(
            text = "Save",
            onClick = {
                scope.launch {
                    val t = title.trim()
                    // Save is enabled only for a non-blank title, so this is a second guard; a
                    // whitespace-only title saves nothing and never calls onSaved.
                    if (t.isEmpty()) return@launch
                    val plan = container.plan
                    if (type == AddType.TASK) {
                        // A new task is due today; its day key comes from one today() call.
                        val due = LocalDays.today()
                        val id = plan.addTask(
                            t,
                            addToThree = addToThree,
                            dueDay = LocalDays.key(due),
                        )
                        // Past the cap the task is still added, outside the Three; say so.
                        val inThree = plan.three(LocalDays.key(due)).first().any { it.id == id }
                        // With inThree true the toast is "Added to Today's Three"; with inThree
                        // false but addToThree requested, the cap was hit; with neither, the task
                        // went to the plan only.
                        onSaved(if (inThree) "Added to Today's Three" else if (addToThree) "Three is plenty. Remove one first." else "Added to My Plan")
                    } else {
                        plan.addWeight(t, Impact.clamp(impact))
                        onSaved("Added to On My Mind")
                    }
                }
            },
            enabled = title.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
        )
    }

    // requestFocus throws if the requester is not yet attached to a focusable node, and
    // runCatching drops that failure instead of crashing the sheet.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
}

@Composable
fun ThreePickerSheet(
    onDismiss: () -> Unit,
    onFull: () -> Unit,
) {
    val container = appContainer()
    val scope = rememberCoroutineScope()
    // Starts from an empty list until the first emission, so for a moment the empty-list message
    // can show even when tasks exist.
    val tasks by container.plan.tasks.collectAsStateWithLifecycle(emptyList())
    // Recomputed on each recomposition; a task only counts as picked when its threeDay matches
    // this key, so a pick from an earlier day shows as unpicked.
    val today = LocalDays.key(LocalDays.today())

    // Offer every task that isn't archived.
    val candidates = tasks.filter {
        TaskState.from(it.state) !in setOf(TaskState.ARCHIVED)
    }
    val c = PadsTheme.colors

    PadsSheet(onDismiss = onDismiss) {
        SheetTitle(
            "Today's Three",
            "Choose up to three things that matter today. It's fine to choose fewer.",
        )

        // The Done button still renders below this message, so the sheet can always be closed.
        if (candidates.isEmpty()) {
            Text(
                "Nothing on your list yet. Add a task first.",
                style = MaterialTheme.typography.bodyMedium,
                color = c.inkMuted,
            )
        }

        for (t in candidates) {
            val selected = t.threeDay == today
            ChoiceRow(
                title = t.title,
                onClick = {
                    // The store counts today's Three when adding, so two quick taps cannot both
                    // pass; removing a task from the Three is never blocked.
                    scope.launch { threePickerToggleAction(container, t, selected, onFull) }
                },
                icon = Icons.Rounded.Check,
                selected = selected,
            )
        }

        PrimaryButton(text = "Done", onClick = onDismiss, modifier = Modifier.fillMaxWidth())
    }
}

@Composable
fun TaskSheet(
    task: TaskEntity,
    onDismiss: () -> Unit,
    toast: (String) -> Unit,
) {
    val container = appContainer()
    val scope = rememberCoroutineScope()
    // Keyed on task.id, so the draft survives recompositions with refreshed copies of the same
    // task but resets when the sheet is shown for a different task.
    val titleDraft = remember(task.id) { mutableStateOf(task.title) }
    var taskTitle by titleDraft
    var confirmDelete by remember { mutableStateOf(false) }

    // Read from the passed entity each time, so the highlighted chip only moves once the caller
    // supplies the updated task after setState finishes.
    val state = TaskState.from(task.state)
    val today = LocalDays.today()
    val inThree = task.threeDay == LocalDays.key(today)
    val c = PadsTheme.colors

    PadsSheet(onDismiss = {
        // The sheet closes only after the rename is written; closing first would cancel the write.
        if (taskTitle.isNotBlank() && taskTitle != task.title) {
            scope.launch { container.plan.updateTask(task.copy(title = taskTitle.trim())); onDismiss() }
        } else onDismiss()
    }) {
        PadsTextField(taskTitle, { taskTitle = it }, "Task", maxLength = 120)

        Text("Where is it?", style = MaterialTheme.typography.labelLarge, color = c.ink)
        FlowChips {
            PadsChip("Today", state == TaskState.DOING, onClick = {
                scope.launch { container.plan.setState(task, TaskState.DOING) }
            })
            PadsChip("Next", state == TaskState.NEXT, onClick = {
                scope.launch { container.plan.setState(task, TaskState.NEXT) }
            })
            PadsChip("Waiting", state == TaskState.WAITING, onClick = {
                scope.launch { container.plan.setState(task, TaskState.WAITING) }
            })
            PadsChip("No fixed date", state == TaskState.INBOX, onClick = {
                scope.launch { container.plan.setState(task, TaskState.INBOX) }
            })
        }

        Text("When?", style = MaterialTheme.typography.labelLarge, color = c.ink)
        // Null when the task has no due day, which hides the label below.
        val dueDate = task.dueDay?.let(LocalDays::parse)
        FlowChips {
            // The draft state object itself is passed, so the date chips work with the live title
            // draft, not a snapshot of its text.
            TaskSheetDateChips(today, dueDate, scope, container, task, titleDraft)
        }
        // Only a date other than today, tomorrow or seven days out gets a text label; a task due
        // in three days shows "Due" with its short label.
        if (dueDate != null &&
            dueDate !in listOf(today, today.plusDays(1), today.plusDays(7))
        ) {
            Text(
                "Due ${LocalDays.shortLabel(dueDate)}",
                style = MaterialTheme.typography.bodySmall,
                color = c.inkMuted,
            )
        }

        ChoiceRow(
            title = "In Today's Three",
            onClick = {
                // Same rule as the picker: a full Three produces a toast instead of a write.
                scope.launch { threeToggleAction(container, task, inThree, toast) }
            },
            icon = Icons.Rounded.Check,
            selected = inThree,
        )

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            PrivacyBadge()
            Text("Sharing arrives with secure sharing.", style = MaterialTheme.typography.bodySmall, color = c.inkMuted)
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            // An archived task offers Restore in place of Archive; Delete is offered in both cases
            // but only through the confirm dialog.
            if (state == TaskState.ARCHIVED) {
                QuietButton(
                    "Restore",
                    onClick = {
                        scope.launch { restoreTaskAction(container, task, toast) }
                    },
                    compact = true,
                )
            } else {
                QuietButton(
                    "Archive",
                    onClick = {
                        scope.launch { archiveTaskAction(container, task, onDismiss, toast) }
                    },
                    compact = true,
                )
            }
            DangerButton("Delete", onClick = { confirmDelete = true }, compact = true)
        }
    }

    // The dialog is composed outside PadsSheet, after it, so it appears over the sheet rather than
    // inside its content.
    if (confirmDelete) {
        ConfirmDialog(
            title = "Delete this task?",
            body = "\"${task.title}\" will be removed from this phone.",
            confirmLabel = "Delete",
            onConfirm = {
                confirmDelete = false
                scope.launch { deleteTaskAction(container, task, onDismiss, toast) }
            },
            onDismiss = { confirmDelete = false },
        )
    }
}

@Composable
fun WeightSheet(
    weight: WeightEntity,
    onDismiss: () -> Unit,
    onTalk: () -> Unit,
    toast: (String) -> Unit,
) {
    val container = appContainer()
    val scope = rememberCoroutineScope()
    // Same keying as the task title draft: it resets only when a different weight is shown.
    val nextDraft = remember(weight.id) { mutableStateOf(weight.nextStep) }
    var nextStep by nextDraft
    var confirmDelete by remember { mutableStateOf(false) }
    // Drives both the subtitle under the title and which of the three status rows shows as
    // selected.
    val status = WeightStatus.from(weight.status)
    val c = PadsTheme.colors

    fun saveNext() {
        // This compares the untrimmed draft but stores the trimmed one. Every way of closing the
        // sheet except the status and delete actions goes through here, and the sheet closes only
        // after the write, so leaving it cannot cancel the save.
        if (nextStep != weight.nextStep) {
            // Unlike the task title, a blank draft is stored, so clearing the field removes the
            // step: a stored "Ask for help" and a draft of spaces write an empty string.
            scope.launch { container.plan.updateWeight(weight.copy(nextStep = nextStep.trim())); onDismiss() }
        } else onDismiss()
    }

    PadsSheet(onDismiss = {
        saveNext()
    }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight(1f) modifier lets the stones take the leftover width, which pushes the
            // privacy badge to the end of the row.
            ImpactStones(weight.impact, Modifier.weight(1f))
            PrivacyBadge()
        }
        SheetTitle(weight.title, status.label)

        FlowChips {
            // One chip per Impact level; each chip writes its level directly.
            ImpactChipContent(weight, scope, container)
        }

        PadsTextField(nextStep, { nextStep = it }, "Next useful step (optional)", maxLength = 140)

        Text("What would help with this?", style = MaterialTheme.typography.labelLarge, color = c.ink)

        ChoiceRow(
            title = "I can act on this",
            subtitle = "Makes a task in My Plan",
            onClick = {
                scope.launch { convertToTask(container, weight, onDismiss, toast, nextDraft) }
            },
            icon = Icons.Rounded.Check,
        )
        ChoiceRow(
            title = "I need to talk",
            selected = status == WeightStatus.NEED_TO_TALK,
            onClick = {
                // Talk opens once the status is written, since onTalk closes this sheet.
                scope.launch { setNeedToTalk(container, weight); onTalk() }
            },
            icon = Icons.Rounded.ChatBubbleOutline,
        )
        ChoiceRow(
            title = "It's outside my control",
            selected = status == WeightStatus.OUTSIDE_CONTROL,
            subtitle = "Moves it to Waiting so it can rest",
            onClick = {
                // The status is written before the sheet closes, so the toast only shows after a
                // successful write.
                scope.launch { setOutsideControl(container, weight, onDismiss, toast) }
            },
            icon = Icons.Rounded.Spa,
        )
        ChoiceRow(
            title = "It's resolved",
            selected = status == WeightStatus.RESOLVED,
            onClick = {
                scope.launch { toggleResolved(container, weight, status, onDismiss) }
            },
            icon = Icons.Rounded.DoneAll,
        )
        ChoiceRow(
            title = "Not now",
            onClick = {
                saveNext()
            },
            icon = Icons.Rounded.Schedule,
        )

        // Opens the confirm dialog below instead of deleting straight away.
        DangerButton("Delete", { confirmDelete = true }, compact = true)
    }

    if (confirmDelete) {
        ConfirmDialog(
            title = "Delete this?",
            body = "\"${weight.title}\" will be removed from this phone.",
            confirmLabel = "Delete",
            onConfirm = {
                confirmDelete = false
                scope.launch { deleteWeight(container, weight, onDismiss, toast) }
            },
            onDismiss = { confirmDelete = false },
        )
    }
}
