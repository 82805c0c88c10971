package consulting.helix.pads.domain

/** Whether a habit was ticked on a given day. */
enum class HabitDayState(val label: String) {
    NOT_LOGGED("Not logged"),
    DONE("Done"),
    SKIPPED("Skipped");

    /** Cycles: not logged → done → skipped → not logged. */
    fun next(): HabitDayState = when (this) {
        // The when is exhaustive, so a new state must be given a place in the cycle.
        NOT_LOGGED -> DONE
        DONE -> SKIPPED
        SKIPPED -> NOT_LOGGED
    }
}
