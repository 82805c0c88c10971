package consulting.helix.pads.domain

/** The status of a goal; an unknown or missing name reads as [NOT_STARTED]. */
enum class GoalStatus(val label: String) {
    NOT_STARTED("Not started"),
    IN_PROGRESS("In progress"),
    LATER("Later"),
    DONE("Done");

    companion object {
        /**
         * Names match exactly, so a label such as "Done" falls back to NOT_STARTED.
         */
        fun from(name: String?): GoalStatus =
            entries.firstOrNull { it.name == name } ?: NOT_STARTED
    }
}
