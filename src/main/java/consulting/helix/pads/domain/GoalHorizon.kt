package consulting.helix.pads.domain

/**
 * The horizon of a goal. The three named choices are what the horizon picker
 * offers; [NONE] is the cleared state.
 */
enum class GoalHorizon(val label: String) {
    /**
     * The empty label suits the cleared state, which choices leaves out.
     */
    NONE(""),
    SEASON("This season"),
    YEAR("This year"),
    FURTHER("Further out");

    companion object {
        /** The picker's choices, [NONE] excluded. */
        val choices: List<GoalHorizon> = listOf(SEASON, YEAR, FURTHER)

        /**
         * Unknown or missing names read as NONE, never as a picker choice.
         */
        fun from(name: String?): GoalHorizon =
            entries.firstOrNull { it.name == name } ?: NONE
    }
}
