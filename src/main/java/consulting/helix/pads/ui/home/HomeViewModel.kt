package consulting.helix.pads.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.AnchorEntity
import consulting.helix.pads.data.db.CheckInEntity
import consulting.helix.pads.data.db.TaskEntity
import consulting.helix.pads.data.db.WeightEntity
import consulting.helix.pads.domain.Energy
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.Mood
import consulting.helix.pads.domain.MoodTrend
import consulting.helix.pads.domain.TrendPeriod
import consulting.helix.pads.domain.TrendsCalculator
import consulting.helix.pads.domain.WeightStatus
import consulting.helix.pads.ui.HabitUi
import consulting.helix.pads.ui.buildHabitUi
import consulting.helix.pads.ui.toRecords
import consulting.helix.pads.ui.todayFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.time.LocalDate

/**
 * Home's state for the day: the check-in and its mood, today's three, the open weights, the
 * day's habit and the anchors.
 */
class HomeViewModel(private val c: AppContainer) : ViewModel() {

    /** The current day, as a flow. */
    val today: StateFlow<LocalDate> = todayFlow().state(LocalDays.today())

    /** The name the user gave, for the greeting. */
    val name: StateFlow<String> = c.settings.settings.map { it.name }.state("")

    /** Today's check-in: one row. */
    val checkIn: StateFlow<CheckInEntity?> =
        today.flatMapLatest { c.checkIns.today(LocalDays.key(it)) }
            .state(null)

    /** Today's three. */
    val three: StateFlow<List<TaskEntity>> =
        today.flatMapLatest { c.plan.three(LocalDays.key(it)) }
            .state(emptyList())

    /** Weights not yet resolved. */
    val weights: StateFlow<List<WeightEntity>> = c.plan.weights
        .map { list -> list.filter { WeightStatus.from(it.status) != WeightStatus.RESOLVED } }
        .state(emptyList())

    /** The habits, with their entries for the current week. */
    val habits: StateFlow<List<HabitUi>> =
        today.flatMapLatest { t ->
            combine(
                c.life.habits,
                c.life.entriesSince(LocalDays.key(LocalDays.weekOf(t).first())),
            ) { habitList, entries ->
                buildHabitUi(habitList, entries, t)
            }
        }.state(emptyList())

    /** The month's mood trend (the last 30 days, today included). */
    val month: StateFlow<MoodTrend?> =
        today.flatMapLatest { t ->
            c.checkIns.since(LocalDays.key(t.minusDays(29L)))
                .map { rows -> TrendsCalculator.moodTrend(rows.toRecords(), TrendPeriod.MONTH, t) }
        }.state(null)

    /** Saved anchors, which can be picked into today's three. */
    val anchors: StateFlow<List<AnchorEntity>> =
        c.tools.anchors.state(emptyList())

    /** Takes an anchor as one of today's three; [onFull] runs if the three are full. */
    fun addFromAnchor(text: String, onFull: () -> Unit) = viewModelScope.launch {
        // pickForThree returns false when it does not take the anchor, which the KDoc above
        // describes as the three being full. onFull is called only in that case. It runs inside
        // the launched coroutine, so it fires after the pick attempt finishes and not before
        // addFromAnchor returns. The returned Job is the only way for a caller to wait on it.
        if (!c.plan.pickForThree(text)) onFull()
    }

    /** Saves today's mood. */
    fun setMood(m: Mood) = viewModelScope.launch { c.checkIns.saveMood(m) }

    /** Saves the rest of today's check-in: energy, tags and note. */
    fun saveExtras(e: Energy?, tags: Set<String>, note: String) =
        viewModelScope.launch { c.checkIns.updateExtras(e, tags, note) }

    /** Takes a task out of today's three. */
    fun unpin(t: TaskEntity) {
        viewModelScope.launch { c.plan.setInThree(t, false) }
    }

    /** Ticks or unticks one of the three. */
    fun toggleDone(t: TaskEntity) = viewModelScope.launch { c.plan.toggleDone(t) }

    /** Sets a habit's state for today. */
    fun setHabit(h: HabitUi) = viewModelScope.launch {
        // The day written is today.value at the moment of the call, the same flow that habits is
        // built from, so the row and the write refer to one day. The new state is h.today.next(),
        // worked out from the HabitUi snapshot passed in rather than from a fresh read, so each
        // call moves the cycle on one step from what was shown.
        c.life.setHabitDay(h.habit.id, today.value, h.today.next())
    }

    // Turns a Flow into a StateFlow shared in viewModelScope.
    private fun <T> Flow<T>.state(initial: T): StateFlow<T> =
        stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), initial)
}
