/*
 * Gives composable code the palette through PadsTheme.colors by reading LocalPadsColors.current.
 */
package consulting.helix.pads.ui.theme

import androidx.compose.runtime.Composable

/** Theme access: `PadsTheme.colors.primary`. */
object PadsTheme {
    val colors: PadsColors
        @Composable get() = LocalPadsColors.current
}
