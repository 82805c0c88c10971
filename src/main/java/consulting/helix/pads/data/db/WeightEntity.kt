package consulting.helix.pads.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Work Zone > Weight — work items. Each carries a status, the next step that
 * would move it, an impact level, and an optional link to a task
 * (linkedTaskId — a simple soft reference, no foreign key).
 */
@Entity(tableName = "work_items")
data class WeightEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val details: String = "",            // what it's about
    val impact: Int = 2,
    val status: String,
    val nextStep: String = "",
    val linkedTaskId: Long? = null,      // a task this touches (optional)
    val createdAt: Long,
    val updatedAt: Long,
)
