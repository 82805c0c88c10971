/*
 * Drives the Life tab's tools (What matters, Anchors, Words to keep and Season reviews) through
 * their real Compose screens, then reads container.tools flows with runBlocking to check what each
 * save stored. A test opens a tool with openTool, fills fields by label with type, and saves with
 * save. Because the write lands asynchronously, it then polls with waitUntil or waitFor before
 * asserting. Tests whose screens navigate back after a write call anyThreadIsMain first.
 * mainThreadAgain resets that executor delegate after every test.
 */
package consulting.helix.pads.life

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import consulting.helix.pads.AppTest
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.SeasonReview
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LifeToolsTest : AppTest() {
    // Under the test's unconfined effect dispatcher a screen's coroutine resumes on Room's thread after a
    // write, so its navigation back runs there; on a phone it is the main thread. Count any as main
    // (only where a screen navigates after a write: Room's own transactions refuse the main thread).
    private fun anyThreadIsMain() = ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
        // Runs each task inline on the calling thread, so no background pool is involved.
        override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
        override fun postToMainThread(runnable: Runnable) = runnable.run()
        override fun isMainThread() = true
    })
    /**
     * Null puts ArchTaskExecutor back on its default executor after every test, including tests
     * that never installed the delegate, so one test's delegate never carries into the next.
     */
    @After fun mainThreadAgain() = ArchTaskExecutor.getInstance().setDelegate(null)

    /** Opens a tool from the Life tab's list. */
    private fun openTool(row: String) {
        click("Life")
        // The list scrolls, so a row far down may not be composed yet; scrolling the one
        // scrollable node to it first lets click find it.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(row))
        click(row)
    }

    /**
     * Requiring the Selected property restricts the match to selectable chips rather than plain
     * text with the same label; onLast picks the final match when several remain.
     */
    private fun chip(label: String) = rule.onAllNodes(hasText(label) and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).onLast()
    /**
     * Polls for up to 15 seconds until no dialog node is left, which is how these tests know an
     * edit sheet has gone before touching the screen behind it.
     */
    private fun sheetClosed() = rule.waitUntil(15_000) { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
    /**
     * hasText also matches a text field's label, so a field is found by its label whether empty or
     * filled.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    /**
     * Replacement swaps the whole content, so a prefilled field ends up holding only s, and an
     * empty s clears it; the scroll first brings an off-screen field into reach.
     */
    private fun type(label: String, s: String) { field(label).performScrollTo().performTextReplacement(s) }
    /** Waits for the toast [msg], then dismisses it so it covers nothing. */
    private fun toast(msg: String) {
        waitFor(msg)
        // The toast is taken to be the node that offers a Dismiss action and holds the message
        // among its descendants.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.Dismiss) and hasAnyDescendant(hasText(msg)))
            .performSemanticsAction(SemanticsActions.Dismiss)
        // Lets the dismissal settle, so the next click does not land while the toast still covers
        // part of the screen.
        rule.waitForIdle()
    }

    /**
     * Null skips the toast step, for saves that show a different message or none at all.
     */
    private fun save(toast: String? = "Saved privately") {
        // waitForIdle lets the click's write and any toast start before the caller checks the
        // result.
        rule.onNodeWithText("Save").performScrollTo().performClick(); rule.waitForIdle()
        if (toast != null) toast(toast)
    }

    @Test
    fun whatMattersSavedAndShownAgain() {
        anyThreadIsMain()
        openTool("What matters")
        type("In your own words", "Steady and kind with the people near me")
        type("Value 1", "Kindness")
        // The padding, plus a skipped Value 2, must come back as the trimmed "Kindness\nHonesty"
        // checked below.
        type("Value 3", " Honesty ")
        rule.onNodeWithText("Parent").performScrollTo().performClick()
        type("Add your own", "Coach")
        rule.onNodeWithText("Add").performClick(); rule.waitForIdle()
        save(null)
        // Polls the flow until a record exists, because the save finishes after the click returns.
        rule.waitUntil(15_000) { runBlocking { container.tools.whatMatters.first() } != null }
        val wm = runBlocking { container.tools.whatMatters.first()!! }
        assertEquals("Kindness\nHonesty", wm.valueWords)
        // Roles are compared as a set, so their stored order is not part of the check.
        assertEquals(setOf("Parent", "Coach"), wm.roles.split("\n").toSet())

        // Back on Life; opening it again shows what was saved, gaps closed up.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("What matters"))
        click("What matters")
        waitFor("Steady and kind")
        field("Value 1").assert(hasText("Kindness"))
        // Honesty was typed into Value 3, so finding it here shows the blank slot was dropped.
        field("Value 2").assert(hasText("Honesty"))
        rule.onNodeWithText("Coach").performScrollTo().assertIsSelected()
        rule.onNodeWithText("Parent").assertIsSelected()
    }

    @Test
    fun anchorsAddEditRemoveAndFifthRefused() {
        openTool("Anchors")
        click("Add anchor")
        type("Anchor", "Morning tea")
        // The first anchor comes from "Add anchor"; later ones come from "Add another anchor".
        save(null); sheetClosed(); waitFor("Morning tea")
        listOf("Short walk", "Call a friend").forEach {
            rule.onNode(hasScrollAction()).performScrollToNode(hasText("Add another anchor"))
            click("Add another anchor"); type("Anchor", it); save(null); sheetClosed()
        }
        // The sheet is open at three when a fourth lands elsewhere: this save is refused.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Add another anchor"))
        click("Add another anchor")
        // Writes the fourth anchor straight through the store while the sheet is still open, and
        // checks that the store accepted it.
        runBlocking { assertTrue(container.tools.addAnchor("Stretch")) }
        type("Anchor", "Fifth one")
        // The sheet's own save now meets four stored anchors and shows the refusal toast instead
        // of adding a fifth.
        save("Four is plenty. Change one first.")
        sheetClosed()
        // Still four anchors: "Fifth one" was not stored.
        assertEquals(4, runBlocking { container.tools.anchors.first().size })
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Up to four anchors is the sweet spot."))
        // At four anchors, the hint replaces the add row.
        text("Add another anchor").assertDoesNotExist()

        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Short walk"))
        click("Short walk")
        type("Anchor", "Long walk")
        save(null); sheetClosed()
        click("Long walk")
        click("Remove anchor")
        click("Remove")
        // Sorting makes the check ignore list order; the expected three are the four anchors minus
        // Long walk, which was Short walk renamed.
        rule.waitUntil(15_000) { runBlocking { container.tools.anchors.first().map { it.text } }.sorted() == listOf("Call a friend", "Morning tea", "Stretch") }
        // Back below four, the add row returns, and this scroll has to find it.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Add another anchor"))
    }

    @Test
    fun wordsAddFilterEditDelete() {
        openTool("Words to keep")
        click("Add a set of words")
        type("The words", "Do not go gentle")
        type("Who or where from (optional)", "Dylan Thomas")
        // Tags the first set with the Character area; the second set is saved with none.
        chip("Character").performScrollTo().performClick()
        save()
        waitFor("Do not go gentle")
        click("Add a set of words")
        type("The words", "Be here now")
        save()
        waitFor("Be here now")
        // A set with no area is stored with an empty area, which sorts ahead of "CHARACTER".
        assertEquals(listOf("", "CHARACTER"), runBlocking { container.tools.words.first().map { it.area } }.sorted())

        // Selecting the Character chip filters the list down to sets tagged with it.
        chip("Character").performClick(); rule.waitForIdle()
        text("Be here now").assertDoesNotExist()
        text("Do not go gentle").assertExists()
        // Deselects Character, then selects Livelihood, an area with nothing kept.
        chip("Character").performClick(); chip("Livelihood").performClick(); rule.waitForIdle()
        waitFor("Nothing kept for this area yet.")
        // Deselecting Livelihood brings back the full list.
        chip("Livelihood").performClick()
        waitFor("Be here now")

        click("Do not go gentle")
        type("The words", "Rage against the dying of the light")
        save()
        waitFor("Rage against the dying")
        click("Rage against the dying of the light")
        rule.onNodeWithText("Delete").performScrollTo().performClick()
        text("Delete these words?").assertExists()
        // The first Delete opens a confirmation, and the confirmation's own button is the last
        // node with that text.
        rule.onAllNodesWithText("Delete").onLast().performClick()
        rule.waitUntil(15_000) { runBlocking { container.tools.words.first().map { it.text } } == listOf("Be here now") }
    }

    @Test
    fun seasonReviewWriteReopenEditDelete() {
        anyThreadIsMain()
        openTool("Season reviews")
        click("Start a season review")
        // The expected heading is computed from today's date with SeasonReview.label, so the test
        // passes on any day.
        val label = SeasonReview.label(LocalDays.today())
        waitFor(label)
        type("What went well", "Kept the walks going")
        type("What to set down", "Late nights")
        type("Home", "Calmer ")
        field("Home").performTextInput("evenings") // the draft keeps the space typed before it
        type("Livelihood", "Paid off the card")
        save()
        waitFor("Completed reviews")
        val r = runBlocking { container.tools.reviews.first().single() }
        assertEquals(label, r.label)
        // Only the areas that were filled in appear in the decoded map.
        assertEquals(
            mapOf(LifeArea.HOME to "Calmer evenings", LifeArea.LIVELIHOOD to "Paid off the card"),
            SeasonReview.decodeAreas(r.areaLines),
        )

        click(label)
        waitFor("Kept the walks going")
        field("Home").assert(hasText("Calmer evenings"))
        field("Livelihood").assert(hasText("Paid off the card"))
        type("What I learned", "Rest is not lazy")
        // Clearing Home must drop it from areaLines, as the assertion below shows.
        type("Home", "")
        save()
        rule.waitUntil(15_000) { runBlocking { container.tools.getReview(r.id)?.learned } == "Rest is not lazy" }
        assertEquals(mapOf(LifeArea.LIVELIHOOD to "Paid off the card"), SeasonReview.decodeAreas(runBlocking { container.tools.getReview(r.id)!!.areaLines }))

        waitFor("Completed reviews")
        // The label can match more than one node, so the first one is tapped.
        rule.onAllNodesWithText(label).onFirst().performClick(); rule.waitForIdle()
        rule.onNodeWithText("Delete this review").performScrollTo().performClick()
        click("Delete")
        toast("Deleted")
        // Reads the list once after the toast, by which time the delete has been written.
        assertEquals(0, runBlocking { container.tools.reviews.first().size })
    }
}
