package consulting.helix.pads.ui.plan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.TaskEntity
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.ui.components.PadsChip
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One-tap due date chips: Today / Tomorrow / Next week, plus "No date"
 * to clear it. The chip matching the current due date is shown selected.
 */
@Composable
internal fun TaskSheetDateChips(
    today: LocalDate,
    due: LocalDate?,
    scope: CoroutineScope,
    container: AppContainer,
    task: TaskEntity,
    title: MutableState<String>
) {
    // Each date is an offset from today, so if today is a Monday, "Next week" is the following
    // Monday.
    val pairs = listOf(
        "Today" to today, "Tomorrow" to today.plusDays(1), "Next week" to today.plusDays(7)
    )
    // Selection is exact equality, so a due date matching none of the three offsets leaves every
    // dated chip unselected.
    for ((label, d) in pairs) {
        PadsChip(
            label, due == d,
            onClick = {
                scope.launch {
                    applyDueDate(container, task, d, title)
                }
            }
        )
    }
    // Selected only when the task has no due date.
    PadsChip(
        "No date", due == null,
        onClick = {
            scope.launch {
                clearDueDate(container, task, title)
            }
        }
    )
}

/** Saves [d] as the due day, together with the non-blank draft title, so a pending rename is kept. */
internal suspend fun applyDueDate(container: AppContainer, task: TaskEntity, d: LocalDate, title: MutableState<String>) =
    container.plan.updateTask(task.copy(title = title.value.ifBlank { task.title }.trim(), dueDay = LocalDays.key(d)))

/** Clears the due day, keeping the draft title like [applyDueDate]. */
internal suspend fun clearDueDate(container: AppContainer, task: TaskEntity, title: MutableState<String>) =
    container.plan.updateTask(task.copy(title = title.value.ifBlank { task.title }.trim(), dueDay = null))
