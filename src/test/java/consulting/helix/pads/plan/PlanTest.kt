package consulting.helix.pads.plan

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import consulting.helix.pads.AppTest
import consulting.helix.pads.data.db.TaskEntity
import consulting.helix.pads.data.db.WeightEntity
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.TaskState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PlanTest : AppTest() {
    private val plan get() = container.plan
    private val today = LocalDays.today()

    private fun tasks(): List<TaskEntity> = runBlocking { plan.tasks.first() }
    private fun task(title: String) = tasks().single { it.title == title }
    private fun weight(): WeightEntity = runBlocking { plan.weights.first() }.single()
    private fun until(cond: () -> Boolean) = rule.waitUntil(15_000) { rule.waitForIdle(); cond() }
    /**
     * Waits until the task list behind the sheet shows [subtitle] (or no longer shows it): the sheet
     * writes a copy of the task it shows, so its next tap must wait for the fresh row.
     */
    private fun listShows(subtitle: String, shown: Boolean = true) =
        until { rule.onAllNodesWithText(subtitle, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() == shown }

    private fun seedTask(title: String, three: Boolean = false, due: Int? = null): Long = runBlocking {
        plan.addTask(title, three, due?.let { LocalDays.key(today.plusDays(it.toLong())) })
    }.also { rule.waitForIdle() }

    private fun openPlan(tab: String? = null) {
        clickable("My Plan").performClick()
        rule.waitForIdle()
        tab?.let { click(it) }
    }

    private fun add(title: String, vararg choices: String) {
        // The floating button's label is only found in the unmerged tree.
        text(if (choices.isEmpty() || "Add to Today's Three" in choices) "Add" else "Set something down").performClick()
        rule.waitForIdle()
        rule.onNode(hasSetTextAction()).performTextInput(title)
        choices.forEach { click(it) }
        click("Save")
    }

    // Add a task from the Add sheet.
    @Test
    fun addTask() {
        openPlan()
        add("Buy milk")
        waitFor("Added to My Plan")
        waitFor("Buy milk")
        assertNull(task("Buy milk").threeDay)
    }

    // Add straight into Today's Three; the fourth is refused and lands outside the Three.
    @Test
    fun addIntoThreeRefusesTheFourth() {
        seedTask("One", three = true)
        seedTask("Two", three = true)
        openPlan()
        add("Three", "Add to Today's Three")
        waitFor("Added to Today's Three")
        // The snackbar covers the add button until it goes.
        until { rule.onAllNodes(hasText("Added to Today's Three")).fetchSemanticsNodes().isEmpty() }
        add("Four", "Add to Today's Three")
        waitFor("Three is plenty. Remove one first.")
        assertEquals(LocalDays.key(today), task("Three").threeDay)
        assertNull(task("Four").threeDay)
    }

    // In the task sheet set where it is, set and clear the due date, put in / take out of
    // Today's Three (refused while full, allowed once one is done), and rename on close.
    @Test
    fun editTaskInSheet() {
        val id = seedTask("Call bank")
        repeat(3) { seedTask("Pick $it", three = true) }
        openPlan()
        click("Call bank")
        rule.onAllNodesWithText("Today").onFirst().performClick()
        until { task("Call bank").state == TaskState.DOING.name }
        listShows("Doing")
        click("Waiting")
        until { task("Call bank").state == TaskState.WAITING.name }
        listShows("Doing", false)
        click("Tomorrow")
        until { task("Call bank").dueDay == LocalDays.key(today.plusDays(1)) }
        listShows("Waiting · Tomorrow")
        click("No date")
        until { task("Call bank").dueDay == null }
        listShows("Waiting · Tomorrow", false)

        click("In Today's Three")
        waitFor("Three is plenty. Remove one first.")
        assertNull(task("Call bank").threeDay)
        runBlocking { plan.setState(task("Pick 0"), TaskState.DONE) }
        click("In Today's Three")
        until { task("Call bank").threeDay == LocalDays.key(today) }
        listShows("Waiting · Today's Three")
        click("In Today's Three")
        until { task("Call bank").threeDay == null }
        listShows("Waiting · Today's Three", false)

        rule.onNode(hasSetTextAction()).performTextReplacement("Call the bank")
        Espresso.pressBack()
        until { tasks().single { it.id == id }.title == "Call the bank" }
        waitFor("Call the bank")
    }

    // Mark done from the list, archive, restore from the Archived section, delete.
    @Test
    fun doneArchiveRestoreDelete() {
        seedTask("Water plants")
        openPlan()
        clickDesc("Mark Water plants done")
        until { task("Water plants").state == TaskState.DONE.name }
        click("Water plants")
        click("Archive")
        waitFor("Archived. You can restore it any time.")
        assertEquals(TaskState.ARCHIVED.name, task("Water plants").state)
        click("Archived (1)")
        click("Water plants")
        click("Restore")
        until { task("Water plants").state == TaskState.NEXT.name }
        click("Delete")
        text("Delete this task?").assertExists()
        rule.onAllNodesWithText("Delete").onLast().performClick()
        until { tasks().isEmpty() }
    }

    // The board groups tasks by state; Upcoming groups dated tasks by day, undated left out.
    @Test
    fun boardAndUpcoming() {
        seedTask("Undated")
        seedTask("Soon", due = 1)
        seedTask("Midweek", due = 3)
        runBlocking { plan.setState(task("Midweek"), TaskState.WAITING) }
        seedTask("Far off", due = 20)
        openPlan()
        waitFor("Undated")
        clickDesc("Toggle board")
        text("Inbox").assertExists()
        rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("Midweek"))
        text("Waiting").assertExists()

        click("Upcoming")
        listOf("Tomorrow", "Soon", "This week", "Midweek", "Later", "Far off").forEach { text(it).assertExists() }
        text("Undated").assertDoesNotExist()
    }

    // Set something down with an impact.
    @Test
    fun addWeight() {
        openPlan("On my mind")
        add("Rent is due", "Heavy")
        // The stored weight, then its row once the sheet and its text field are gone.
        until { runBlocking { plan.weights.first() }.singleOrNull()?.impact == 3 }
        until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        waitFor("Rent is due")
    }

    // Change impact, write the next step ("Not now" keeps it), turn it into a linked task.
    @Test
    fun weightImpactNextStepAndTask() {
        runBlocking { plan.addWeight("Rent", 2) }
        openPlan("On my mind")
        click("Rent")
        click("Light")
        until { weight().impact == 1 }
        rule.onNode(hasSetTextAction()).performTextInput("Call landlord")
        click("Not now")
        until { weight().nextStep == "Call landlord" }
        // The sheet opens on the list's copy, which updates after the write: a new title shows
        // only once the list holds the saved step.
        runBlocking { plan.updateWeight(weight().copy(title = "Rent due")) }

        click("Rent due")
        click("I can act on this")
        waitFor("Added to your tasks")
        assertEquals(task("Call landlord").id, weight().linkedTaskId)
        click("Tasks")
        waitFor("Call landlord")
    }

    // "I need to talk" marks the weight and opens the support sheet.
    @Test
    fun weightNeedToTalk() {
        runBlocking { plan.addWeight("Rent", 2) }
        openPlan("On my mind")
        click("Rent")
        click("I need to talk")
        waitFor("Who would you like to reach?")
        assertEquals("NEED_TO_TALK", weight().status)
    }

    // Outside my control, resolved, delete.
    @Test
    fun weightStatusesAndDelete() {
        runBlocking { plan.addWeight("Rent", 2) }
        openPlan("On my mind")
        click("Rent")
        click("It's outside my control")
        waitFor("You can let it rest.")
        assertEquals("OUTSIDE_CONTROL", weight().status)
        click("Rent")
        click("It's resolved")
        waitFor("Looking forward")
        assertEquals("RESOLVED", weight().status)
        click("Rent")
        click("Delete")
        text("Delete this?").assertExists()
        rule.onAllNodesWithText("Delete").onLast().performClick()
        until { runBlocking { plan.weights.first() }.isEmpty() }
    }

    // Picking a title into the Three reuses the open task of that (trimmed)
    // title, and picking it again takes no second slot.
    @Test
    fun pickReusesOpenTask() = runBlocking {
        plan.addTask("Walk", false)
        assertTrue(plan.pickForThree(" Walk "))
        assertTrue(plan.pickForThree("Walk"))
        assertEquals(listOf(LocalDays.key(today)), tasks().map { it.threeDay })
    }

    // Ticking done stamps the completion time; undoing goes to Next and clears it. A weight with a
    // blank next step becomes a task named after the weight, outside the Three.
    @Test
    fun doneAndTurnIntoTaskRules() = runBlocking {
        plan.addTask("Post card", false)
        plan.toggleDone(task("Post card"))
        assertTrue(task("Post card").completedAt != null)
        plan.toggleDone(task("Post card"))
        assertEquals(TaskState.NEXT.name, task("Post card").state)
        assertNull(task("Post card").completedAt)

        plan.addWeight("Leaky tap", 2)
        val id = plan.turnIntoTask(weight())
        assertEquals("Leaky tap", tasks().single { it.id == id }.title)
        assertNull(tasks().single { it.id == id }.threeDay)
        assertEquals("NEEDS_ACTION" to id, weight().status to weight().linkedTaskId)
    }
}
