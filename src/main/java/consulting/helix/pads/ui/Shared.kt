package consulting.helix.pads.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.viewModelFactory
import consulting.helix.pads.AppContainer
import consulting.helix.pads.PadsApp
import consulting.helix.pads.data.db.CheckInEntity
import consulting.helix.pads.data.db.HabitEntity
import consulting.helix.pads.data.db.HabitEntryEntity
import consulting.helix.pads.domain.DayRecord
import consulting.helix.pads.domain.Energy
import consulting.helix.pads.domain.HabitDayState
import consulting.helix.pads.domain.HabitSchedule
import consulting.helix.pads.domain.HabitScheduleSpec
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.Mood
import consulting.helix.pads.domain.ScheduleType
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import java.time.LocalDate

/** The container, reachable from any composable scope. */
@Composable
fun appContainer(): AppContainer = (LocalContext.current.applicationContext as PadsApp).container

/** Create a ViewModel against the app's container. */
@Composable
inline fun <reified VM : ViewModel> padsViewModel(
    key: String? = null,
    noinline create: (AppContainer) -> VM
): VM {
    val container = appContainer()
    // The factory is rebuilt on every recomposition, but viewModel() only calls it when the store
    // holds no ViewModel for this key and class, so create runs once per entry. Two instances of
    // one class in the same owner need different keys.
    val factory = viewModelFactory { addInitializer(VM::class) { create(container) } }
    return viewModel(key = key, factory = factory)
}

/**
 * "Today" as a Flow, re-checked every minute.
 *
 * Only a change of day is emitted, so a screen left open past midnight moves on to the new day.
 */
fun todayFlow(): Flow<LocalDate> =
    flow {
            while (true) {
                emit(LocalDays.today())
                // A new day shows up at most one minute late. The loop ends only when the
                // collector is cancelled.
                delay(60_000)
            }
        }
        .distinctUntilChanged()

/** The scheduling engine's input, built from a stored habit row. */
fun HabitEntity.spec() = HabitScheduleSpec(ScheduleType.from(scheduleType), weekdays, timesPerWeek)

/**
 * Project the stored habits into [HabitUi] rows *as of* [today].
 *
 * Days of the week that come after [today] are `null`.
 */
fun buildHabitUi(
    habits: List<HabitEntity>,
    entries: List<HabitEntryEntity>,
    today: LocalDate
): List<HabitUi> {
    // Entries are grouped once so each habit gets a map lookup. If two entries share a day,
    // associateBy keeps the later one in the list.
    val byHabit = entries.groupBy { it.habitId }
    val week = LocalDays.weekOf(today)
    return habits.map { h ->
        val mine = byHabit[h.id].orEmpty().associateBy { it.localDay }
        HabitUi(
            habit = h,
            area = LifeArea.from(h.category),
            spec = h.spec(),
            today = mine[LocalDays.key(today)]?.state.toState(),
            week = week.map { d -> if (d.isAfter(today)) null else mine[LocalDays.key(d)]?.state.toState() },
            scheduledToday = HabitSchedule.isScheduledOn(h.spec(), today)
        )
    }
}

/**
 * A null state (no entry that day) and any unrecognised string both read as NOT_LOGGED.
 */
private fun String?.toState(): HabitDayState = when (this) {
    "DONE" -> HabitDayState.DONE
    "SKIPPED" -> HabitDayState.SKIPPED
    else -> HabitDayState.NOT_LOGGED
}

/** Persisted check-ins, in domain terms. Rows with an unknown mood are dropped, not guessed at. */
fun List<CheckInEntity>.toRecords(): List<DayRecord> =
    mapNotNull { e ->
        val mood = Mood.from(e.mood) ?: return@mapNotNull null
        DayRecord(LocalDays.parse(e.localDay), mood, Energy.from(e.energy))
    }
