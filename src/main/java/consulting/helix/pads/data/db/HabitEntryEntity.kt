package consulting.helix.pads.data.db

/**
 * The state of one habit on one local day, identified by (habitId, localDay), together with the
 * [timezone] it was recorded in and the [updatedAt] timestamp.
 */
data class HabitEntryEntity(
    val habitId: Long,
    val localDay: String,
    val state: String,
    val timezone: String,
    val updatedAt: Long,
)
