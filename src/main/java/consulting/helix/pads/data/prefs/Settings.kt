package consulting.helix.pads.data.prefs

/**
 * Defaults for a fresh install: onboarding pending, screenshots not allowed, reminder off but set
 * to 08:30.
 */
data class Settings(
    val onboardingDone: Boolean = false,
    val name: String = "",
    /** Minutes until auto-lock. Default 2. */
    val lockTimeoutMinutes: Int = 2,
    val allowScreenshots: Boolean = false,
    val reminderEnabled: Boolean = false,
    val reminderHour: Int = 8,
    val reminderMinute: Int = 30,
    val quietHoursEnabled: Boolean = true,
    /** Appearance: follow the phone's light/dark, or force Morning (light) / Evening (dark). */
    val theme: ThemeChoice = ThemeChoice.SYSTEM,
)
