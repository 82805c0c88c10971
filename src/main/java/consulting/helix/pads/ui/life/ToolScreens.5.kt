package consulting.helix.pads.ui.life

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Divider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.Header
import consulting.helix.pads.ui.components.InfoCard
import consulting.helix.pads.ui.components.SectionLabel
import consulting.helix.pads.ui.components.TalkButton
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.theme.PadsShapes
import consulting.helix.pads.ui.theme.PadsText
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space

// Season review ---------------------------------------------------------------------

@Composable
fun ReviewsScreen(actions: AppActions) {
    val container = appContainer()
    val c = PadsTheme.colors
    // The list starts empty and updates only while the screen is at least STARTED. Until the first
    // emission, the completed-reviews section stays hidden.
    val reviews by container.tools.reviews.collectAsStateWithLifecycle(emptyList())
    Column(Modifier.fillMaxSize()) {
        TopBar(
            title = "Season review",
            onBack = actions.back,
            trailing = { TalkButton { actions.talk(null, null) } },
        )
        LazyColumn(
            contentPadding = PaddingValues(start = Space.s4, end = Space.s4,
                bottom = Space.s6),
            verticalArrangement = Arrangement.spacedBy(Space.s3),
        ) {
            item { Header("Season review", "Revisit a past season and see what changed. PADS " +
                    "shows your story, not just your stats.", "D") }
            item { InfoCard("PADS keeps a rhythm - noticing, planning, resting, and " +
                    "reviewing. Drop in each time you finish a season to see how you moved.") }
            // With no reviews, only the header and info card show. There is no label and no empty
            // card.
            if (reviews.isNotEmpty()) {
                item { SectionLabel("Completed reviews") }
                // All reviews sit in a single lazy item, so the whole card is composed at once
                // rather than row by row.
                item {
                    Surface(
                        color = c.bgSurface,
                        shape = PadsShapes.lg,
                        border = BorderStroke(1.dp, c.border),
                    ) {
                        Column(Modifier.fillMaxWidth()) {
                            reviews.forEachIndexed { index, review ->
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = Space.s4, vertical = Space.s3),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // weight(1f) gives the text column all the width left over,
                                    // which keeps the trailing total pinned to the right edge.
                                    Column(Modifier.weight(1f)) {
                                        Text(review.encodedMonth, style = PadsText.bodyStrong,
                                            color = c.fgPrimary)
                                        Text("${review.encodedTotal} aligned · " +
                                            "${review.encodedFull} full - recorded in Avery",
                                            style = PadsText.caption, color = c.fgSecondary)
                                    }
                                    // This repeats encodedTotal from the caption, set in the
                                    // accent colour.
                                    Text("${review.encodedTotal}", style = PadsText.bodyStrong,
                                        color = c.accent)
                                }
                                // Dividers go only between rows, so the last row has none. With
                                // one review, no divider is drawn.
                                if (index < reviews.lastIndex) Divider()
                            }
                        }
                    }
                }
            }
        }
    }
}
