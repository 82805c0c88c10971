package consulting.helix.pads.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room generate the key when the row is inserted.
 */
@Entity(tableName = "reflections")
data class ReflectionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val category: String,
    val prompt: String,
    val text: String,
    val createdAt: Long,
)
