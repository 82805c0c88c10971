/*
 * Repeat schedule kinds with display labels; from falls back to DAILY when a name is null or
 * unmatched.
 */
package consulting.helix.pads.domain

enum class ScheduleType(val label: String) {
    DAILY("Every day"),
    WEEKDAYS("Chosen days"),
    TIMES_PER_WEEK("Times a week"),
    WEEKLY("Weekly"),
    MONTHLY("Monthly");

    companion object {
        fun from(name: String?): ScheduleType = entries.firstOrNull { it.name == name } ?: DAILY
    }
}
