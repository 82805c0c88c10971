package consulting.helix.pads.data.db

/** The user's own words. */
data class WordsEntity(
    val id: Long = 0,
    val text: String,
    val source: String,
    val area: String,
    val createdAt: Long,
)
