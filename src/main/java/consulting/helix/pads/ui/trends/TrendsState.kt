package consulting.helix.pads.ui.trends

import consulting.helix.pads.domain.MoodTrend

/** Tendances de la période : humeur, fréquence des habitudes et priorités terminées. */
data class TrendsState(
    val mood: MoodTrend,
    val habits: List<HabitFreq>,
    val prioritiesDone: Int,
)
