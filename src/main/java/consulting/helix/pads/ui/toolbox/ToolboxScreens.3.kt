package consulting.helix.pads.ui.toolbox

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space

// ---------- Shared ----------

@Composable
private fun ResourceRow(
    icon: ImageVector,
    tint: Color,
    title: String,
    meta: String,
    onClick: () -> Unit,
) {
    val colors = PadsTheme.colors
    // The whole card is the click target.
    PadsCard(padding = Space.S4, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Space.S3)) {
            // Clip comes before background so the tint fills only the rounded 14dp shape. The icon
            // has no content description because the title beside it names the row.
            Box(
                Modifier.size(48.dp).clip(RoundedCornerShape(14.dp)).background(tint),
                contentAlignment = Alignment.Center,
            ) { Icon(icon, null, tint = colors.ink) }
            // weight(1f) gives the text column whatever width the 48dp tile and spacing leave, so
            // long titles wrap inside the row.
            Column(Modifier.weight(1f)) {
                Text(title, color = colors.ink, style = MaterialTheme.typography.bodyMedium)
                Text(meta, color = colors.inkMuted, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
