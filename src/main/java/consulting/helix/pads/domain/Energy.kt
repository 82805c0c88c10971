/*
 * Energy levels with display labels, looked up again from their stored names.
 */
package consulting.helix.pads.domain

/** Energy, tracked alongside mood. */
enum class Energy(val label: String) {
    LOW("Low"),
    MEDIUM("Medium"),
    GOOD("Good");

    companion object {
        /**
         * An unknown or null name yields null, not a default level.
         */
        fun from(name: String?): Energy? = entries.firstOrNull { it.name == name }
    }
}
