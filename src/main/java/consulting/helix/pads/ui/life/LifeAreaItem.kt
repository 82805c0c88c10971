/*
 * Renders one lazy-list item that lays out a card per area and recounts goals and habits per area
 * from the two State lists on every recomposition. Reading goals.value and habits.value inside the
 * composable ties the row to those states, so it redraws when either list changes, and a click
 * passes the area's route to AppActions.navigate.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import consulting.helix.pads.data.db.GoalEntity
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.HabitUi
import consulting.helix.pads.ui.Routes
import consulting.helix.pads.ui.theme.PadsColors
import consulting.helix.pads.ui.theme.Space

/**
 * A row of tappable cards, one per LifeArea. Each card is tinted for its area,
 * shows the area's ring, title and goal/habit counts, and navigates to the area
 * screen when clicked. A card that sits alone in the row gets a lower minimum height.
 */
class LifeAreaItem(
    private val areas: List<LifeArea>,
    private val colors: PadsColors,
    private val actions: AppActions,
    private val goals: State<List<GoalEntity>>,
    private val habits: State<List<HabitUi>>,
) {
    /**
     * As an extension on LazyItemScope, this can only be called where that receiver is available,
     * such as inside a lazy list item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            // An empty areas list yields an empty Row with no cards.
            for (area in areas) {
                // Goals are matched by passing their category through LifeArea.from, while habits
                // on the next line compare their area field directly.
                val goalCount = goals.value.count { LifeArea.from(it.category) == area }
                val habitCount = habits.value.count { it.area == area }
                // weight(1f) splits the row evenly, so three areas each get a third of the width
                // after the S3 gaps. clip comes before background and clickable so the tint and
                // the ripple follow the 24dp corners, and padding comes last so the whole card
                // stays tappable.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = if (areas.size == 1) 104.dp else 128.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(area.tint(colors))
                        .clickable(role = Role.Button) { actions.navigate(Routes.area(area)) }
                        .padding(Space.S4),
                    verticalArrangement = Arrangement.SpaceBetween,
                ) {
                    // SpaceBetween keeps the ring at the top and the text block at the bottom of
                    // the card.
                    AreaRing(area = area)
                    Column {
                        Text(
                            text = area.title,
                            color = colors.ink,
                            style = MaterialTheme.typography.labelLarge,
                        )
                        // Only a count of exactly one drops the "s": 1 goal and 0 habits reads "1
                        // goal · 0 habits".
                        Text(
                            text = "${goalCount} goal${if (goalCount == 1) "" else "s"} · ${habitCount} habit${if (habitCount == 1) "" else "s"}",
                            color = colors.inkMuted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}
