package consulting.helix.pads.home

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import consulting.helix.pads.AppTest
import consulting.helix.pads.data.db.TaskEntity
import consulting.helix.pads.domain.HabitSchedule
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.Mood
import consulting.helix.pads.domain.ScheduleType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Home on the real screen with the real container. A tall screen keeps every card composed. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w520dp-h2400dp")
class HomeTest : AppTest() {

    private val todayKey get() = LocalDays.key(LocalDays.today())
    private fun checkIn() = runBlocking { container.checkIns.today(todayKey).first() }
    private fun three(): List<TaskEntity> = runBlocking { container.plan.three(todayKey).first() }
    private fun tasks(): List<TaskEntity> = runBlocking { container.plan.tasks.first() }
    // Idles the app between reads, so its coroutines get to finish their writes.
    private fun until(check: () -> Boolean) = rule.waitUntil(15_000) { rule.waitForIdle(); check() }
    private fun waitForDesc(d: String) = until { rule.onAllNodes(hasContentDescription(d)).fetchSemanticsNodes().isNotEmpty() }
    private fun seed(block: suspend () -> Unit) { runBlocking { block() }; rule.waitForIdle() }

    @Test
    fun greetingWithNameAndDateAndWayIntoSettings() {
        waitFor("Hello, Sam")
        text(LocalDays.longLabel(LocalDays.today())).assertExists()
        clickDesc("Settings")
        waitFor("Settings & privacy")
    }

    @Test
    fun moodCheckInIsSavedAndShown() {
        waitFor("How are you today?")
        // Extras wait for a mood.
        rule.onAllNodesWithText("Energy").assertCountEquals(0)
        click("OK")
        until { checkIn()?.mood == Mood.OK.name }
        waitFor("Energy")
        rule.onNodeWithText("OK").assertIsSelected()
        click("Bad")
        until { checkIn()?.mood == Mood.BAD.name }
        until { rule.onAllNodes(hasText("Bad") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("OK").assertIsNotSelected()
    }

    @Test
    fun extrasAreSavedOnTodaysCheckIn() {
        seed { container.checkIns.saveMood(Mood.FLAT) }
        waitFor("Energy")
        click("Low"); click("Good")
        click("Work"); click("Health"); click("Work")
        rule.onNodeWithText("Note").performTextInput("n".repeat(300))
        click("Save")
        until { checkIn()?.energy == "GOOD" }
        val saved = checkIn()!!
        assertEquals(Mood.FLAT.name, saved.mood)
        assertEquals("Health", saved.tags)
        assertEquals("n".repeat(280), saved.note)
    }

    @Test
    fun pickIntoThreeStopsAtThreeWithItsMessage() {
        seed { listOf("Alpha", "Bravo", "Charlie", "Delta").forEach { container.plan.addTask(it, addToThree = false) } }
        click("Pick from my list")
        listOf("Alpha", "Bravo", "Charlie").forEach { t -> click(t); until { three().any { it.title == t } } }
        click("Delta")
        waitFor("Three is plenty. Remove one first.")
        click("Done")
        assertEquals(listOf("Alpha", "Bravo", "Charlie"), three().map { it.title })
        waitForDesc("Mark Charlie done")
    }

    @Test
    fun tickAndRemoveOneOfThree() {
        seed { container.plan.addTask("Alpha", addToThree = true); container.plan.addTask("Bravo", addToThree = true) }
        waitFor("Bravo")
        clickDesc("Mark Alpha done")
        until { three().first { it.title == "Alpha" }.state == "DONE" }
        waitForDesc("Mark Alpha not done")
        clickDesc("Mark Alpha not done")
        until { three().first { it.title == "Alpha" }.state != "DONE" }
        clickDesc("Remove Bravo")
        until { three().map { it.title } == listOf("Alpha") }
        // Taken out of the three, not deleted.
        assertNull(tasks().first { it.title == "Bravo" }.threeDay)
        until { rule.onAllNodesWithText("Bravo").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun anchorBecomesOneOfThreeUntilFull() {
        seed {
            container.tools.addAnchor("Walk"); container.tools.addAnchor("Call Mum")
            container.plan.addTask("Alpha", addToThree = true); container.plan.addTask("Bravo", addToThree = true)
        }
        waitFor("From your anchors")
        click("Walk")
        until { three().map { it.title } == listOf("Alpha", "Bravo", "Walk") }
        waitForDesc("Mark Walk done")
        click("Call Mum")
        waitFor("Three is plenty. Remove one first.")
        assertEquals(listOf("Alpha", "Bravo", "Walk"), tasks().map { it.title }.sorted())
    }

    @Test
    fun setDownAWeightFromHomeAndOpenIt() {
        waitFor("Nothing set down")
        click("Set down")
        rule.onNodeWithText("What's weighing on you?").performTextInput("Rent is due")
        click("Save")
        waitFor("1 thing set down")
        assertEquals(listOf("Rent is due"), runBlocking { container.plan.weights.first() }.map { it.title })
        click("Rent is due")
        waitFor("Set something down")
    }

    @Test
    fun oneSmallThingCyclesThroughItsStates() {
        val tomorrow = LocalDays.today().plusDays(1).dayOfWeek
        seed {
            // Not due today, so it is not the one small thing.
            container.life.saveHabit(null, LifeArea.HOME, "Read", ScheduleType.WEEKDAYS, HabitSchedule.bitFor(tomorrow), 1, "")
            container.life.saveHabit(null, LifeArea.WELLBEING, "Stretch", ScheduleType.DAILY, 0, 1, "")
        }
        waitFor("One small thing · ${LifeArea.WELLBEING.title}")
        rule.onAllNodesWithText("Read").assertCountEquals(0)
        val id = runBlocking { container.life.habits.first() }.first { it.name == "Stretch" }.id
        fun state() = runBlocking { container.life.entriesSince(todayKey).first() }.firstOrNull { it.habitId == id }?.state
        fun shows(s: String) = until {
            rule.onAllNodes(hasContentDescription("Stretch") and
                SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, s)).fetchSemanticsNodes().isNotEmpty()
        }
        shows("Not logged")
        clickDesc("Stretch"); shows("Done"); assertEquals("DONE", state())
        clickDesc("Stretch"); shows("Skipped"); assertEquals("SKIPPED", state())
        clickDesc("Stretch"); shows("Not logged"); assertNull(state())
    }

    @Test
    fun monthCardCountsCheckInsAndOpensTrends() {
        seed { container.checkIns.saveMood(Mood.GREAT) }
        waitFor("Checked in 1 of 30 days")
        click("This month")
        waitFor("Trends")
        rule.onNodeWithText("Quarter").assertExists()
    }
}
