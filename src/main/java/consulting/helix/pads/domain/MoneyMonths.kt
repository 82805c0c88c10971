package consulting.helix.pads.domain

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Month keys are stored as `yyyy-MM` so they sort correctly as text. */
object MoneyMonths {

    fun key(day: LocalDate): String = keyFormat.format(day)

    private val labelFormat = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.UK)

    /**
     * Appends day 01 so the month parses as a date. A key that fails to parse is shown as-is.
     */
    fun label(key: String): String = runCatching {
        labelFormat.format(LocalDate.parse("$key-01"))
    }.getOrDefault(key)

    private val keyFormat = DateTimeFormatter.ofPattern("yyyy-MM")
}
