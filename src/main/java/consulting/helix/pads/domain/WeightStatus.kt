/*
 * Lists weight statuses with display labels; from maps a stored name back to its status,
 * defaulting to SET_DOWN when unmatched or null.
 */
package consulting.helix.pads.domain

enum class WeightStatus(val label: String) {
    SET_DOWN("Set down"),
    NEEDS_ACTION("Needs action"),
    NEED_TO_TALK("Need to talk"),
    WAITING("Waiting"),
    OUTSIDE_CONTROL("Outside my control"),
    RESOLVED("Resolved");

    companion object {
        fun from(name: String?): WeightStatus =
            entries.find { it.name == name } ?: SET_DOWN
    }
}
