package consulting.helix.pads.domain

/** A habit tick-state for a day. */
enum class HabitEntryState {
    /**
     * Unlike HabitDayState, this has no not-logged value.
     */
    DONE, SKIPPED
}
