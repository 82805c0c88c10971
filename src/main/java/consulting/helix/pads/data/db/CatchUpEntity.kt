/*
 * Room row for one catch-up: free-text sections, an optional contact id alongside a stored contact
 * name, and creation and optional share timestamps.
 */
package consulting.helix.pads.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "catch_ups")
data class CatchUpEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val contactId: Long? = null,
    val contactName: String,
    val goingWell: String,
    val onMyMind: String,
    val talkAbout: String,
    val tryNext: String,
    val goals: String,
    val createdAt: Long,
    val sharedAt: Long? = null,
)
