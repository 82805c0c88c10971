package consulting.helix.pads.domain

/**
 * Assembles the catch-up export text from what [Draft] is given.
 *
 * With no name given the export reads "Catch-up".
 */
object CatchUp {

    /** Everything the export may contain, named by section in plain language. */
    data class Draft(
        val goingWell: String = "",
        val onMyMind: String = "",
        val talkAbout: String = "",
        val tryNext: List<String> = emptyList(),
        /** Goal titles only. */
        val goals: List<String> = emptyList(),
    ) {
        /** Nothing filled in at all. */
        val isEmpty: Boolean
            get() = goingWell.isBlank() && onMyMind.isBlank() &&
                talkAbout.isBlank() &&
                tryNext.all { it.isBlank() } && goals.isEmpty()
    }

    /**
     * The shareable text: the sections that have something in them, each
     * introduced by its plain-language title. A catch-up with nothing in it
     * still yields the title line.
     */
    fun format(draft: Draft, name: String? = null): String = buildString {
        // With no known name the title reads "Catch-up" rather than
        // "Catch-up for ".
        append(if (name.isNullOrBlank()) "Catch-up" else "Catch-up for ${name.trim()}")

        fun section(title: String, body: String) {
            // A blank body drops the whole section, title included.
            if (body.isBlank()) return
            // Each present section follows a blank line. For example, goingWell " ok " alone gives
            // "Catch-up\n\nWhat's going well\nok".
            append("\n\n").append(title).append('\n').append(body.trim())
        }

        // The order of these calls fixes the order of sections in the export.
        section(GOING_WELL, draft.goingWell)
        section(ON_MY_MIND, draft.onMyMind)
        section(TALK_ABOUT, draft.talkAbout)
        // Up to three "what I'll try next" steps.
        val steps = draft.tryNext.map { it.trim() }.filter { it.isNotEmpty() }
            .take(ToolLimits.TRY_NEXT)
        // Blanks are dropped before the cap, so they never use up a slot. With no steps the body
        // is empty and the section is left out.
        section(TRY_NEXT, steps.joinToString("\n") { "- $it" })
        // Goals are trimmed and filtered like steps, but not capped.
        val goals = draft.goals.map { it.trim() }.filter { it.isNotEmpty() }
        section("Goals I've shared", goals.joinToString("\n") { "- $it" })
    }

    /** Section titles as they introduce themselves in the export. */
    const val GOING_WELL = "What's going well"
    const val ON_MY_MIND = "What's on my mind"
    const val TALK_ABOUT = "What I'd like to talk about"
    const val TRY_NEXT = "What I'll try next"

    /**
     * The multi-line notes field → sanitized lines: each line trimmed, blank
     * lines dropped.
     */
    fun splitLines(text: String): List<String> =
        text.split('\n').map { it.trim() }.filter { it.isNotEmpty() }

    /** The same sanitization, back, to seed the field from stored lines. */
    fun joinLines(lines: List<String>): String =
        lines.map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")
}
