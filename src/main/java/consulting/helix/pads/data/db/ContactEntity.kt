package consulting.helix.pads.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A contact entry with its messaging handles and preferred channel. */
@Entity(tableName = "contact")
data class ContactEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val role: String = "Friend",
    val whatsapp: String = "",
    val signal: String = "",
    val phone: String = "",
    val preferred: String,
    val availability: String = "",
    val knowsListed: Boolean = false,
    val position: Int = 0,
)
