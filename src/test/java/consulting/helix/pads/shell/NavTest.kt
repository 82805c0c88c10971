package consulting.helix.pads.shell

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import consulting.helix.pads.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith

/** The bottom bar with a back stack per tab, Back, and the Talk button (the Add sheet and its snackbar: PlanTest, HomeTest). */
@RunWith(AndroidJUnit4::class)
class NavTest : AppTest() {

    private fun tab(label: String) = rule.onNode(isSelectable() and hasText(label))

    @Test
    fun eachTabKeepsItsOwnBackStack() {
        waitFor("Hello, Sam")
        clickDesc("Settings")
        waitFor("Settings & privacy")
        tab("My Plan").performClick()
        rule.waitForIdle()
        tab("My Plan").assertIsSelected()
        text("Settings & privacy").assertDoesNotExist()
        // Home comes back where it was left.
        tab("Home").performClick()
        waitFor("Settings & privacy")
        clickDesc("Back")
        waitFor("Hello, Sam")
        // System Back from another tab lands on Home.
        tab("Toolbox").performClick()
        rule.waitForIdle()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("Hello, Sam")
        tab("Home").assertIsSelected()
    }

    // A screen of another tab opened from Home leaves Home's own stack alone.
    @Test
    fun weightOpenedFromHomeLeavesHomeTab() {
        runBlocking { container.plan.addWeight("Rent due Friday", 2) }
        click("Rent due Friday")
        waitFor("Set something down")
        tab("My Plan").assertIsSelected()
        tab("Home").performClick()
        waitFor("Hello, Sam")
    }

    @Test
    fun talkButtonOpensTheSupportSheet() {
        waitFor("Hello, Sam")
        clickDesc("Talk to someone")
        // No trusted contact yet: the sheet offers to add one.
        waitFor("Who would you like to reach?")
        click("Add a trusted contact")
        text("Who would you like to reach?").assertDoesNotExist()
        // The new contact's screen, under My People.
        text("Add a trusted contact").assertExists()
        tab("My People").assertIsSelected()
    }
}
