package consulting.helix.pads.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Steadying Plan (barrier breakdown) — one row per barrier area. Its primary key
 * is the stable [area] string; a saved plan fills in what to notice, the first
 * protective action, and who to talk to.
 */
@Entity(tableName = "steadying_plans")
data class SteadyingPlanEntity(
    @PrimaryKey val area: String,
    val notice: String,
    val action: String,
    val talkTo: String,
    val updatedAt: Long,
)
