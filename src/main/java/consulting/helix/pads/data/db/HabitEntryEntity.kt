package consulting.helix.pads.data.db

import androidx.room.Entity

/**
 * The state of one habit on one local day, identified by (habitId, localDay), together with the
 * [timezone] it was recorded in and the [updatedAt] timestamp.
 */
@Entity(tableName = "habit_entries", primaryKeys = ["habitId", "localDay"])
data class HabitEntryEntity(
    val habitId: Long,
    val localDay: String,
    val state: String,
    val timezone: String,
    val updatedAt: Long,
)
