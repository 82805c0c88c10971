package consulting.helix.pads.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A goal within a category. `horizon` is a free-form label. */
@Entity(tableName = "goals")
data class GoalEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val category: String,
    val title: String,
    val why: String = "",
    val targetDay: String? = null,
    val status: String,
    val createdAt: Long,
    val updatedAt: Long,
    val horizon: String = "",
)
