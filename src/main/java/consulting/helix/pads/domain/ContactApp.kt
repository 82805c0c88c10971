package consulting.helix.pads.domain

/**
 * The way the user reaches a contact. An unknown or missing name reads as
 * WhatsApp.
 */
enum class ContactApp(val label: String) {
    WHATSAPP("WhatsApp"),
    SIGNAL("Signal"),
    PHONE("Phone call");

    companion object {
        /**
         * Names match exactly and case-sensitively, so a label like "Signal" falls back to
         * WhatsApp.
         */
        fun from(name: String?): ContactApp =
            entries.firstOrNull { it.name == name } ?: WHATSAPP
    }
}
