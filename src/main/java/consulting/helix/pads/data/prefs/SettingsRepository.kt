/*
 * Stores user settings in a Preferences DataStore and exposes them as a flow of Settings. Reads
 * fill every absent key with a default. Each setter writes through one DataStore edit, and the
 * keys in K are shared by reads and writes.
 */
package consulting.helix.pads.data.prefs

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** The app's single Preferences DataStore, file "settings". */
val Context.dataStore by preferencesDataStore(name = "settings")

class SettingsRepository(private val context: Context) {
    // Each emission rebuilds Settings from a snapshot, and a missing key yields its default, so
    // after clear() the lock timeout reads 2 and quiet hours reads true. Theme is matched by enum
    // name, and a stored name not found in ThemeChoice falls back to SYSTEM.
    val settings: Flow<Settings> = context.dataStore.data.map { p ->
        Settings(
            onboardingDone = p[K.onboarding] ?: false,
            name = p[K.name] ?: "",
            lockTimeoutMinutes = p[K.lockTimeout] ?: 2,
            allowScreenshots = p[K.screenshots] ?: false,
            reminderEnabled = p[K.reminder] ?: false,
            reminderHour = p[K.reminderHour] ?: 8,
            reminderMinute = p[K.reminderMinute] ?: 30,
            quietHoursEnabled = p[K.quiet] ?: true,
            theme = ThemeChoice.entries.firstOrNull { it.name == p[K.theme] }
                ?: ThemeChoice.SYSTEM
        )
    }

    // Returns the first snapshot read and does not follow later changes.
    suspend fun current(): Settings = settings.first()

    // Both keys are written in one edit, so collectors never see onboarding done without the
    // trimmed name.
    suspend fun completeOnboarding(name: String) = context.dataStore.edit {
        it[K.onboarding] = true
        it[K.name] = name.trim()
    }

    suspend fun setName(name: String) = context.dataStore.edit { it[K.name] = name.trim() }
    suspend fun setLockTimeout(minutes: Int) = context.dataStore.edit { it[K.lockTimeout] = minutes }
    suspend fun setAllowScreenshots(allow: Boolean) = context.dataStore.edit { it[K.screenshots] = allow }
    suspend fun setReminder(enabled: Boolean) = context.dataStore.edit { it[K.reminder] = enabled }
    // Hour and minute change together in one edit and are stored without range checks.
    suspend fun setReminderTime(hour: Int, minute: Int) = context.dataStore.edit {
        it[K.reminderHour] = hour
        it[K.reminderMinute] = minute
    }
    suspend fun setQuietHours(enabled: Boolean) = context.dataStore.edit { it[K.quiet] = enabled }
    suspend fun setTheme(theme: ThemeChoice) = context.dataStore.edit { it[K.theme] = theme.name }

    suspend fun clear() = context.dataStore.edit { it.clear() }

    // DataStore keys for the stored settings
    private object K {
        /**
         * These strings are the stored key names, so renaming one leaves the old value unread and
         * returns the default.
         */
        val onboarding = booleanPreferencesKey("onboarding_done")
        val name = stringPreferencesKey("name")
        val lockTimeout = intPreferencesKey("lock_timeout_min")
        val screenshots = booleanPreferencesKey("allow_screenshots")
        val reminder = booleanPreferencesKey("reminder_enabled")
        val reminderHour = intPreferencesKey("reminder_hour")
        val reminderMinute = intPreferencesKey("reminder_minute")
        val quiet = booleanPreferencesKey("quiet_hours")
        val theme = stringPreferencesKey("theme")
    }
}
