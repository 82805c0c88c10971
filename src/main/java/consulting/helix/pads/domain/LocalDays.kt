/*
 * Converts between clock time, local calendar dates and their ISO yyyy-MM-dd string keys, and
 * builds day ranges and UK English labels for display.
 */
package consulting.helix.pads.domain

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import java.util.Locale

/** Day keys are local calendar dates, stored as ISO strings. */
object LocalDays {

    /**
     * Uses the device's zone by default, so the same moment can be a different date elsewhere.
     */
    fun today(zone: ZoneId = ZoneId.systemDefault()): LocalDate = LocalDate.now(zone)

    fun key(date: LocalDate): String = date.toString()

    fun parse(key: String): LocalDate = LocalDate.parse(key)

    /**
     * Epoch milliseconds become a date in the given zone, so an instant near midnight can land on
     * different days in different zones.
     */
    fun dayOf(instantMillis: Long, zone: ZoneId = ZoneId.systemDefault()): LocalDate =
        Instant.ofEpochMilli(instantMillis).atZone(zone).toLocalDate()

    /** The last `days` days ending today, oldest first. */
    fun lastDays(days: Int, today: LocalDate): List<LocalDate> =
        (days - 1 downTo 0).map { today.minusDays(it.toLong()) }

    /** Monday-through-Sunday containing [date]. */
    fun weekOf(date: LocalDate): List<LocalDate> {
        // previousOrSame keeps a Monday as it is and moves a Sunday back six days, so the week
        // always runs Monday to Sunday.
        val monday = date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        return (0..6).map { monday.plusDays(it.toLong()) }
    }

    /**
     * Locale.UK fixes English day and month names whatever the device language, giving labels like
     * "Monday 3 March" and "Mon 3 Mar".
     */
    private val longFormat = DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.UK)
    private val shortFormat = DateTimeFormatter.ofPattern("EEE d MMM", Locale.UK)

    fun longLabel(date: LocalDate): String = longFormat.format(date)

    fun shortLabel(date: LocalDate): String = shortFormat.format(date)

    /**
     * Dates compare by equality, so anything more than one day from today falls through to the
     * short label.
     */
    fun relativeLabel(date: LocalDate, today: LocalDate): String = when (date) {
        today -> "Today"
        today.plusDays(1) -> "Tomorrow"
        today.minusDays(1) -> "Yesterday"
        else -> shortLabel(date)
    }
}
