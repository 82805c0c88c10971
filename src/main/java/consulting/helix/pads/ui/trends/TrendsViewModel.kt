/*
 * Builds trend figures for the selected period and exposes them as a state flow. Each new period
 * value cancels the previous pipeline, recomputes the window start and combines four repository
 * flows. An emission from any of them rebuilds the whole TrendsState. The state stays null until
 * all four flows have emitted.
 */
package consulting.helix.pads.ui.trends

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import consulting.helix.pads.AppContainer
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.TrendPeriod
import consulting.helix.pads.domain.TrendsCalculator
import consulting.helix.pads.ui.spec
import consulting.helix.pads.ui.toRecords

import java.time.ZoneId

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn

class TrendsViewModel(private val c: AppContainer) : ViewModel() {

    val period = MutableStateFlow(TrendPeriod.MONTH)

    /**
     * Upstream collection continues for 5 seconds after the last subscriber leaves.
     */
    val state: StateFlow<TrendsState?> = period.flatMapLatest { p ->
        val today = LocalDays.today()
        // For a 7-day period, from is today minus 6, giving a 7-day window that ends today.
        val from = today.minusDays((p.days - 1).toLong())
        val fromKey = LocalDays.key(from)
        // Completed priorities are filtered by epoch millis at local midnight of that day in the
        // system zone.
        val fromMillis = from.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        combine(
            c.checkIns.since(fromKey),
            c.life.habits,
            c.life.entriesSince(fromKey),
            c.plan.completedThreeSince(fromMillis),
        ) { checkIns, habits, entries, done ->
            val byHabit = entries.filter { it.state == "DONE" }.groupBy { it.habitId }
            TrendsState(
                mood = TrendsCalculator.moodTrend(checkIns.toRecords(), p, today),
                habits = habits.map { h ->
                    val spec = h.spec()
                    // A set collapses several DONE entries on one day into one.
                    val days = byHabit[h.id].orEmpty().map { LocalDays.parse(it.localDay) }.toSet()
                    val created = LocalDays.parse(h.createdDay)
                    val (d, of) = TrendsCalculator.habitFrequency(spec, days, p, today, created)
                    HabitFreq(h.name, d, of)
                },
                prioritiesDone = done.size,
            )
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
}
