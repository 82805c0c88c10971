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
 * Hub domestique / « jour » : statuts et la (les) à-faire du jour, l'humeur,
 * l'habitude du jour, les ancres.
 */
class HomeViewModel(private val c: AppContainer) : ViewModel() {

    /** Jour courant exposé en flux. */
    val today: StateFlow<LocalDate> = todayFlow().state(LocalDays.today())

    /** Personnalisation. */
    val name: StateFlow<String> = c.settings.settings.map { it.name }.state("")

    /** Entrée du jour — une ligne. */
    val checkIn: StateFlow<CheckInEntity?> =
        today.flatMapLatest { c.checkIns.today(LocalDays.key(it)) }
            .state(null)

    /** Les 3 du jour. */
    val three: StateFlow<List<TaskEntity>> =
        today.flatMapLatest { c.plan.three(LocalDays.key(it)) }
            .state(emptyList())

    /** Suivis d'attente (statuts non résolus). */
    val weights: StateFlow<List<WeightEntity>> = c.plan.weights
        .map { list -> list.filter { WeightStatus.from(it.status) != WeightStatus.RESOLVED } }
        .state(emptyList())

    /** Bilan hebdo. */
    val habits: StateFlow<List<HabitUi>> =
        today.flatMapLatest { t ->
            combine(
                c.life.habits,
                c.life.entriesSince(LocalDays.key(LocalDays.weekOf(t).first())),
            ) { habitList, entries ->
                buildHabitUi(habitList, entries, t)
            }
        }.state(emptyList())

    /** Tendance du mois (30 derniers jours, aujourd'hui inclus). */
    val month: StateFlow<MoodTrend?> =
        today.flatMapLatest { t ->
            c.checkIns.since(LocalDays.key(t.minusDays(29L)))
                .map { rows -> TrendsCalculator.moodTrend(rows.toRecords(), TrendPeriod.MONTH, t) }
        }.state(null)

    /** Ancres enregistrées — prisables pour les 3 du jour. */
    val anchors: StateFlow<List<AnchorEntity>> =
        c.tools.anchors.state(emptyList())

    /** Prend une ancre comme une des 3 d'aujourd'hui ; [onFull] si plein. */
    fun addFromAnchor(text: String, onFull: () -> Unit) = viewModelScope.launch {
        // pickForThree returns false when it does not take the anchor, which the KDoc above
        // describes as the three being full. onFull is called only in that case. It runs inside
        // the launched coroutine, so it fires after the pick attempt finishes and not before
        // addFromAnchor returns. The returned Job is the only way for a caller to wait on it.
        if (!c.plan.pickForThree(text)) onFull()
    }

    /** Enregistre l'humeur du jour. */
    fun setMood(m: Mood) = viewModelScope.launch { c.checkIns.saveMood(m) }

    /** Enregistre le complément d'entrée (énergie, étiquettes, note). */
    fun saveExtras(e: Energy?, tags: Set<String>, note: String) =
        viewModelScope.launch { c.checkIns.updateExtras(e, tags, note) }

    /** Retire une tâche des 3 d'aujourd'hui. */
    fun unpin(t: TaskEntity) {
        viewModelScope.launch { c.plan.setInThree(t, false) }
    }

    /** Coche / décoche une des 3. */
    fun toggleDone(t: TaskEntity) = viewModelScope.launch { c.plan.toggleDone(t) }

    /** Pose l'état du jour d'une habitude. */
    fun setHabit(h: HabitUi) = viewModelScope.launch {
        // The day written is today.value at the moment of the call, the same flow that habits is
        // built from, so the row and the write refer to one day. The new state is h.today.next(),
        // worked out from the HabitUi snapshot passed in rather than from a fresh read, so each
        // call moves the cycle on one step from what was shown.
        c.life.setHabitDay(h.habit.id, today.value, h.today.next())
    }

    // Convertit un Flow en StateFlow partagé dans le viewModelScope.
    private fun <T> Flow<T>.state(initial: T): StateFlow<T> =
        stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), initial)
}
