/*
 * Checks that each setting is persisted and has an effect: the name and its greeting, FLAG_SECURE
 * for screenshots, status-bar appearance for the theme, the reminder alarm and its notification,
 * quiet hours, and data deletion. Helpers read the stored settings and wait up to 15 seconds for
 * effects that land asynchronously. The reminder tests fire the booked alarm by hand after
 * shifting the default time zone, so the @After rule restoring it must run after every test.
 * Robolectric shadows stand in for the alarm manager, the notification manager, the broadcast
 * pending result and the started activities.
 */
package consulting.helix.pads.shell

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.net.Uri
import android.view.WindowManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.view.WindowCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import consulting.helix.pads.AppTest
import consulting.helix.pads.MainActivity
import consulting.helix.pads.data.prefs.Settings
import consulting.helix.pads.data.prefs.ThemeChoice
import consulting.helix.pads.work.ReminderReceiver
import java.io.File
import java.security.Permission
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBroadcastPendingResult

/** Each setting is stored and takes effect; "Delete everything" leaves nothing. */
@RunWith(AndroidJUnit4::class)
class SettingsTest : AppTest() {

    /**
     * The zone is captured when the test instance is created, before fireAt changes the default.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    private fun settings() = runBlocking { container.settings.current() }
    private fun until(check: () -> Boolean) = rule.waitUntil(15_000, check)
    /**
     * The row is scrolled into view before the click, since the settings list is taller than the
     * screen.
     */
    private fun tap(s: String) { rule.onNodeWithText(s).performScrollTo().performClick(); rule.waitForIdle() }

    private fun openSettings() {
        waitFor("Hello, Sam")
        clickDesc("Settings")
        waitFor("Settings & privacy")
    }

    @Test
    fun nameIsSavedWithASnackbar() {
        openSettings()
        rule.onNode(hasSetTextAction()).performTextClearance()
        // The trailing space is trimmed when saving, so the stored name is "Sasha".
        rule.onNode(hasSetTextAction()).performTextInput("Sasha ")
        tap("Save name")
        waitFor("Saved.")
        assertEquals("Sasha", settings().name)
        clickDesc("Back")
        waitFor("Hello, Sasha")
    }

    @Test
    fun screenshotsSwitchClearsAndSetsFlagSecure() {
        // Infix `and` binds tighter than `!=`, so this masks FLAG_SECURE out of the window flags
        // and reports whether it is set. Set means screenshots are blocked.
        fun secure() = rule.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0
        openSettings()
        assertTrue(secure())
        // Keeping private changes nothing.
        tap("Allow screenshots")
        // Turning screenshots on asks for confirmation first, and declining leaves both the window
        // flag and the stored value as they were.
        click("Keep private")
        assertTrue(secure())
        assertFalse(settings().allowScreenshots)
        tap("Allow screenshots")
        click("Allow")
        // The window flag changes after the setting is stored, so the test polls instead of
        // asserting at once.
        until { !secure() }
        assertTrue(settings().allowScreenshots)
        // Turning screenshots off again is a single tap with no dialog.
        tap("Allow screenshots")
        until { secure() }
        assertFalse(settings().allowScreenshots)
    }

    @Test
    fun themeChoiceIsApplied() {
        // Light theme asks for dark status-bar icons.
        fun light() = WindowCompat.getInsetsController(rule.activity.window, rule.activity.window.decorView)
            .isAppearanceLightStatusBars
        openSettings()
        assertTrue(light())
        tap("Evening")
        until { !light() }
        assertEquals(ThemeChoice.DARK, settings().theme)
        tap("Morning")
        until { light() }
        tap("Evening")
        until { !light() }
        // The test phone is in light mode.
        tap("Match phone")
        until { light() }
        assertEquals(ThemeChoice.SYSTEM, settings().theme)
    }

    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * This returns null when there is no alarm or more than one. Otherwise it gives the trigger
     * instant as a time of day in the current default zone.
     */
    private fun bookedTime() = alarms.scheduledAlarms.singleOrNull()
        ?.let { Instant.ofEpochMilli(it.triggerAtTime).atZone(ZoneId.systemDefault()).toLocalTime() }

    /**
     * Notification permission is granted first so the reminder can be switched on. The 6-second
     * jump of the Compose clock lets the snackbar time out.
     */
    private fun reminderOn() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        openSettings()
        tap("Gentle check-in reminder")
        waitFor("Reminder on.")
        // The snackbar would cover the rows below it.
        rule.mainClock.advanceTimeBy(6_000)
        text("Reminder on.", substring = true).assertDoesNotExist()
    }

    /**
     * Delivers the booked alarm's intent with the phone's clock at [hour] o'clock (the receiver
     * reads the local time through the default time zone) and waits until the receiver finishes.
     */
    private fun fireAt(hour: Int) {
        // Worked example: for hour 12 with UTC at 9, floorMod(12 - 9 + 12, 24) - 12 = 3, so the
        // zone becomes UTC+3 and the local hour is 12. For hour 2 with UTC at 20, floorMod(-6, 24)
        // - 12 = 6, and 20 + 6 wraps to 2. The offset stays within -12..+11, a valid range for
        // ZoneOffset.
        val utc = ZonedDateTime.now(ZoneOffset.UTC).hour
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(hour - utc + 12, 24) - 12)))
        // single() fails the test unless exactly one alarm is booked.
        val intent = shadowOf(alarms.scheduledAlarms.single().operation).savedIntent
        // The alarm targets the receiver the manifest registers.
        assertEquals(1, app.packageManager.queryBroadcastReceivers(intent, 0).size)
        // A hand-made pending result lets the receiver call goAsync. The shadow's future completes
        // once that result is finished, so the 5-second wait covers the receiver's background
        // work.
        val result = BroadcastReceiver.PendingResult(0, null, null, 0, false, false, null, 0, 0)
        ReminderReceiver().apply { setPendingResult(result) }.onReceive(app, intent)
        Shadow.extract<ShadowBroadcastPendingResult>(result).future.get(5, TimeUnit.SECONDS)
    }

    @Test
    fun reminderIsScheduledFiredAndCancelled() {
        reminderOn()
        assertTrue(settings().reminderEnabled)
        // The reminder starts at 8:30 until another time is chosen.
        assertEquals(LocalTime.of(8, 30), bookedTime())
        tap("18:00")
        // Changing the time rebooks the alarm asynchronously, so the test polls the booked time.
        until { bookedTime() == LocalTime.of(18, 0) }
        assertEquals(18, settings().reminderHour)

        // Noon is outside quiet hours, so exactly one notification is expected.
        fireAt(12)
        val n = notifications.single()
        assertEquals("Fancy a quick check-in?", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(ReminderReceiver.CHANNEL_ID, n.channelId)
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component?.className)
        // Booked again for the next day.
        assertEquals(LocalTime.of(18, 0), bookedTime())

        tap("Gentle check-in reminder")
        // Switching the reminder off cancels the booked alarm as well as clearing the stored flag.
        until { alarms.scheduledAlarms.isEmpty() }
        assertFalse(settings().reminderEnabled)
    }

    @Test
    fun quietHoursKeepTheReminderSilent() {
        reminderOn()
        // 2 o'clock falls within quiet hours while they are on, so the fired reminder posts
        // nothing.
        fireAt(2)
        assertTrue(notifications.isEmpty())
        tap("Quiet hours")
        until { !settings().quietHoursEnabled }
        // The same hour fires again with quiet hours off, and now one notification is posted.
        fireAt(2)
        assertEquals(1, notifications.size)
    }

    @Test
    fun deleteEverythingLeavesNothingBehind() {
        // The setup puts data in each place deletion has to clear: a database row, an encrypted
        // vault file, and a booked reminder alarm.
        runBlocking { container.plan.addTask("Call the bank", addToThree = false) }
        val picked = File(app.cacheDir, "letter.pdf").apply { writeText("private") }
        container.vault.importFrom(Uri.fromFile(picked))
        val vaultDir = File(app.noBackupFilesDir, "vault")
        // The import leaves exactly one file in the vault directory under noBackupFilesDir.
        assertEquals(1, vaultDir.list()!!.size)
        reminderOn()

        tap("Delete my data")
        // restartApp ends the process; here the exit is refused instead.
        var exited = false
        // The current security manager is kept so the finally block can put it back even if the
        // click fails.
        val previous = System.getSecurityManager()
        // checkExit records the attempt and throws, so the JVM running the tests keeps going. The
        // empty permission checks let every other operation through.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) { exited = true; throw SecurityException("exit $status") }
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
        })
        try {
            // The refused exit surfaces as an error of the click or of the wait after it; from a
            // background thread it reaches the test's coroutine error handler, which reports it at
            // an idle, so idle until it has surfaced (or a second has passed).
            runCatching { click("Delete everything"); until { exited } }
            // The loop polls for up to one second and stops early once waitForIdle throws, which
            // is how the refused exit surfaces.
            val end = System.currentTimeMillis() + 1_000
            while (System.currentTimeMillis() < end && runCatching { rule.waitForIdle() }.isSuccess) Thread.sleep(10)
        } finally {
            System.setSecurityManager(previous)
        }
        assertTrue(exited)
        // After the exit, the database file is gone, the vault is empty, the settings equal a
        // default Settings(), no alarm is booked, and MainActivity was started again.
        assertFalse(app.getDatabasePath("pads.db").exists())
        assertTrue(vaultDir.list().isNullOrEmpty())
        assertEquals(Settings(), settings())
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // Used again in the same process, a repository works on a fresh database.
        runBlocking { container.plan.addTask("Start again", addToThree = false) }
        assertEquals(listOf("Start again"), runBlocking { container.plan.tasks.first() }.map { it.title })
    }
}
