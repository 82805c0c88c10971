/*
 * Room entity for one money_pictures row per monthKey, with each money field stored as text.
 */
package consulting.helix.pads.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "money_pictures")
data class MoneyPictureEntity(
    @PrimaryKey val monthKey: String,
    val comingIn: String,
    val goingOut: String,
    val owed: String,
    val savingFor: String,
    val nextStep: String,
    val updatedAt: Long,
)
