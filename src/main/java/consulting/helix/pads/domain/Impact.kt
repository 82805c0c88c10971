package consulting.helix.pads.domain

/**
 * How much something weighs on someone: light, moderate or heavy, on a 1–3
 * scale. Unknown levels fall back to [MODERATE].
 */
enum class Impact(val level: Int, val label: String) {
    LIGHT(1, "Light"),
    MODERATE(2, "Moderate"),
    HEAVY(3, "Heavy");

    companion object {
        /**
         * Levels are matched exactly. A level of 0, 4 or a negative number returns MODERATE and
         * never throws.
         */
        fun from(level: Int): Impact = entries.firstOrNull { it.level == level } ?: MODERATE

        /** Pulls a level into the known range, LIGHT to HEAVY. */
        fun clamp(level: Int): Int = level.coerceIn(LIGHT.level, HEAVY.level)
    }
}
