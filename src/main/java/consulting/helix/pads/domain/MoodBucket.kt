package consulting.helix.pads.domain

/** One slice of a mood trend: how often each mood came up, and the days it covers. */
data class MoodBucket(
    val counts: Map<Mood, Int>,
    val days: Int,
)
