/*
 * Room row for the anchors table, holding text with an integer position and creation time.
 */
package consulting.helix.pads.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "anchors")
data class AnchorEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val text: String,
    val position: Int,
    val createdAt: Long,
)
