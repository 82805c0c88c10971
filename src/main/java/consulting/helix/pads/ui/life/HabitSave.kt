/*
 * Reads each form field's current value once, passes them with the optional existing habit to
 * container.life.saveHabit, then dismisses and shows a "Saved privately" toast.
 */
package consulting.helix.pads.ui.life

import androidx.compose.runtime.MutableState

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.HabitEntity
import consulting.helix.pads.domain.HabitSchedule
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.ScheduleType

import java.time.DayOfWeek

suspend fun saveHabitAndDismiss(
    container: AppContainer,
    habit: HabitEntity?,
    area: LifeArea,
    name: MutableState<String>,
    type: MutableState<ScheduleType>,
    days: MutableState<Set<DayOfWeek>>,
    times: MutableState<Int>,
    cue: MutableState<String>,
    onDismiss: () -> Unit,
    toast: (String) -> Unit,
) {
    // The selected days are packed by HabitSchedule.maskOf before saving, so saveHabit receives a
    // mask rather than the set itself.
    container.life.saveHabit(
        habit,
        area,
        name.value,
        type.value,
        HabitSchedule.maskOf(days.value),
        times.value,
        cue.value,
    )
    // Runs only after saveHabit returns; if saving throws, the dialog stays open and no toast
    // appears.
    onDismiss()
    toast("Saved privately")
}
