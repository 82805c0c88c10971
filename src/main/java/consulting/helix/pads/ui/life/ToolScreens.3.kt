package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.data.db.WordsEntity
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.TalkButton
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space

// This file shows part of the top-level functions of ToolScreens. It holds the words
// screen, which lists saved words, filters them by life area, and opens a sheet to add
// or edit one.
// Listed members used by this part:
// fun WordsSheet(existing: WordsEntity?, onDismiss: () -> Unit, toast: (String) -> Unit)
// fun wordsScreenItems(shown: List<WordsEntity>, c: PadsColors, filter: MutableState<LifeArea?>, adding: MutableState<Boolean>, words: State<List<WordsEntity>>, editing: MutableState<WordsEntity?>, scope: LazyListScope)

@Composable
fun WordsScreen(actions: AppActions) {
    val container = appContainer(); val c = PadsTheme.colors
    // Starts as an empty list until the first emission, so the list renders empty before data
    // arrives.
    val words = container.tools.words.collectAsStateWithLifecycle(emptyList())
    val filter = remember { mutableStateOf<LifeArea?>(null) }
    val editing = remember { mutableStateOf<WordsEntity?>(null) }
    val adding = remember { mutableStateOf(false) }
    // A null filter shows every entry. Under a set filter, entries whose area fromOrNull cannot
    // map are hidden. The list is recomputed on each recomposition.
    val shown = words.value.filter { filter.value == null || LifeArea.fromOrNull(it.area) == filter.value }

    Column(Modifier.fillMaxSize()) {
        TopBar("Words to keep", onBack = actions.back) { TalkButton { actions.talk(null, null) } }
        LazyColumn(contentPadding = PaddingValues(start = Space.S4, end = Space.S4, bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3)) {
            wordsScreenItems(shown, c, filter, adding, words, editing, this)
        }
    }
    // One sheet serves both adding and editing. A null existing means a new entry. Dismissing
    // clears both flags so the sheet always closes.
    if (adding.value || editing.value != null) {
        WordsSheet(existing = editing.value, onDismiss = { adding.value = false; editing.value = null }, toast = actions.toast)
    }
}
