/*
 * Defines the app's visual theme: a light and a dark custom palette, the Lexend font family, a
 * type scale and corner shapes. PadsTheme picks a palette, copies its named colors into the
 * matching slots of a Material 3 color scheme, and then wraps content in both that scheme and the
 * raw palette. Content can read the Material slots through MaterialTheme and the full palette
 * through LocalPadsColors.current, and both come from the same choice.
 */
package consulting.helix.pads.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import consulting.helix.pads.R

/**
 * Arguments are positional, so their order must match the PadsColors constructor exactly. Swapping
 * two lines compiles but silently exchanges those colors. This palette is also the fallback value
 * of LocalPadsColors.
 */
val LightPads = PadsColors(
    Color(0xFFF5F3EE),
    Color(0xFFFFFFFF),
    Color(0xFFECE9E2),
    Color(0xFFD9D5CC),
    Color(0xFF7D868C),
    Color(0xFF1D2A33),
    Color(0xFF55626B),
    Color(0xFF2D6B67),
    Color(0xFFFFFFFF),
    Color(0xFFDCEBE7),
    Color(0xFF1F4F4C),
    Color(0xFF22384C),
    Color(0xFFE1E7ED),
    Color(0xFF4F7A9C),
    Color(0xFFE0E9F1),
    Color(0xFFC7A57B),
    Color(0xFFF3E7D6),
    Color(0xFF6E4E2A),
    Color(0xFF9A6A63),
    Color(0xFFF3E4E1),
    Color(0xFFA0433A),
    Color(0xFFF7E3E0),
    Color(0xFF3F6E93),
    Color(0xFF3E8574),
    Color(0xFFDDEEE8),
    Color(0xFF4C7A9E),
    Color(0xFFDFE8F1),
    Color(0xFF7A7369),
    Color(0xFFECE8E2),
    Color(0xFF5A5778),
    Color(0xFFE6E4EF),
    false,
)

/**
 * Holds the same count of values as LightPads (31 colors followed by a Boolean), so position N
 * means the same role in both palettes.
 */
val DarkPads = PadsColors(
    Color(0xFF10171D),
    Color(0xFF172129),
    Color(0xFF0B1115),
    Color(0xFF2A3741),
    Color(0xFF5E6D77),
    Color(0xFFE8EDEF),
    Color(0xFFA2AFB6),
    Color(0xFF7CC2B8),
    Color(0xFF0C1B1A),
    Color(0xFF1C3432),
    Color(0xFFBFE3DD),
    Color(0xFFA9C2D8),
    Color(0xFF1C2733),
    Color(0xFF8FB4D3),
    Color(0xFF1D2C38),
    Color(0xFFD8BB93),
    Color(0xFF33291D),
    Color(0xFFEBD3B2),
    Color(0xFFD9A9A1),
    Color(0xFF36272A),
    Color(0xFFE58A7F),
    Color(0xFF3A211E),
    Color(0xFF8FB4D3),
    Color(0xFF74C2AF),
    Color(0xFF1B3330),
    Color(0xFF94BBD8),
    Color(0xFF1C2B38),
    Color(0xFFB3ACA2),
    Color(0xFF2A2724),
    Color(0xFFA7A3CC),
    Color(0xFF25243A),
    true,
)

/**
 * Only these four weights are bundled. A request for any other weight, such as Bold, resolves to
 * the closest of these four.
 */
val Lexend = FontFamily(
    Font(R.font.lexend_light, FontWeight.Light),
    Font(R.font.lexend_regular, FontWeight.Normal),
    Font(R.font.lexend_medium, FontWeight.Medium),
    Font(R.font.lexend_semibold, FontWeight.SemiBold),
)

/**
 * Display and headline sizes are shared between their Medium and Small slots. Slots not listed
 * here keep the Material defaults and so do not use Lexend. For example, bodySmall has 0.01em
 * spacing at 13sp, which gives about 0.13sp of tracking.
 */
val PadsTypography = Typography(
    displayMedium = style(34, 40, FontWeight.Normal, -0.01),
    displaySmall = style(34, 40, FontWeight.Normal, -0.01),
    headlineMedium = style(26, 32, FontWeight.Medium),
    headlineSmall = style(26, 32, FontWeight.Medium),
    titleLarge = style(20, 28, FontWeight.Medium),
    titleMedium = style(18, 26, FontWeight.Medium),
    titleSmall = style(16, 24, FontWeight.Medium),
    bodyLarge = style(18, 28, FontWeight.Normal),
    bodyMedium = style(16, 24, FontWeight.Normal),
    bodySmall = style(13, 18, FontWeight.Normal, 0.01),
    labelLarge = style(15, 20, FontWeight.Medium, 0.01),
    labelMedium = style(13, 18, FontWeight.Medium, 0.01),
    labelSmall = style(12, 16, FontWeight.Medium, 0.01),
)

/**
 * Only three radii are used: 10dp for extraSmall and small, 16dp for medium, and 24dp for large
 * and extraLarge.
 */
val PadsShapes = Shapes(
    extraSmall = RoundedCornerShape(10.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(24.dp),
    extraLarge = RoundedCornerShape(24.dp),
)

/**
 * Reading this outside PadsTheme returns LightPads. Because the local is static, a change in the
 * provided value recomposes the whole subtree rather than only the readers.
 */
val LocalPadsColors = staticCompositionLocalOf { LightPads }

/**
 * Spacing is in em, so tracking scales with font size.
 */
private fun style(size: Int, line: Int, weight: FontWeight, spacing: Double = 0.0) = TextStyle(
    fontFamily = Lexend,
    fontWeight = weight,
    fontSize = size.sp,
    lineHeight = line.sp,
    letterSpacing = spacing.em,
)

@Composable
fun PadsTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // darkTheme defaults to the system setting when composition runs.
    val colors = if (darkTheme) DarkPads else LightPads
    // The base scheme follows colors.isDark rather than the darkTheme parameter. Any Material slot not
    // overridden below keeps that base scheme's default value.
    val scheme = if (colors.isDark) darkColorScheme() else lightColorScheme()

    // copy keeps every Material slot not named here. All surfaceContainer levels except Highest
    // collapse to surfaceRaised. Highest uses surfaceSunken, and scrim stays black in both modes.
    val mapped = scheme.copy(
        primary = colors.primary,
        onPrimary = colors.onPrimary,
        primaryContainer = colors.primarySoft,
        onPrimaryContainer = colors.onPrimarySoft,
        inversePrimary = colors.primarySoft,
        secondary = colors.harbour,
        onSecondary = colors.surfaceRaised,
        secondaryContainer = colors.harbourSoft,
        onSecondaryContainer = colors.ink,
        tertiary = colors.sandInk,
        onTertiary = colors.surfaceRaised,
        tertiaryContainer = colors.sandSoft,
        onTertiaryContainer = colors.ink,
        background = colors.surface,
        onBackground = colors.ink,
        surface = colors.surface,
        onSurface = colors.ink,
        surfaceVariant = colors.surfaceSunken,
        onSurfaceVariant = colors.inkMuted,
        inverseSurface = colors.ink,
        inverseOnSurface = colors.surface,
        error = colors.danger,
        onError = colors.surfaceRaised,
        errorContainer = colors.dangerSoft,
        onErrorContainer = colors.ink,
        outline = colors.lineStrong,
        outlineVariant = colors.line,
        scrim = Color.Black,
        surfaceContainer = colors.surfaceRaised,
        surfaceContainerHigh = colors.surfaceRaised,
        surfaceContainerHighest = colors.surfaceSunken,
        surfaceContainerLow = colors.surfaceRaised,
        surfaceContainerLowest = colors.surfaceRaised,
    )

    // The provider wraps MaterialTheme, so content sees both the palette and the mapped scheme.
    CompositionLocalProvider(LocalPadsColors provides colors) {
        MaterialTheme(
            colorScheme = mapped,
            shapes = PadsShapes,
            typography = PadsTypography,
            content = content,
        )
    }
}
