package consulting.helix.pads.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Season Review — a reflective look back at a cycle that has ended: what went
 * well, what was learned, what carries forward, what is set down, and each
 * area briefly — not scored.
 */
@Entity(tableName = "season_reviews")
data class SeasonReviewEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val label: String,
    val wentWell: String,
    val learned: String,
    val carryForward: String,
    val setDown: String,
    val areaLines: String,
    val createdAt: Long,
)
