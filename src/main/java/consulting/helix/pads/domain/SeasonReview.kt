package consulting.helix.pads.domain

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Season review: the four prompt keys, the per-area line encoding and the period label.
 * Pure functions.
 */
object SeasonReview {
    /** Stable keys = the four prompt texts. */
    const val WENT_WELL = "What went well"
    const val LEARNED = "What I learned"
    const val CARRY_FORWARD = "What to carry forward"
    const val SET_DOWN = "What to set down"

    /** Label for the review period. */
    fun label(day: LocalDate): String =
        "Season to ${day.format(monthYear)}"

    private const val FIELD = '\u001F'
    private const val RECORD = '\u001E'

    /** Encodes the trimmed, non-blank area lines; delimiter characters become spaces. */
    fun encodeAreas(lines: Map<LifeArea, String>): String =
        LifeArea.entries.mapNotNull { a ->
            val t = lines[a]?.trim()?.replace(FIELD, ' ')?.replace(RECORD, ' ').orEmpty()
            if (t.isEmpty()) null else a.name + FIELD + t
        }.joinToString(RECORD.toString())

    /** Resumable draft: encodes the lines as typed, without trimming (unlike [encodeAreas]);
     *  empty lines are still dropped. */
    fun encodeDraft(lines: Map<LifeArea, String>): String =
        LifeArea.entries.mapNotNull { a ->
            val t = lines[a].orEmpty().replace(FIELD, ' ').replace(RECORD, ' ')
            if (t.isEmpty()) null else a.name + FIELD + t
        }.joinToString(RECORD.toString())

    /** Decode an optional life-area string (may be blank). Malformed records dropped. */
    fun decodeAreas(stored: String): Map<LifeArea, String> =
        stored.split(RECORD).mapNotNull { rec ->
            val parts = rec.split(FIELD, limit = 2)
            if (parts.size != 2) null
            else LifeArea.fromOrNull(parts[0])?.let { it to parts[1] }
        }.toMap()

    private val monthYear: DateTimeFormatter = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.UK)
}
