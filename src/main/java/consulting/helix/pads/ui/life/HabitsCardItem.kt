package consulting.helix.pads.ui.life

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import consulting.helix.pads.data.db.HabitEntity
import consulting.helix.pads.ui.HabitUi
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.theme.Space

/**
 * Body of the habits `item { ... }` block: a card with one row per habit,
 * each with remembered toggle and edit callbacks.
 */
internal class HabitsCardItem(
    private val habits: List<HabitUi>,
    private val vm: LifeViewModel,
    private val editHabit: MutableState<HabitEntity?>,
) {
    @Composable
    fun LazyItemScope.Content() {
            PadsCard(padding = Space.S4) {
                habits.forEach { h ->
                    // Callbacks are keyed on the habit, so each row keeps the same lambdas across
                    // recomposition and gets new ones when its habit changes. onEdit stores the
                    // row's entity in editHabit.
                    HabitRow(
                        h,
                        onToggle = remember(vm, h) { { vm.cycle(h) } },
                        onEdit = remember(h) { { editHabit.value = h.habit } },
                    )
                }
            }
    }
}
