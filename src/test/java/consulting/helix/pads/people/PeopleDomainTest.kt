/*
 * Checks the plain functions behind support hand-offs and catch-up text, with no Android or
 * database involved. SupportLinks normalises numbers, validates E.164 and builds WhatsApp, Signal
 * and tel links. CatchUp.format, Draft.isEmpty and splitLines shape the catch-up text. Each
 * assertion pairs one input with its exact output.
 */
package consulting.helix.pads.people

import consulting.helix.pads.domain.CatchUp
import consulting.helix.pads.domain.SupportLinks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The hand-off links and the catch-up text, as plain functions. */
class PeopleDomainTest {

    @Test
    fun numbersAreNormalisedAndOnlyE164Passes() {
        // Spaces, brackets and dashes are stripped and the leading + is kept.
        assertEquals("+447700900123", SupportLinks.normaliseNumber(" +44 (7700) 900-123 "))
        // A leading 00 is read as +, so "0044…" becomes "+44…".
        assertEquals("+447700900123", SupportLinks.normaliseNumber("0044 7700 900123"))
        assertTrue(SupportLinks.isValidE164("+44 7700 900123"))
        assertTrue(SupportLinks.isValidE164("0061 400 000 000"))
        assertFalse(SupportLinks.isValidE164("07700 900123"))   // no country code
        assertFalse(SupportLinks.isValidE164("+0 7700 900123"))  // country codes never start with 0
        // E.164 allows at most 15 digits: "+12345" has five and "+1234567890123456" has sixteen.
        assertFalse(SupportLinks.isValidE164("+12345"))          // too short
        assertFalse(SupportLinks.isValidE164("+1234567890123456")) // too long
        assertFalse(SupportLinks.isValidE164(""))
    }

    @Test
    fun whatsAppSignalAndTelLinks() {
        // A blank message leaves the text query off entirely.
        assertEquals("https://wa.me/447700900123", SupportLinks.whatsAppUrl("+44 7700 900123", " "))
        // Spaces are encoded as %20 and the question mark as %3F.
        assertEquals(
            "https://wa.me/447700900123?text=Could%20you%20call%20me%3F",
            SupportLinks.whatsAppUrl("+447700900123", "Could you call me?"),
        )
        assertEquals("https://signal.me/#p/+61400000000", SupportLinks.signalUrl(" +61 400 000 000 "))
        // Links already on signal.me, or using the sgnl scheme, pass through unchanged.
        assertEquals("https://signal.me/#eu/abc", SupportLinks.signalUrl("https://signal.me/#eu/abc"))
        assertEquals("sgnl://signal.me/#p/+61400000000", SupportLinks.signalUrl("sgnl://signal.me/#p/+61400000000"))
        assertNull(SupportLinks.signalUrl("my friend Ann"))
        // Free text, and links to any other host, give null.
        assertNull(SupportLinks.signalUrl("https://example.com/signal"))
        assertEquals("tel:+442079460000", SupportLinks.telUri("+44 20 7946 0000"))
    }

    @Test
    fun catchUpTextKeepsFilledSectionsInOrder() {
        // Blank fields, blank list items and padding are mixed in to test the trimming.
        val draft = CatchUp.Draft(
            goingWell = " Sleeping better ",
            onMyMind = "  ",
            talkAbout = "The move",
            tryNext = listOf(" ", "Walk", "Call Mum", "", "Budget", "Fourth"),
            goals = listOf("Run 5k", " "),
        )
        // The blank onMyMind section and the blank steps disappear, and items are trimmed. Of the
        // four non-blank steps only the first three are kept, so Fourth is left out. The name is
        // trimmed into the title.
        assertEquals(
            "Catch-up for Ann\n\n" +
                "What's going well\nSleeping better\n\n" +
                "What I'd like to talk about\nThe move\n\n" +
                "What I'll try next\n- Walk\n- Call Mum\n- Budget\n\n" +
                "Goals I've shared\n- Run 5k",
            CatchUp.format(draft, " Ann "),
        )
        // A blank name and an empty draft leave just the bare title.
        assertEquals("Catch-up", CatchUp.format(CatchUp.Draft(), " "))
        assertTrue(CatchUp.Draft(tryNext = listOf(" ", "")).isEmpty)
        assertFalse(CatchUp.Draft(goals = listOf("Run 5k")).isEmpty)
        // Lines are trimmed and blank ones are dropped.
        assertEquals(listOf("a", "b"), CatchUp.splitLines(" a \n\n b\n"))
    }
}
