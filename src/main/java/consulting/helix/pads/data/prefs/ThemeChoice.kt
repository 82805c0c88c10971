package consulting.helix.pads.data.prefs

/** Appearance choice. System follows the phone's light/dark setting. */
enum class ThemeChoice(val label: String) { SYSTEM("Match phone"), LIGHT("Morning"), DARK("Evening") }
