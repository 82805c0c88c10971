package consulting.helix.pads.ui.life

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import consulting.helix.pads.data.db.WordsEntity
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.DangerButton
import consulting.helix.pads.ui.components.PadsTextField
import consulting.helix.pads.ui.components.PrimaryButton
import consulting.helix.pads.ui.components.ConfirmDialog
import consulting.helix.pads.ui.components.PadsSheet
import consulting.helix.pads.ui.components.SheetTitle
import consulting.helix.pads.ui.theme.PadsColors
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import kotlinx.coroutines.launch

// Content of the words list: header, area filter, add button, empty state and one card per kept set.
private fun LazyListScope.wordsScreenLazyContent(
    shown: List<WordsEntity>,
    c: PadsColors,
    filter: MutableState<LifeArea?>,
    adding: MutableState<Boolean>,
    words: State<List<WordsEntity>>,
    editing: MutableState<WordsEntity?>,
) {
    item { Divider(c) }
    item {
        SectionLabel("Filter by area")
        ChipRow {
            LifeArea.entries.forEach { a ->
                Chip(a.label, filter.value == a) { filter.value = if (filter.value == a) null else a }
            }
        }
    }
    item {
        DangerButton(label = "Add a set of words", onClick = { adding.value = true }, outline = true)
    }

    if (shown.isEmpty()) {
        item {
            EmptyState(
                title = "Nothing kept here yet",
                subtitle = if (words.value.isEmpty()) "Add sets of words to read before sleep — from art, poems, or speeches."
                else "Nothing kept for this area yet."
            )
        }
    }

    shown.forEach { w ->
        item(key = "w${w.id}") {
            Card(modifier = Modifier.fillMaxWidth().clickable { editing.value = w }) {
                Column(modifier = Modifier.padding(Space.s4), verticalArrangement = Arrangement.spacedBy(Space.s3)) {
                    Text(
                        text = w.text,
                        color = c.ink,
                        style = MaterialTheme.typography.bodyLarge,
                        fontFamily = FontFamily.Serif,
                    )
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        w.source.takeIf { it.isNotBlank() }?.let { MetaChip(it) }
                        // A stored area that LifeArea.fromOrNull cannot map is shown as its raw
                        // text rather than hidden.
                        w.area.takeIf { it.isNotBlank() }?.let { MetaChip(LifeArea.fromOrNull(it)?.label ?: it, accent = c.moss) }
                        // Any non-blank chosenUse shows the same "In sleep" badge, whatever its
                        // value.
                        if (w.chosenUse.isNotBlank()) MetaChip("In sleep", accent = c.accent)
                    }
                }
            }
        }
    }
}

@Composable
private fun WordsSheet(existing: WordsEntity?, onDismiss: () -> Unit, toast: (String) -> Unit) {
    val container = appContainer(); val scope = rememberCoroutineScope(); val c = PadsTheme.colors
    // These fields take their starting values from existing once; a later change to existing does
    // not reset them while the sheet stays open.
    var text by remember { mutableStateOf(existing?.text ?: "") }
    var source by remember { mutableStateOf(existing?.source ?: "") }
    var area by remember { mutableStateOf(LifeArea.fromOrNull(existing?.area)) }
    var confirm by remember { mutableStateOf(false) }

    PadsSheet(onDismiss = onDismiss) {
        SheetTitle(if (existing == null) "Keep something" else "Words to keep", "Saved on this phone and never shared unless you choose.")
        PadsTextField(
            label = "The words",
            value = text,
            onValueChange = { text = it },
            singleLine = false,
            minLines = 3,
            maxLength = 600,
        )
        PadsTextField(
            label = "Who or where from (optional)",
            value = source,
            onValueChange = { source = it },
            maxLength = 80,
        )
        Text("Link to an area (optional)", style = MaterialTheme.typography.labelLarge, color = c.ink)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Space.s2),
            verticalArrangement = Arrangement.spacedBy(Space.s2),
        ) {
            Chip("None", area == null) { area = null }
            LifeArea.entries.forEach { a -> Chip(a.label, area == a) { area = a } }
        }
        PrimaryButton(
            label = "Save",
            onClick = {
                scope.launch {
                    // Edits change the passed-in entity in place; only a new entry gets a fresh
                    // WordsEntity.
                    val e = existing ?: WordsEntity()
                    e.text = text.trim()
                    e.source = source.trim()
                    // The area is stored by enum name, and an empty string means no area.
                    e.area = area?.name ?: ""
                    if (existing == null) container.kept.addWords(e) else container.kept.updateWords(e)
                    // Runs only after the add or update call returns, so the sheet closes once the
                    // write is done.
                    onDismiss()
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = text.isNotBlank(),
        )
        if (existing != null) {
            DangerButton(label = "Delete", onClick = { confirm = true }, outline = true)
        }
    }

    // The dialog needs an existing entry, which also lets deleteWords take it as non-null.
    if (confirm && existing != null) {
        ConfirmDialog(
            title = "Delete these words?",
            body = "They will be removed from this phone.",
            confirmLabel = "Delete",
            onConfirm = {
                scope.launch {
                    container.kept.deleteWords(existing)
                    // The flag is cleared before the sheet closes, so the dialog does not appear
                    // again.
                    confirm = false
                    onDismiss()
                }
            },
            onDismiss = { confirm = false },
        )
    }
}
