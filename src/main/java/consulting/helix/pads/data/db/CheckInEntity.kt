package consulting.helix.pads.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One day's check-in, one row per local day. [energy] is optional; [tags] and [note]
 * default to empty.
 */
@Entity(tableName = "checkin")
data class CheckInEntity(
    @PrimaryKey val localDay: String,
    val mood: String,
    val energy: String? = null,
    val tags: String = "",
    val note: String = "",
    val timezone: String,
    val updatedAt: Long,
)
