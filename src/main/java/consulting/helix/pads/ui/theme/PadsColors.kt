package consulting.helix.pads.ui.theme

import androidx.compose.ui.graphics.Color
import consulting.helix.pads.domain.Mood

/**
 * The app's palette, named by role rather than by colour; mood()/moodSoft()
 * give the colour for a mood.
 */
data class PadsColors(
    val surface: Color,
    val surfaceRaised: Color,
    val surfaceSunken: Color,
    val line: Color,
    val lineStrong: Color,
    val ink: Color,
    val inkMuted: Color,
    val primary: Color,
    val onPrimary: Color,
    val primarySoft: Color,
    val onPrimarySoft: Color,
    val harbour: Color,
    val harbourSoft: Color,
    val sky: Color,
    val skySoft: Color,
    val sand: Color,
    val sandSoft: Color,
    val sandInk: Color,
    val clay: Color,
    val claySoft: Color,
    val danger: Color,
    val dangerSoft: Color,
    val focus: Color,
    val moodGreat: Color,
    val moodGreatSoft: Color,
    val moodOk: Color,
    val moodOkSoft: Color,
    val moodFlat: Color,
    val moodFlatSoft: Color,
    val moodBad: Color,
    val moodBadSoft: Color,
    val isDark: Boolean,
) {
    // Other names some screens use for the roles above.
    val accent get() = primary
    val accentInk get() = onPrimary
    val border get() = line
    val bgSurface get() = surfaceRaised
    val textPrimary get() = ink
    val onCard get() = ink
    val textMuted get() = inkMuted
    val textTertiary get() = inkMuted
    val dim get() = inkMuted
    val moss get() = primary
    val warm get() = sand
    val warmAccent get() = sandInk

    /** The soft tint of a card colour: sand gives sandSoft, anything else surfaceSunken. */
    fun cardTint(c: Color): Color = if (c == sand) sandSoft else surfaceSunken

    /**
     * Exhaustive when with no else: a new Mood value won't compile until it gets a colour here and
     * in moodSoft().
     */
    fun mood(m: Mood): Color = when (m) {
        Mood.GREAT -> moodGreat
        Mood.OK -> moodOk
        Mood.FLAT -> moodFlat
        Mood.BAD -> moodBad
    }

    /**
     * This is the soft counterpart of mood(). Each branch must return the soft tone of the same
     * Mood, or strong and soft colours diverge.
     */
    fun moodSoft(m: Mood): Color = when (m) {
        Mood.GREAT -> moodGreatSoft
        Mood.OK -> moodOkSoft
        Mood.FLAT -> moodFlatSoft
        Mood.BAD -> moodBadSoft
    }
}
