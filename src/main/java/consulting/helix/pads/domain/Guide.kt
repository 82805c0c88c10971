package consulting.helix.pads.domain

/**
 * A short, built-in guide. Anything rooted in a book names it via
 * [furtherReading].
 */
data class Guide(
    val id: String,
    val category: String,
    val title: String,
    val minutes: Int,
    val summary: String,
    val more: List<String>,
    val furtherReading: String? = null,
)
