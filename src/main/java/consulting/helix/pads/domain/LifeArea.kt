/*
 * Defines the five life areas as an enum in which each entry carries a display title, a one-line
 * summary, a longer description, three reflection prompts and a sample habit. Stored area names
 * are read back through the companion. A current entry name is tried first, then an older name
 * from the legacy map. Only after both fail does the code fall back to Wellbeing or return null.
 */
package consulting.helix.pads.domain

/**
 * The five life areas goals grow from. Wellbeing is body and mind together.
 */
enum class LifeArea(
    val title: String,
    val summary: String,
    val more: String,
    val prompts: List<String>,
    val exampleHabit: String,
) {
    /**
     * Declared first, so it leads the entries order, and it is what from() returns for a null,
     * blank or unrecognised name; the older stored name HEALTH also maps here.
     */
    WELLBEING(
        "Wellbeing",
        "Look after the body and mind that carry you.",
        "Sleep, food, movement and rest, with equal care for how you're doing inside. " +
            "Choose things you can keep up on a hard week. Asking a doctor or a trusted " +
            "person for help is part of looking after yourself.",
        listOf(
            "What does my body need more of?",
            "What tends to tip me off balance, and what helps?",
            "Is there a check-up I've been putting off?",
        ),
        exampleHabit = "Lights out by a set time on weeknights",
    ),
    /**
     * A stored FAMILY reads back as this entry through the legacy map.
     */
    HOME(
        "Home",
        "Tend the people closest to you.",
        "Partner, children, parents and the people you share life with. Small, regular " +
            "moments matter more than grand plans. Even a short message can reconnect.",
        listOf(
            "Who would love to hear from me this week?",
            "What would make home feel calmer?",
            "Where could we use more time together?",
        ),
        exampleHabit = "Eat together without screens, three evenings a week",
    ),
    /**
     * A stored FINANCIAL reads back as this entry through the legacy map.
     */
    LIVELIHOOD(
        "Livelihood",
        "Know where you stand, then take the next sensible step.",
        "Money, work and the skills that support both. Seeing the real picture is calmer " +
            "than guessing. From there, one practical step at a time: knowing your monthly " +
            "numbers, or planning the next move at work.",
        listOf(
            "What about my money have I been avoiding looking at?",
            "What one thing would make next month easier?",
            "Who could give me sound advice here?",
        ),
        exampleHabit = "A fifteen-minute money look every Sunday",
    ),
    /**
     * A stored MORAL reads back as this entry through the legacy map.
     */
    CHARACTER(
        "Character",
        "Live by what you value.",
        "Who you are when nobody's keeping score. Room for faith, honesty, reflection and " +
            "the quiet commitments that hold the rest of life steady. Some seasons that means " +
            "making peace with something; others it simply means making space to think.",
        listOf(
            "Is something sitting uneasily with me?",
            "What helps me feel most like myself?",
            "What do I want to protect, even when life is busy?",
        ),
        exampleHabit = "Ten quiet minutes to read or reflect before the day starts",
    ),
    /**
     * A stored CARE maps here. The semicolon after this last entry closes the entry list so the
     * companion can follow.
     */
    COMMUNITY(
        "Community",
        "Be part of something beyond yourself.",
        "Neighbours, causes, clubs, a faith or interest group. Small, regular contributions " +
            "you can sustain, sized to the season you are in.",
        listOf(
            "Where do I feel I belong?",
            "What's one small way I could take part this month?",
            "Is what I give sustainable right now?",
        ),
        exampleHabit = "One hour a month for something local you care about",
    );

    /**
     * Lookup uses the exact, case-sensitive enum name. from("HEALTH") gives WELLBEING through the
     * legacy map, and from("health") matches nothing, so it also gives WELLBEING. fromOrNull
     * returns null for null, empty or whitespace-only input and for any unmatched name, so callers
     * can tell "not set" from a real area.
     */
    companion object {
        // Older area names, mapped to the areas that replaced them so a stored
        // old name still reads as a real area.
        private val LEGACY = mapOf(
            "MORAL" to CHARACTER,
            "FAMILY" to HOME,
            "FINANCIAL" to LIVELIHOOD,
            "HEALTH" to WELLBEING,
            "CARE" to COMMUNITY,
        )

        /** Parse the stored name, defaulting to Wellbeing when it is not one we know. */
        fun from(name: String?): LifeArea =
            entries.firstOrNull { it.name == name } ?: LEGACY[name] ?: WELLBEING

        /** As [from], but a missing or unknown name is null rather than a guess. */
        fun fromOrNull(name: String?): LifeArea? =
            if (name.isNullOrBlank()) null
            else entries.firstOrNull { it.name == name } ?: LEGACY[name]
    }
}
