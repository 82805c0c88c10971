package consulting.helix.pads.life

import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.SeasonReview
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LifeDomainTest {
    @Test
    fun seasonReviewAreasRoundTrip() {
        val lines = mapOf(
            LifeArea.HOME to "  Calmer evenings ",
            LifeArea.LIVELIHOOD to "Paid off the card\u001Fand\u001Esaved",
            LifeArea.CHARACTER to "   ",
        )
        // Stored: trimmed, blanks dropped, separators inside the text become spaces.
        val stored = SeasonReview.encodeAreas(lines)
        assertEquals(
            mapOf(LifeArea.HOME to "Calmer evenings", LifeArea.LIVELIHOOD to "Paid off the card and saved"),
            SeasonReview.decodeAreas(stored),
        )
        // The draft keeps the lines as typed (spaces too); only empty lines go.
        val draft = mapOf(LifeArea.WELLBEING to "Sleep ", LifeArea.HOME to "", LifeArea.COMMUNITY to " ")
        assertEquals(
            mapOf(LifeArea.WELLBEING to "Sleep ", LifeArea.COMMUNITY to " "),
            SeasonReview.decodeAreas(SeasonReview.encodeDraft(draft)),
        )
        // Nothing stored, a malformed record and an unknown area decode to nothing; old names still read.
        assertEquals(emptyMap<LifeArea, String>(), SeasonReview.decodeAreas(""))
        assertEquals(
            mapOf(LifeArea.HOME to "Kids"),
            SeasonReview.decodeAreas("garbage\u001EPLANETS\u001Fx\u001EFAMILY\u001FKids"),
        )
        assertEquals("Season to March 2026", SeasonReview.label(LocalDate.of(2026, 3, 9)))
    }

    @Test
    fun lifeAreaLegacyNames() {
        assertEquals(LifeArea.CHARACTER, LifeArea.from("MORAL"))
        assertEquals(LifeArea.HOME, LifeArea.from("FAMILY"))
        assertEquals(LifeArea.LIVELIHOOD, LifeArea.from("FINANCIAL"))
        assertEquals(LifeArea.WELLBEING, LifeArea.from("HEALTH"))
        assertEquals(LifeArea.COMMUNITY, LifeArea.from("CARE"))
        assertEquals(LifeArea.LIVELIHOOD, LifeArea.from("LIVELIHOOD"))
        // Unknown or missing: from() falls back to Wellbeing, fromOrNull() says nothing.
        assertEquals(LifeArea.WELLBEING, LifeArea.from(null))
        assertEquals(LifeArea.WELLBEING, LifeArea.from("Home"))
        assertEquals(LifeArea.COMMUNITY, LifeArea.fromOrNull("CARE"))
        assertNull(LifeArea.fromOrNull(""))
        assertNull(LifeArea.fromOrNull("Home"))
    }
}
