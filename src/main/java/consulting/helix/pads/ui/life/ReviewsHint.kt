/*
 * Shows a fixed, non-interactive hint about season reviews in the muted body text style, meant to
 * sit as one item of a lazy list.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import consulting.helix.pads.ui.theme.PadsColors

@Composable
fun LazyItemScope.ReviewsHint(colors: PadsColors) {
    Text(
        "Every few months, if you'd like: what went well, what you learned, " +
            "what to carry forward and what to set down. There is no score.",
        style = MaterialTheme.typography.bodyLarge,
        color = colors.inkMuted,
    )
}
