package consulting.helix.pads.domain

enum class TaskState(val label: String) {
    INBOX("Inbox"),
    NEXT("Next"),
    DOING("Doing"),
    WAITING("Waiting"),
    DONE("Done"),
    ARCHIVED("Archived"),
    ;

    companion object {
        /** Order for the board (Archived is left out). */
        val board: List<TaskState> = listOf(INBOX, NEXT, DOING, WAITING, DONE)

        /** Case-sensitive match on the name; unknown values fall back to INBOX. */
        fun from(name: String): TaskState = entries.firstOrNull { it.name == name } ?: INBOX
    }
}
