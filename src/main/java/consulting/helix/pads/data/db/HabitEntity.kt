package consulting.helix.pads.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A habit definition within a category. `scheduleType` selects how the habit is scheduled, using
 * either [weekdays] or [timesPerWeek].
 */
@Entity(tableName = "habits")
data class HabitEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val category: String,
    val name: String,
    val scheduleType: String,
    val weekdays: Int = 0,
    val timesPerWeek: Int = 1,
    val createdDay: String,
    val createdAt: Long,
    val archived: Boolean = false,
    val cue: String = "",
)
