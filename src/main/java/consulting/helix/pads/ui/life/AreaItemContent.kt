/*
 * Draws one life area as a rounded, tinted panel inside a lazy list item, with its ring, its
 * summary, the longer text when expanded, and a tappable row that flips the expanded flag. The
 * flag is a MutableState handed in by the caller, so the caller decides how long it lives. This
 * class only reads and writes it. Reading moreState.value during composition makes the panel
 * recompose whenever the flag changes.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.ui.theme.PadsColors
import consulting.helix.pads.ui.theme.Space

/**
 * Body of the area summary `item { ... }` block: ring, summary text and
 * a "More"/"Less" toggle that shows or hides the longer description.
 */
internal class AreaItemContent(
    private val area: LifeArea,
    private val colors: PadsColors,
    private val moreState: MutableState<Boolean>,
) {
    /**
     * Declared on LazyItemScope, so it can only be called from inside a lazy list item block,
     * though the body never uses the scope.
     */
    @Composable
    fun LazyItemScope.Content() {
                    // Clip comes before background so the tint fills only the 24dp rounded shape,
                    // and padding comes last so the content sits inset within the tint.
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(24.dp))
                            .background(area.tint(colors))
                            .padding(Space.S4),
                        verticalArrangement = Arrangement.spacedBy(Space.S3),
                    ) {
                        AreaRing(area)
                        Text(
                            area.summary,
                            style = MaterialTheme.typography.bodyLarge,
                            color = colors.ink,
                        )
                        // The longer text is added to or removed from the column, not just hidden,
                        // so the panel's height changes with the flag.
                        if (moreState.value) {
                            Text(
                                area.more,
                                style = MaterialTheme.typography.bodyMedium,
                                color = colors.ink,
                            )
                        }
                        // The lambda is kept across recompositions and rebuilt only for a
                        // different MutableState, so clickable keeps receiving the same onClick
                        // instance.
                        val moreToggle = remember(moreState) { { moreState.value = !moreState.value } }
                        // Clip before clickable keeps the ripple inside the 10dp shape, and
                        // padding after clickable widens the touch area.
                        Row(
                            Modifier
                                .clip(RoundedCornerShape(10.dp))
                                .clickable(onClick = moreToggle)
                                .padding(horizontal = Space.S1, vertical = Space.S2),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                if (moreState.value) "Less" else "More",
                                style = MaterialTheme.typography.labelLarge,
                                color = colors.ink,
                            )
                            // The contentDescription is null because the label next to the icon
                            // already says "More" or "Less".
                            Icon(
                                if (moreState.value) Icons.Rounded.ExpandLess
                                else Icons.Rounded.ExpandMore,
                                null,
                                tint = colors.ink,
                            )
                        }
                    }
    }
}
