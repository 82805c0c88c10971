package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import consulting.helix.pads.LocalContainer
import consulting.helix.pads.data.db.WordsEntity
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.ui.components.EmptyState
import consulting.helix.pads.ui.components.Gap
import consulting.helix.pads.ui.components.PadsButton
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space

@Composable
private fun WordsScreen(toast: (String) -> Unit) {
    val c = PadsTheme.colors; val container = LocalContainer.current
    // The list starts empty until the first emission, so the empty state can flash briefly before
    // saved words arrive.
    val words by container.tools.words.collectAsState(initial = emptyList())
    var editing by remember { mutableStateOf<WordsEntity?>(null) }

    Screen("Words", "notes for myself to live by") {
        // An entity with id 0 counts as unsaved: the sheet gets null, opens as a new entry and
        // hides Delete.
        editing?.let { WordsSheet(if (it.id == 0L) null else it, toast) { editing = null } }
        PadsButton("+ add words", { editing = WordsEntity(text = "") })
        Gap(Space.S2)
        if (words.isEmpty()) { EmptyState("Nothing saved yet.", "Quotes, scriptures — whatever you want to carry.") }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(Space.S2)) {
            words.forEach { w ->
                item(key = w.id) {
                    PadsCard(padding = Space.S4, onClick = { editing = w }) {
                        Text("“${w.text}”", style = MaterialTheme.typography.bodyLarge, color = c.ink)
                        // A blank source or an unrecognised area is dropped, so "Psalm 23" with no
                        // known area shows just "Psalm 23".
                        val meta = listOfNotNull(w.source.ifBlank { null }, LifeArea.fromOrNull(w.area)?.title).joinToString(" · ")
                        if (meta.isNotBlank()) Text(meta, style = MaterialTheme.typography.bodySmall, color = c.inkMuted)
                    }
                }
            }
        }
    }
}
