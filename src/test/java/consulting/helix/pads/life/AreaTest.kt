package consulting.helix.pads.life

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import consulting.helix.pads.AppTest
import consulting.helix.pads.domain.GoalHorizon
import consulting.helix.pads.domain.GoalStatus
import consulting.helix.pads.domain.LifeArea
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AreaTest : AppTest() {
    private fun openArea(title: String, fromHome: Boolean = true) {
        if (fromHome) click("Life")
        val card = hasText(title) and hasText(" goal", substring = true)
        rule.onNode(hasScrollAction()).performScrollToNode(card)
        rule.onNode(card).performClick(); rule.waitForIdle()
    }

    /** Scrolls the area screen's list to [s] and taps it. */
    private fun tap(s: String) {
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(s))
        click(s)
    }

    private fun type(label: String, s: String) {
        rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(s)
    }

    private fun save() { rule.onNodeWithText("Save").performScrollTo().performClick(); rule.waitForIdle() }

    @Test
    fun lifeShowsAreaCountsAndOpensAnArea() {
        runBlocking { container.life.saveGoal(null, LifeArea.HOME, "Sunday calls", "", GoalStatus.NOT_STARTED, GoalHorizon.NONE) }
        click("Life")
        waitFor("1 goal · 0 habits")
        rule.onNode(hasText("Home") and hasText("1 goal · 0 habits")).assertExists()
        rule.onNode(hasText("Wellbeing") and hasText("0 goals · 0 habits")).assertExists()
        openArea("Home", fromHome = false)
        waitFor("Tend the people closest to you.")
        text("Sunday calls").assertExists()
    }

    @Test
    fun goalAddEditDelete() {
        openArea("Home")
        tap("Add a goal")
        text("New goal").assertExists()
        type("Goal", "Call Mum on Sundays")
        type("Why it matters (optional)", "She is lonely")
        click("In progress")
        click("This year")
        save()
        waitFor("In progress · This year")
        val g = runBlocking { container.life.goals.first().single() }
        assertEquals(listOf("HOME", "Call Mum on Sundays", "She is lonely", "IN_PROGRESS", "YEAR"), listOf(g.category, g.title, g.why, g.status, g.horizon))

        tap("Call Mum on Sundays")
        type("Goal", "Call Mum twice a week")
        click("Done")
        click("This year") // tapping the chosen horizon again clears it
        save()
        waitFor("Call Mum twice a week")
        val e = runBlocking { container.life.goals.first().single() }
        assertEquals(listOf("Call Mum twice a week", "DONE", "NONE"), listOf(e.title, e.status, e.horizon))

        tap("Call Mum twice a week")
        rule.onNodeWithText("Delete goal").performScrollTo().performClick()
        text("Delete this goal?").assertExists()
        click("Delete")
        waitFor("Deleted")
        assertEquals(0, runBlocking { container.life.goals.first().size })
    }
}
