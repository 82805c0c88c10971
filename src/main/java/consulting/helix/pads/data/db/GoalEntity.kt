package consulting.helix.pads.data.db

/** A goal within a category. `horizon` is a free-form label. */
data class GoalEntity(
    val id: Long = 0,
    val category: String,
    val title: String,
    val why: String = "",
    val targetDay: String? = null,
    val status: String,
    val createdAt: Long,
    val updatedAt: Long,
    val horizon: String = "",
)
