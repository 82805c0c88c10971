package consulting.helix.pads.ui.trends

import consulting.helix.pads.domain.MoodTrend

/** Trends for the period: mood, how often each habit was done, and priorities completed. */
data class TrendsState(
    val mood: MoodTrend,
    val habits: List<HabitFreq>,
    val prioritiesDone: Int,
)
