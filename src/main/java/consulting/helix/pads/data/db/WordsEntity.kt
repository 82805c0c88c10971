package consulting.helix.pads.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The user's own words. */
@Entity(tableName = "words_to_keep")
data class WordsEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val text: String,
    val source: String,
    val area: String,
    val createdAt: Long,
)
