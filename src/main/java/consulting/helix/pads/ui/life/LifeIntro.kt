/*
 * Shows the introductory sentence as an item in a lazy list, in muted ink and the theme's large
 * body text style.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import consulting.helix.pads.ui.theme.PadsColors
import consulting.helix.pads.ui.theme.Space

/**
 * As an extension of LazyItemScope it can be called only inside a lazy list item block; c supplies
 * the palette the text colour comes from.
 */
@Composable
fun LazyItemScope.LifeIntro(c: PadsColors) {
    // The bottom padding of Space.S2 separates this text from the next item.
    Text(
        "Five areas of life. Small, kind steps in each, at your own pace.",
        modifier = Modifier.padding(bottom = Space.S2),
        color = c.inkMuted,
        style = MaterialTheme.typography.bodyLarge,
    )
}
