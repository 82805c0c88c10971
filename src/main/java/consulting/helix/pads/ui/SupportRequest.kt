package consulting.helix.pads.ui

/** A request to act on the support network, raised by some other screen. */
data class SupportRequest(
    /** Who to reach; may be null. */
    val contactId: Long?,
    /** Which canned message to open the draft with; may be null. */
    val messageIndex: Int?
)
