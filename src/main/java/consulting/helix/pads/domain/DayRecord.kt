package consulting.helix.pads.domain

import java.time.LocalDate

/** One day's mood, with an optional energy reading. */
data class DayRecord(
    val day: LocalDate,
    val mood: Mood,
    val energy: Energy?,
)
