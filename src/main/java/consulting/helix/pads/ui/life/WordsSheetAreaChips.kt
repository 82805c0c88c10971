package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import consulting.helix.pads.LocalContainer
import consulting.helix.pads.data.db.WordsEntity
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.ui.components.ButtonVariant
import consulting.helix.pads.ui.components.PadsBottomSheet
import consulting.helix.pads.ui.components.PadsButton
import consulting.helix.pads.ui.components.PadsChip
import consulting.helix.pads.ui.components.PadsField
import consulting.helix.pads.ui.components.PadsSectionHeader
import consulting.helix.pads.ui.theme.Space
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
internal fun WordsSheet(existing: WordsEntity?, toast: (String) -> Unit, onDismiss: () -> Unit) {
    val container = LocalContainer.current
    val scope = rememberCoroutineScope()
    // The fields are seeded from existing only on first composition; later changes to existing
    // won't reset what the user typed.
    var text by remember { mutableStateOf(existing?.text ?: "") }
    var source by remember { mutableStateOf(existing?.source ?: "") }
    // A stored area that fromOrNull can't map leaves no chip selected.
    var area by remember { mutableStateOf(existing?.area?.let { LifeArea.fromOrNull(it) }) }

    PadsBottomSheet(onDismiss) {
        PadsField(text, { text = it }, "Quote, scripture, line — anything", "Words", minLines = 3)
        PadsField(source, { source = it }, "Person, verse, book…", "Source (optional)")
        PadsSectionHeader("Life area")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2)) {
            // Tapping the selected area again clears it
            LifeArea.entries.forEach { a ->
                PadsChip(a.title, selected = area == a, onClick = { area = if (area == a) null else a })
            }
        }
        PadsButton("Save privately", {
            // The sheet closes and the toast shows only after saveWords returns; if it throws, the
            // sheet stays open with the edits intact.
            scope.launch {
                // A null existing makes this a new entry rather than an update.
                container.tools.saveWords(existing, text, source, area); onDismiss(); toast("Saved privately")
            }
        })
        // Delete is offered only for an entry that already exists.
        if (existing != null) PadsButton("Delete", {
            scope.launch {
                container.tools.deleteWords(existing); onDismiss(); toast("Deleted")
            }
        }, variant = ButtonVariant.Ghost)
    }
}
