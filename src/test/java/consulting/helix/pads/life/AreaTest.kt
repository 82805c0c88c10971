package consulting.helix.pads.life

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsMatcher.Companion.expectValue
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import consulting.helix.pads.AppTest
import consulting.helix.pads.domain.GoalHorizon
import consulting.helix.pads.domain.GoalStatus
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.MoneyMonths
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

    /** Waits for the toast [msg], then dismisses it so it covers nothing. */
    private fun toast(msg: String) {
        waitFor(msg)
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.Dismiss) and hasAnyDescendant(hasText(msg)))
            .performSemanticsAction(SemanticsActions.Dismiss)
        rule.waitForIdle()
    }

    private fun save() { rule.onNodeWithText("Save").performScrollTo().performClick(); toast("Saved privately") }

    @Test
    fun lifeShowsAreaCountsAndOpensAnArea() {
        runBlocking { container.life.saveGoal(null, LifeArea.HOME, "Sunday calls", "", GoalStatus.NOT_STARTED, GoalHorizon.NONE) }
        click("Life")
        waitFor("1 goal · 0 habits")
        rule.onNode(hasText("Home") and hasText("1 goal · 0 habits")).assertExists()
        rule.onNode(hasText("Wellbeing") and hasText("0 goals · 0 habits")).assertExists()
        openArea("Home", fromHome = false)
        waitFor("Tend the people closest to you.")
        waitFor("Sunday calls")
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
        toast("Deleted")
        assertEquals(0, runBlocking { container.life.goals.first().size })
    }

    @Test
    fun habitAddEditMarkDelete() {
        openArea("Wellbeing")
        tap("Add a habit")
        text("New habit").assertExists()
        type("Habit", "Evening walk")
        click("Chosen days")
        click("Mon"); click("Wed")
        type("Cue (optional)", "After dinner")
        save()
        waitFor("Mon, Wed")
        val h = runBlocking { container.life.habits.first().single() }
        assertEquals(listOf("WELLBEING", "WEEKDAYS", "After dinner"), listOf(h.category, h.scheduleType, h.cue))

        // Today's button cycles not logged → done → skipped → not logged, and the store follows.
        val today = LocalDays.key(LocalDays.today())
        val button = hasContentDescription("Evening walk")
        fun state() = runBlocking { container.life.entriesSince(today).first().singleOrNull()?.state }
        listOf("Done" to "DONE", "Skipped" to "SKIPPED", "Not logged" to null).forEach { (label, stored) ->
            rule.onNodeWithContentDescription("Evening walk").performClick()
            rule.waitUntil(15_000) { rule.onAllNodes(button and expectValue(SemanticsProperties.StateDescription, label)).fetchSemanticsNodes().size == 1 }
            assertEquals(stored, state())
        }

        tap("Evening walk")
        type("Habit", "Long walk")
        click("Times a week")
        click("3")
        save()
        waitFor("3 times a week")
        rule.onNodeWithContentDescription("Long walk").performClick()
        rule.waitUntil(15_000) { state() == "DONE" }

        tap("Long walk")
        rule.onNodeWithText("Delete habit").performScrollTo().performClick()
        click("Delete")
        toast("Deleted")
        assertEquals(0, runBlocking { container.life.habits.first().size })
        assertEquals(null, state()) // its ticks went with it
    }

    @Test
    fun reflectionAnswerAndDelete() {
        openArea("Character")
        tap("What helps me feel most like myself?")
        type("Your answer", "Walking alone early")
        save()
        waitFor("Walking alone early")
        val r = runBlocking { container.life.reflections(LifeArea.CHARACTER).first().single() }
        assertEquals("What helps me feel most like myself?", r.prompt)
        tap("Delete")
        toast("Deleted")
        assertEquals(0, runBlocking { container.life.reflections(LifeArea.CHARACTER).first().size })
        text("Walking alone early").assertDoesNotExist()
    }

    @Test
    fun notesWriteSeeDelete() {
        openArea("Community")
        tap("Write a note")
        type("Note", "Stepped back from the committee")
        save()
        waitFor("All notes (1)")
        tap("Write a note")
        type("Note", "Helping at the food bank")
        save()
        waitFor("All notes (2)")
        text("Helping at the food bank").assertExists() // the newest shows on the card
        tap("All notes (2)")
        text("Stepped back from the committee").assertExists()
        rule.onAllNodesWithText("Delete")[1].performScrollTo().performClick()
        toast("Deleted")
        assertEquals("Helping at the food bank", runBlocking { container.life.notes(LifeArea.COMMUNITY).first().single().text })
    }

    @Test
    fun steadyingPlanEditAndClear() {
        openArea("Home")
        tap("Make a plan")
        type("What I notice first", "Snapping at the kids")
        type("A first step", "Ten minutes outside")
        type("Who I can talk to", "Alex")
        save()
        waitFor("Talk to: Alex")
        tap("Edit plan")
        type("A first step", "Make tea and sit down")
        save()
        waitFor("First step: Make tea and sit down")
        assertEquals("Snapping at the kids", runBlocking { container.life.steadyingPlan(LifeArea.HOME).first()?.notice })
        // All three blank removes the plan.
        tap("Edit plan")
        type("What I notice first", ""); type("A first step", ""); type("Who I can talk to", "")
        save()
        waitFor("Make a plan")
        assertEquals(null, runBlocking { container.life.steadyingPlan(LifeArea.HOME).first() })
    }

    @Test
    fun moneyPictureWriteEditHistoryDelete() {
        runBlocking { container.tools.saveMoney("2020-01", "1500", "", "", "", "") }
        openArea("Livelihood")
        tap("Write this month")
        type("Coming in", "1800")
        type("Going out", "1600")
        save()
        waitFor("Coming in: 1800")
        tap("Edit this month")
        type("Owed", "200 on the card")
        save()
        waitFor("Owed: 200 on the card")
        val month = MoneyMonths.key(LocalDays.today())
        val now = runBlocking { container.tools.money.first().first { it.monthKey == month } }
        assertEquals(listOf("1800", "1600", "200 on the card"), listOf(now.comingIn, now.goingOut, now.owed))

        tap("Earlier months (1)")
        click("January 2020")
        rule.onNodeWithText("Delete this month").performScrollTo().performClick()
        click("Delete")
        // The stored months, not the toast, which can come and go between two looks.
        rule.waitUntil(15_000) { runBlocking { container.tools.money.first().map { it.monthKey } } == listOf(month) }
    }
}
