/*
 * Checks the app lock from a cold start that is still locked. A phone with no lock and no
 * biometrics gets a "Continue for now" prompt that unlocks the app. A phone with a secure lock
 * gets a touch-to-unlock prompt instead. Time spent away locks the app again, whether the activity
 * was only stopped or was destroyed and relaunched. The tests drive the activity lifecycle through
 * ActivityScenario, move time with Robolectric's system clock, and read the lock state from
 * container.locked.
 */
package consulting.helix.pads.shell

import android.app.KeyguardManager
import android.hardware.biometrics.BiometricManager
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import consulting.helix.pads.AppTest
import consulting.helix.pads.MainActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowSystemClock

/** A cold start is locked; the lock opens, and closes again after the chosen time away. */
@RunWith(AndroidJUnit4::class)
class LockTest : AppTest(name = "Sam", unlocked = false) {

    // Robolectric's biometrics answer "ready" by default; these tests start on a phone with no lock.
    @get:Rule(order = -1)
    val noBiometrics = object : ExternalResource() {
        // Order -1 puts this rule outside the app rule, so biometrics already report unavailable
        // when the first screen is composed.
        override fun before() {
            Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        }
    }

    @Test
    fun phoneWithoutLockContinuesForNow() {
        // The keyguard shadow is left unsecured, so the first prompt is the fallback, and the app
        // must still be locked while it shows.
        waitFor("Continue for now")
        assertTrue(container.locked.value)
        click("Continue for now")
        waitFor("Hello, Sam")
        assertFalse(container.locked.value)
    }

    /**
     * Pressing Unlock with no biometric answer from Robolectric must not open the app, so locked
     * stays true.
     */
    @Test
    fun phoneWithPinButNoBiometricsStillGetsThePrompt() {
        click("Continue for now")
        // The lock screen is composed again on the next lock, and only then reads the phone's lock.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        // Locking again makes the lock screen recompose, and it is then that it sees the secure
        // keyguard set just above.
        container.lock()
        waitFor("Touch to unlock")
        text("Continue for now").assertDoesNotExist()
        clickDesc("Unlock")
        assertTrue(container.locked.value)
    }

    /**
     * The activity is destroyed rather than stopped, and the relaunch is a new scenario. Three
     * minutes away is enough to lock with the timeout this test leaves alone.
     */
    @Test
    fun locksWhenOpenedAgainAfterBackAndTheTimeAway() {
        click("Continue for now")
        rule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3))
        ActivityScenario.launch(MainActivity::class.java).use { assertTrue(container.locked.value) }
    }

    @Test
    fun locksAgainAfterTheChosenTimeAway() {
        click("Continue for now")
        clickDesc("Settings")
        click("5 min")
        // The chosen timeout is stored asynchronously, so the test waits for it before moving the
        // clock. Otherwise the times away would be measured against the old value.
        rule.waitUntil(15_000) { runBlocking { container.settings.current() }.lockTimeoutMinutes == 5 }
        val scenario = rule.activityRule.scenario

        // This goes through the background and back to the foreground with the clock moved in
        // between, which is the path that decides whether to lock on return.
        fun away(minutes: Long) {
            scenario.moveToState(Lifecycle.State.CREATED)
            ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes))
            scenario.moveToState(Lifecycle.State.RESUMED)
            rule.waitForIdle()
        }
        // Four minutes is under the 5-minute timeout, so the app stays unlocked and the Settings
        // screen stays in place.
        away(4)
        assertFalse(container.locked.value)
        text("Settings & privacy").assertExists()
        // Five minutes equals the timeout and already locks, so the limit counts as reached at
        // exactly the chosen time.
        away(5)
        assertTrue(container.locked.value)
        waitFor("Continue for now")
    }
}
