/*
 * Exercises My People on the real screens against the app container. It covers adding, editing and
 * removing a contact, and a name edit that must survive the activity being rebuilt. It also covers
 * the support sheet's hand-offs to WhatsApp, Signal and the dialler, catch-up drafts, the Help
 * list, and the wellbeing and safety-plan screens. seed writes data straight through the stores,
 * and results are read back from their flows with runBlocking. Robolectric shadows handle the
 * outside world: install registers an app as launchable, started reads the next intent the app
 * fired, and clip reads the system clipboard.
 */
package consulting.helix.pads.people

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import consulting.helix.pads.data.db.ContactEntity
import consulting.helix.pads.domain.CatchUp
import consulting.helix.pads.domain.Energy
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.Mood
import consulting.helix.pads.data.db.CheckInEntity
import kotlinx.coroutines.flow.first
import consulting.helix.pads.AppTest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** My People on the real screens. A tall screen keeps every row composed. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2400dp")
class PeopleTest : AppTest(effectContext = Dispatchers.Main) {

    /**
     * Has all three channels with WhatsApp preferred; the role Mentor is what the safety plan
     * shows for her.
     */
    private val ann = ContactEntity(
        name = "Ann Lee", role = "Mentor", whatsapp = "+447700900123", signal = "+61400000000",
        phone = "+44 20 7946 0000", preferred = "WHATSAPP",
    )

    /**
     * Runs the suspend writes to completion, then waits for idle so the screens have observed
     * them.
     */
    private fun seed(block: suspend () -> Unit) { runBlocking { block() }; rule.waitForIdle() }
    private fun contacts() = runBlocking { container.people.contacts.first() }
    private fun catchUps() = runBlocking { container.catchUps.all.first() }
    /**
     * Polls check for up to 15 seconds.
     */
    private fun until(check: () -> Boolean) = rule.waitUntil(15_000, check)
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    private fun button(s: String) = clickable(s)
    private fun openPeople() { button("My People").performClick(); rule.waitForIdle() }
    /**
     * Null when the clipboard is empty; otherwise the text of its first item.
     */
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip?.getItemAt(0)?.text?.toString()
    /**
     * Each call takes the next recorded launch from Robolectric's queue, so calls must follow the
     * launches in order.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /** Makes [pkg] look installed: a launcher activity, as getLaunchIntentForPackage looks for. */
    private fun install(pkg: String) {
        val main = ComponentName(pkg, "$pkg.Main")
        val pm = shadowOf(app.packageManager)
        // IfNotPresent makes installing the same package twice harmless.
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun contactIsAddedEditedAndRemoved() {
        openPeople()
        click("Add a trusted contact")
        field("Name").performTextInput("Ann Lee")
        // A local number with no + is rejected: the hint shows and Save stays disabled until the
        // replacement below.
        field("WhatsApp number").performTextInput("07700 900123")
        text("Use the international format, starting with + and the country code.").assertExists()
        button("Save").assertIsNotEnabled()
        field("WhatsApp number").performTextReplacement("+44 7700 900123")
        button("Save").assertIsEnabled()
        click("Family")
        click("Save")
        until { contacts().isNotEmpty() }
        waitFor("WhatsApp, Phone call")
        contacts().single().let {
            // Stored normalised, with the spaces removed.
            assertEquals("+447700900123", it.whatsapp)
            assertEquals("Family", it.role)
            // With only a WhatsApp number entered, WhatsApp is stored as the preferred channel.
            assertEquals("WHATSAPP", it.preferred)
        }

        click("Ann Lee")
        waitFor("Remove contact")
        field("Name").assertTextContains("Ann Lee")
        field("Availability (optional)").performTextInput("UK evenings")
        // Choosing Phone call switches the stored preference to PHONE.
        click("Phone call")
        click("They know they're on my list")
        click("Save")
        until { contacts().single().availability == "UK evenings" }
        contacts().single().let {
            assertEquals("PHONE", it.preferred)
            assertEquals(true, it.knowsListed)
        }
        // Counts contacts whose knowsListed is true against all contacts.
        waitFor("1 of 1 know they're on your list.")

        click("Ann Lee")
        waitFor("Remove contact")
        click("Remove contact")
        click("Remove")
        until { contacts().isEmpty() }
        waitFor("Add a trusted contact")
    }

    @Test
    fun contactEditsOutliveTheActivityMadeAnew() {
        seed { container.people.save(ann) }
        openPeople()
        click("Ann Lee")
        waitFor("Remove contact")
        field("Name").performTextReplacement("Ann Ray")
        // Rebuilds the activity before Save; the unsaved name must still be in the field
        // afterwards, and saving then stores it.
        rule.activityRule.scenario.recreate()
        waitFor("Remove contact")
        field("Name").assertTextContains("Ann Ray")
        click("Save")
        until { contacts().single().name == "Ann Ray" }
    }

    @Test
    fun supportSheetOpensWhatsAppSignalAndTheDialler() {
        seed { container.people.save(ann) }
        clickDesc("Talk to someone")
        click("Write my own message")
        // The padded message must show, be copied and be sent trimmed.
        field("Write it how you'd say it").performTextInput(" Are you free later? ")
        click("Next")
        click("Ann Lee")
        click("WhatsApp")
        text("Are you free later?").assertExists()
        // Not installed: the sheet says so and the message can still be copied.
        click("Open WhatsApp")
        waitFor("WhatsApp didn't open")
        click("Copy message")
        assertEquals("Are you free later?", clip())
        click("Try another way")

        install("com.whatsapp")
        click("WhatsApp")
        click("Open WhatsApp")
        waitFor("Opened WhatsApp")
        started().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("com.whatsapp", it.`package`)
            // The link carries the trimmed message, URL-encoded the way SupportLinks.whatsAppUrl
            // builds it.
            assertEquals("https://wa.me/447700900123?text=Are%20you%20free%20later%3F", it.dataString)
        }

        install("org.thoughtcrime.securesms")
        click("Try another way")
        click("Signal")
        click("Open Signal")
        waitFor("Opened Signal")
        started().let {
            assertEquals("org.thoughtcrime.securesms", it.`package`)
            // The Signal link carries only the number, with no message.
            assertEquals("https://signal.me/#p/+61400000000", it.dataString)
        }
        // The clipboard still holds the message after the Signal hand-off.
        assertEquals("Are you free later?", clip())

        click("Try another way")
        click("Phone call")
        click("Call Ann Lee")
        waitFor("Opened your phone app")
        started().let {
            // ACTION_DIAL opens the phone app with the number filled in, without placing the call.
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:+442079460000", it.dataString)
        }
    }

    @Test
    fun catchUpIsSavedSharedCopiedPlannedReopenedAndDeleted() {
        seed { container.people.save(ann) }
        // With WhatsApp registered, the share goes straight through to it.
        install("com.whatsapp")
        openPeople()
        click("Draft a catch-up")
        waitFor("Prepare a catch-up")
        field("What's going well").performTextInput("Sleeping better")
        field("Step 1 (optional)").performTextInput("Walk daily")
        // The expected text is built with CatchUp.format from the same fields, so this test
        // follows whatever format that function produces.
        val text = CatchUp.format(CatchUp.Draft(goingWell = "Sleeping better", tryNext = listOf("Walk daily")), "Ann Lee")

        // Ann is the mentor, so she is chosen already.
        click("Share with Ann Lee")
        // Sharing stores the catch-up before WhatsApp is opened.
        until { catchUps().isNotEmpty() }
        click("Open WhatsApp")
        started().let {
            assertEquals("com.whatsapp", it.`package`)
            // The decoded text parameter must equal the whole formatted catch-up.
            assertEquals(text, Uri.parse(it.dataString).getQueryParameter("text"))
        }
        // sharedAt is stamped only after the hand-off.
        until { catchUps().single().sharedAt != null }

        click("Add next steps to My Plan")
        // One filled step becomes one task.
        waitFor("Added 1 task to My Plan")
        until { runBlocking { container.plan.tasks.first() }.any { it.title == "Walk daily" } }

        click("Share with Ann Lee")
        click("Copy the text")
        waitFor("Copied. Paste it wherever suits you.")
        assertEquals(text, clip())

        click("Save for later")
        waitFor("Your catch-up is saved on this phone.")
        // Sharing, copying and saving for later all leave a single stored catch-up.
        val saved = catchUps().single()
        assertEquals("Walk daily", saved.tryNext)
        assertEquals("Ann Lee", saved.contactName)

        // Three newer ones push it out of the hub's list: it is reached through "See all".
        seed { repeat(3) { container.catchUps.save(null, null, "", CatchUp.Draft(goingWell = "Later $it")) } }
        waitFor("See all catch-ups")
        // Counting nodes shows the older catch-up is absent from the hub's list.
        rule.onAllNodes(hasText("Sleeping better")).fetchSemanticsNodes().let { assertEquals(0, it.size) }
        click("See all catch-ups")
        click("Sleeping better")
        waitFor("Delete catch-up")
        field("What's going well").assertTextContains("Sleeping better")
        field("Step 1 (optional)").assertTextContains("Walk daily")

        click("Delete catch-up")
        click("Delete")
        until { catchUps().none { it.id == saved.id } }
        // Only the three seeded catch-ups remain.
        assertEquals(3, catchUps().size)
    }

    @Test
    fun helpShowsEmergencyNumbers() {
        openPeople()
        click("Help")
        text("United Kingdom").assertExists()
        text("999").assertExists()
        text("Australia").assertExists()
        text("000").assertExists()
        // The sentence is matched by substring, so surrounding text does not matter.
        text("PADS never calls anyone for you", substring = true).assertExists()
    }

    @Test
    fun wellbeingAssessmentAndSafetyPlanGatherWhatIsStored() {
        // Three earlier check-ins and one stored plan, anchor and contact.
        seed {
            val today = LocalDays.today()
            (1..3).forEach {
                // One FLAT check-in on each of the three previous days, keyed by LocalDays.key.
                container.db.checkIns().upsert(
                    CheckInEntity(LocalDays.key(today.minusDays(it.toLong())), Mood.FLAT.name, timezone = "UTC", updatedAt = 0),
                )
            }
            container.people.save(ann)
            container.life.saveSteadyingPlan(LifeArea.entries.first(), "Short sleep", "Walk round the block", "Mum")
            container.tools.addAnchor("The sea at dawn")
        }
        openPeople()
        click("Wellbeing assessment")
        // With three check-ins, the screen still shows its progress line rather than a result.
        waitFor("So far: 3 of the last 14.")
        click("Great")
        waitFor("Energy")
        click("Good")
        val key = LocalDays.key(LocalDays.today())
        // Tapping Great and then Good writes mood and energy to today's row; this polls until the
        // energy lands.
        until { runBlocking { container.checkIns.today(key).first() }?.energy == Energy.GOOD.name }
        assertEquals(Mood.GREAT.name, runBlocking { container.checkIns.today(key).first() }?.mood)
        // Today's check-in makes the fourth: enough for the fortnight's result.
        waitFor("4 check-ins in the last 14 days")
        // Flat is the most frequent mood: 3 of the 4 check-ins.
        text("Flat came up most often: 3 of 4 check-ins.").assertExists()
        // Once the result shows, the progress line is gone.
        assertNull(rule.onAllNodes(hasText("So far", substring = true)).fetchSemanticsNodes().firstOrNull())

        clickDesc("Back")
        click("Safety plan")
        waitFor("Walk round the block")
        text("Short sleep").assertExists()
        text("The sea at dawn").assertExists()
        // Ann appears on the safety plan under her role.
        text("Mentor").assertExists()
        text("Help").assertExists()
        // The support sheet opens with Ann chosen: after the message it goes straight to her apps.
        click("Ann Lee")
        click("Could you call me?")
        // The heading names Ann directly, so choosing a contact is skipped.
        waitFor("How should we reach Ann Lee?")
        rule.onNodeWithText("Phone call").assertExists()
    }
}
