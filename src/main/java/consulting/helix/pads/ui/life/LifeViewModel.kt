/*
 * Holds the UI state for goals and habits, and advances a habit's state for today. Habits combine
 * the habit list with entries since the first day of the current week, and the whole combination
 * restarts when the date changes.
 */
package consulting.helix.pads.ui.life

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.GoalEntity
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.ui.HabitUi
import consulting.helix.pads.ui.buildHabitUi
import consulting.helix.pads.ui.todayFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LifeViewModel(private val c: AppContainer) : ViewModel() {
    /**
     * Started eagerly so that cycle() can read today.value even when nothing collects habits.
     */
    private val today = todayFlow().stateIn(viewModelScope, SharingStarted.Eagerly, LocalDays.today())

    val goals: StateFlow<List<GoalEntity>> =
        c.life.goals.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * With flatMapLatest, a date change cancels the old week's combination, so stale-week entries
     * stop flowing.
     */
    val habits: StateFlow<List<HabitUi>> =
        today.flatMapLatest { t ->
            combine(
                c.life.habits,
                c.life.entriesSince(LocalDays.key(LocalDays.weekOf(t).first())),
            ) { hs, es -> buildHabitUi(hs, es, t) }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Moves the habit's state for today on to the next one. */
    fun cycle(h: HabitUi) = viewModelScope.launch {
        c.life.setHabitDay(h.habit.id, today.value, h.today.next())
    }
}
