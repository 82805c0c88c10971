package consulting.helix.pads.data.db

/** A contact entry with its messaging handles and preferred channel. */
data class ContactEntity(
    val id: Long = 0,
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
