/*
 * Renders a compact weights summary inside the caller's Column from the arguments alone, holding
 * no state of its own. A header row shows a count worded by list size and a compact button that
 * starts adding a weight. Below it, at most the first two entries are drawn, each with its impact
 * stones, a one-line title and a chevron. Tapping any row opens the same "plan?tab=weights" route,
 * whichever entry was tapped.
 */
package consulting.helix.pads.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import consulting.helix.pads.data.db.WeightEntity
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.components.ImpactStones
import consulting.helix.pads.ui.components.SecondaryButton
import consulting.helix.pads.ui.plan.AddType
import consulting.helix.pads.ui.theme.PadsColors
import consulting.helix.pads.ui.theme.Space

/**
 * "On my mind" — the compact weights block. A header with a count and an add button, then up to
 * two weights with their impact stones; opening a row drops you into Plan's Weights tab.
 */
@Composable
internal fun ColumnScope.HomeScreenWeightsContent(actions: AppActions, colors: PadsColors, weights: List<WeightEntity>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text column the leftover width, which keeps the button at the row's
        // end.
        Column(Modifier.weight(1f)) {
            Text("On my mind", color = colors.ink, style = MaterialTheme.typography.titleLarge)
            // The count uses the full list, so five entries read "5 things set down" even though
            // only two rows follow.
            Text(when (weights.size) {
                     0 -> "Nothing set down"
                     1 -> "1 thing set down"
                     else -> "${weights.size} things set down"
                 },
                 color = colors.inkMuted, style = MaterialTheme.typography.bodyMedium)
        }
        // This opens the add flow for the WEIGHT type through actions.add instead of navigating.
        SecondaryButton("Set down", { actions.add(AddType.WEIGHT) }, icon = Icons.Rounded.Add, compact = true)
    }
    // take(2) keeps list order. A shorter list draws only what it has, and an empty list draws no
    // rows.
    weights.take(2).forEach { w ->
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .clickable { actions.navigate("plan?tab=weights") }
            .padding(vertical = Space.S2),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Space.S3)) {
            ImpactStones(w.impact, large = false)
            // weight(1f) with maxLines = 1 keeps the chevron visible however long the title is.
            Text(w.title, color = colors.ink, modifier = Modifier.weight(1f),
                 maxLines = 1, style = MaterialTheme.typography.bodyMedium)
            // With a null contentDescription, screen readers get no label for the chevron.
            Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null, tint = colors.inkMuted)
        }
    }
}
