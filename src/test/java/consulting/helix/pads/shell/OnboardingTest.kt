/*
 * Covers first-run onboarding, which starts with no stored name and the app locked. Walking the
 * three intro pages, or skipping them, ends on the name page. Start stores the name, if any, marks
 * onboarding done, and opens the main navigation already unlocked. Stored values are read back
 * through container.settings.
 */
package consulting.helix.pads.shell

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import consulting.helix.pads.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith

/** A fresh install walks the intro, stores the optional name and opens the app. */
@RunWith(AndroidJUnit4::class)
class OnboardingTest : AppTest(name = null, unlocked = false) {

    @Test
    fun introThenNameOpensMainNavigation() {
        waitFor("A calm place to steady your days")
        click("Next")
        text("Private by default").assertExists()
        click("Next")
        text("Never another obligation").assertExists()
        click("Next")
        // The leading and trailing spaces are stripped before saving, as the "Alex" read back
        // below shows.
        rule.onNode(hasSetTextAction()).performTextInput("  Alex ")
        click("Start")
        // Onboarding unlocks too: no lock screen on the first run.
        waitFor("Hello, Alex")
        text("My Plan").assertExists()
        // The stored settings are read after the UI shows the greeting, so the check is of what
        // was persisted and not of the screen state.
        val s = runBlocking { container.settings.current() }
        assertEquals("Alex", s.name)
        assertFalse(container.locked.value)
    }

    @Test
    fun skipGoesStraightToTheOptionalName() {
        waitFor("A calm place to steady your days")
        // Skip jumps past all three intro pages straight to the name question.
        click("Skip")
        text("What should we call you?").assertExists()
        click("Start")
        // No name: the plain greeting.
        waitFor("Hello")
        text("Toolbox").assertExists()
        val s = runBlocking { container.settings.current() }
        assertEquals(true, s.onboardingDone)
        // Starting with the field left empty stores an empty name, not null, and still sets
        // onboardingDone.
        assertEquals("", s.name)
    }
}
