/*
 * Compose screens for four personal tools: a what-matters statement with values and roles, a short
 * list of anchors, kept sets of words that can be filtered by life area, and season reviews. Each
 * screen collects a flow from container.tools with collectAsStateWithLifecycle, keeps the fields
 * being edited in local Compose state, and writes changes back by launching suspend calls on a
 * coroutine scope tied to the composition. Editing happens either on a full scrolling form that
 * calls actions.back after saving, or in a PadsSheet that shows while an adding or editing flag is
 * set and closes when those flags are cleared. The review editor passes its state holders to small
 * top-level helpers that read, write, save and delete through them.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.domain.CatchUp
import consulting.helix.pads.domain.ROLE_SUGGESTIONS
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.InfoNote
import consulting.helix.pads.ui.components.PadsChip
import consulting.helix.pads.ui.components.PadsTextField
import consulting.helix.pads.ui.components.PrimaryButton
import consulting.helix.pads.ui.components.QuietButton
import consulting.helix.pads.ui.components.SectionLabel
import consulting.helix.pads.ui.components.TalkButton
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import kotlinx.coroutines.launch
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.remember
import androidx.compose.ui.text.style.TextAlign
import consulting.helix.pads.data.db.AnchorEntity
import consulting.helix.pads.ui.components.ConfirmDialog
import consulting.helix.pads.ui.components.DangerButton
import consulting.helix.pads.ui.components.GhostButton
import consulting.helix.pads.ui.components.EmptyState
import consulting.helix.pads.ui.components.PadsCard
import androidx.compose.material.icons.rounded.Anchor
import androidx.compose.material3.Icon
import consulting.helix.pads.ui.components.PadsSheet
import consulting.helix.pads.ui.components.SheetTitle
import consulting.helix.pads.data.db.WordsEntity
import consulting.helix.pads.domain.LifeArea
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import consulting.helix.pads.ui.theme.PadsShapes
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import consulting.helix.pads.ui.theme.PadsColors
import consulting.helix.pads.data.db.SeasonReviewEntity
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.SeasonReview
import consulting.helix.pads.domain.ToolLimits
import consulting.helix.pads.AppContainer
import kotlinx.coroutines.CoroutineScope

/**
 * Edits the single what-matters entry: a statement, up to four value words and a set of roles. All
 * of them are held as plain or newline-joined strings in saveable state, so typed text survives
 * recreation.
 */
@Composable
fun WhatMattersScreen(actions: AppActions) {
    val container = appContainer()
    val scope = rememberCoroutineScope()
    val c = PadsTheme.colors
    // Set once the stored entry has been copied in. After that, later emissions of saved are
    // ignored and cannot overwrite what the user is typing, and after recreation the restored true
    // value keeps the restored fields as they are.
    var loaded by rememberSaveable { mutableStateOf(false) }
    var statement by rememberSaveable { mutableStateOf("") }
    var value1 by rememberSaveable { mutableStateOf("") }
    var value2 by rememberSaveable { mutableStateOf("") }
    var value3 by rememberSaveable { mutableStateOf("") }
    var value4 by rememberSaveable { mutableStateOf("") }
    // The selected roles, one per line. It is held as a String rather than a set so
    // rememberSaveable can store it, and it is split back into a set on every composition.
    var rolesText by rememberSaveable { mutableStateOf("") }
    // Roles the user added that are not among ROLE_SUGGESTIONS, one per line. It only grows on
    // this screen: deselecting a custom chip changes rolesText alone, so the chip stays on screen,
    // unselected.
    var customText by rememberSaveable { mutableStateOf("") }
    var customRole by rememberSaveable { mutableStateOf("") }

    // Starts as null until the flow emits, so the effect below first runs with nothing to copy and
    // leaves loaded false.
    val saved by container.tools.whatMatters.collectAsStateWithLifecycle(initialValue = null)
    // toSet drops duplicate lines and keeps first-seen order, so toggling a chip can never store a
    // role twice.
    val roles = CatchUp.splitLines(rolesText).toSet()
    val customRoles = CatchUp.splitLines(customText)

    // Fill the fields once from the saved entry.
    LaunchedEffect(saved) {
        val s = saved
        if (!loaded && s != null) {
            statement = s.statement
            // Only the first four lines are used, and missing ones become empty. With two stored
            // words, Value 3 and Value 4 stay blank, and a fifth stored word would not reach the
            // form.
            val words = CatchUp.splitLines(s.valueWords)
            value1 = words.getOrElse(0) { "" }
            value2 = words.getOrElse(1) { "" }
            value3 = words.getOrElse(2) { "" }
            value4 = words.getOrElse(3) { "" }
            rolesText = s.roles
            // Custom roles are rebuilt from the stored roles minus the suggestions, so a role
            // added in an earlier session comes back as its own chip.
            customText = CatchUp.joinLines(CatchUp.splitLines(s.roles).filter { it !in ROLE_SUGGESTIONS })
            loaded = true
        }
    }

    Column(Modifier.fillMaxSize()) {
        TopBar("What matters", actions.back) { TalkButton { actions.talk(null, null) } }
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Space.S4)
                .padding(bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            Text(
                "A sentence, a few words and the hats you wear. It helps when choosing what to give your energy to. All optional.",
                style = MaterialTheme.typography.bodyLarge, color = c.inkMuted,
            )
            SectionLabel("In this season, I want to be someone who…")
            PadsTextField(statement, { statement = it }, "In your own words", singleLine = false, maxLength = 240, maxLines = 2)
            SectionLabel("Values I care about (up to 4)")
            PadsTextField(value1, { value1 = it }, "Value 1", maxLength = 30)
            PadsTextField(value2, { value2 = it }, "Value 2", maxLength = 30)
            PadsTextField(value3, { value3 = it }, "Value 3", maxLength = 30)
            PadsTextField(value4, { value4 = it }, "Value 4", maxLength = 30)
            SectionLabel("The hats I wear")
            // Suggestions come first, then custom roles that are not already suggestions, so a
            // custom entry equal to a suggestion shows one chip, not two.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Space.S2),
                verticalArrangement = Arrangement.spacedBy(Space.S2),
            ) {
                (ROLE_SUGGESTIONS + customRoles.filter { it !in ROLE_SUGGESTIONS }).forEach { role ->
                    val selected = role in roles
                    // Toggling rebuilds rolesText from the set with this role removed or added.
                    // For example, with roles {Parent, Friend}, tapping Friend stores just Parent.
                    PadsChip(role, selected = selected, onClick = {
                        val next = if (selected) roles - role else roles + role
                        rolesText = CatchUp.joinLines(next.toList())
                    })
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Space.S2)) {
                PadsTextField(customRole, { customRole = it }, "Add your own", modifier = Modifier.weight(1f), maxLength = 30)
                // Trims the entry, records it in customText only if it is not there yet, selects
                // it and clears the field. A name equal to a suggestion is still written to
                // customText, but the chip list filters it out, so only the suggestion chip turns
                // selected.
                QuietButton("Add", onClick = {
                    val role = customRole.trim()
                    if (role.isNotEmpty()) {
                        if (role !in customRoles) customText = CatchUp.joinLines(customRoles + role)
                        rolesText = CatchUp.joinLines((roles + role).toList())
                        customRole = ""
                    }
                }, enabled = customRole.isNotBlank(), compact = true)
            }
            InfoNote(
                "Saved only on this phone, encrypted. Your values appear as a gentle reminder when you write why a goal matters.",
                icon = Icons.Rounded.Info,
            )
            PrimaryButton(
                "Save",
                onClick = {
                    scope.launch {
                        // Values are trimmed and blanks dropped before saving, so gaps close up.
                        // With Value 1 empty and Value 2 "calm", only "calm" is saved, and the
                        // next load puts it in Value 1. Roles are passed in the set's order.
                        container.tools.saveWhatMatters(
                            statement.trim(),
                            listOf(value1, value2, value3, value4).map { it.trim() }.filter { it.isNotEmpty() },
                            roles.toList(),
                        )
                        // Back runs inside the same coroutine, only after saveWhatMatters has
                        // returned.
                        actions.back()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Lists the stored anchors and uses one sheet for both adding a new anchor and editing an existing
 * one.
 */
@Composable
fun AnchorsScreen(actions: AppActions) {
    val container = appContainer()
    val scope = rememberCoroutineScope()
    val c = PadsTheme.colors
    val anchors by container.tools.anchors.collectAsStateWithLifecycle(emptyList())
    // editing and adding are kept as MutableState holders as well as delegated vars, because
    // saveAnchor and removeAnchor take the holders themselves.
    val editingState = remember { mutableStateOf<AnchorEntity?>(null) }
    var editing by editingState
    val addingState = remember { mutableStateOf(false) }
    var adding by addingState

    Column(Modifier.fillMaxSize()) {
        TopBar("Anchors", onBack = actions.back, actions = { TalkButton { actions.talk(null, null) } })
        LazyColumn(
            contentPadding = PaddingValues(start = Space.S4, end = Space.S4, bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            item { InfoNote("Stored on this phone only. Never sent to our servers.") }
            // The empty state's action opens the same add sheet as the button shown under a
            // non-empty list.
            if (anchors.isEmpty()) {
                item {
                    EmptyState("Add your first anchor", "A tiny habit you return to. Keep it simple.", Icons.Rounded.Anchor,
                        actionLabel = "Add anchor", onAction = { adding = true })
                }
            } else {
                // All anchor cards sit in one lazy item as a plain Column, so the whole list is
                // composed in one piece. Tapping a card opens the sheet for that anchor.
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(Space.S3)) {
                        anchors.forEach { a ->
                            PadsCard(Modifier.clickable { editing = a }) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Icon(Icons.Rounded.Anchor, "Anchor", tint = c.textMuted)
                                    Spacer(Modifier.width(Space.S3))
                                    Text(a.text, style = MaterialTheme.typography.bodyLarge, color = c.textPrimary)
                                }
                            }
                        }
                    }
                }
                // The add button shows only below four anchors; at four or more a note replaces
                // it. A fifth add is refused by the repository, and saveAnchor says so.
                if (anchors.size < ToolLimits.ANCHORS) item {
                    GhostButton("Add another anchor", onClick = { adding = true })
                } else item {
                    Text("Up to four anchors is the sweet spot.", style = MaterialTheme.typography.labelSmall,
                        color = c.textMuted, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                }
            }
            item {
                Text("Talk about this with Pads anytime. Small support, not therapy.", style = MaterialTheme.typography.bodySmall, color = c.inkMuted)
            }
        }
    }

    // Sheet for adding a new anchor or editing the selected one.
    if (adding || editing != null) {
        // A snapshot of the anchor being edited; null means the sheet is adding a new anchor.
        val existing = editing
        // Keyed on the anchor id, so opening a different anchor starts from that anchor's own
        // text, while a new anchor, with a null id, starts empty.
        val textState = remember(existing?.id) { mutableStateOf(existing?.text ?: "") }
        var text by textState
        // confirm and saving are remembered inside this conditional block, so they are forgotten
        // when the sheet leaves composition and start false the next time it opens.
        var confirm by remember { mutableStateOf(false) }
        var saving by remember { mutableStateOf(false) }
        // Dismissing clears both flags. That removes the sheet and drops its remembered text,
        // confirm and saving state.
        PadsSheet(onDismiss = { adding = false; editing = null }) {
            SheetTitle(if (existing == null) "New anchor" else "Anchor", "Something small that steadies your day.")
            PadsTextField(text, { text = it },
                label = "Anchor", placeholder = "A walk before lunch", maxLength = 60)
            // saving is set before the launch and is not set back in this block, so Save stays
            // disabled until the sheet closes. A second tap therefore cannot start another save.
            PrimaryButton(
                "Save",
                enabled = text.isNotBlank() && !saving,
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    saving = true
                    scope.launch {
                        // saveAnchor receives the text holder and both flag holders rather than
                        // their current values.
                        saveAnchor(existing, container, actions, textState, addingState, editingState)
                    }
                },
            )
            if (existing != null) DangerButton("Remove anchor", onClick = { confirm = true }, enabled = true)
        }
        // The dialog needs an existing anchor. onConfirm clears confirm and editing straight away,
        // without waiting for removeAnchor, so the sheet closes at once.
        if (confirm && existing != null) ConfirmDialog(
            title = "Remove this anchor?",
            body = "\"${existing.text}\" will be removed from this phone.",
            confirmLabel = "Remove",
            onConfirm = {
                scope.launch { removeAnchor(container, existing, editingState) }
                confirm = false; editing = null
            },
            onDismiss = { confirm = false },
        )
    }
}

// Words -----------------------------------------------------------------------------
// The words screen lists saved words, filters them by life area, and opens a sheet to add or
// edit one.

@Composable
fun WordsScreen(actions: AppActions) {
    val container = appContainer(); val c = PadsTheme.colors
    // Left as State rather than delegated, because the list builder needs it to tell an empty
    // store apart from a filter that hides everything.
    val words = container.tools.words.collectAsStateWithLifecycle(emptyList())
    val filter = remember { mutableStateOf<LifeArea?>(null) }
    val editing = remember { mutableStateOf<WordsEntity?>(null) }
    val adding = remember { mutableStateOf(false) }
    // A null filter shows every set. Otherwise the stored area string must parse to the chosen
    // area, so a set with a blank or unknown area is hidden by any filter.
    val shown = words.value.filter { filter.value == null || LifeArea.fromOrNull(it.area) == filter.value }

    Column(Modifier.fillMaxSize()) {
        TopBar("Words to keep", onBack = actions.back) { TalkButton { actions.talk(null, null) } }
        LazyColumn(contentPadding = PaddingValues(start = Space.S4, end = Space.S4, bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3)) {
            wordsScreenLazyContent(shown, c, filter, adding, words, editing)
        }
    }
    // One sheet serves both add and edit; a null editing.value means a new set.
    if (adding.value || editing.value != null) {
        WordsSheet(existing = editing.value, onDismiss = { adding.value = false; editing.value = null }, toast = actions.toast)
    }
}

// Content of the words list: header, area filter, add button, empty state and one card per kept set.
private fun LazyListScope.wordsScreenLazyContent(
    shown: List<WordsEntity>,
    c: PadsColors,
    filter: MutableState<LifeArea?>,
    adding: MutableState<Boolean>,
    words: State<List<WordsEntity>>,
    editing: MutableState<WordsEntity?>,
) {
    // Builds the list as separate lazy items in a fixed order: divider, area filter, add button,
    // the empty state only when nothing is shown, then one card per shown set.
    item { HorizontalDivider(color = c.line) }
    item { Column {
        SectionLabel("Filter by area")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2)) {
            // Tapping the selected area clears the filter, and tapping another area switches to
            // it, so at most one area is chosen at a time.
            LifeArea.entries.forEach { a ->
                PadsChip(a.title, filter.value == a, { filter.value = if (filter.value == a) null else a })
            }
        }
    } }
    item {
        DangerButton(label = "Add a set of words", onClick = { adding.value = true }, outline = true)
    }

    if (shown.isEmpty()) {
        // The body separates the two empty cases: no words stored at all gives the invitation,
        // while stored words hidden by the filter give the per-area message.
        item {
            EmptyState(
                title = "Nothing kept here yet",
                body = if (words.value.isEmpty()) "Add sets of words to read before sleep — from art, poems, or speeches."
                else "Nothing kept for this area yet."
            )
        }
    }

    // Each card is keyed by its id with a "w" prefix, so lazy items keep their identity when the
    // filter changes or a set is edited.
    shown.forEach { w ->
        item(key = "w${w.id}") {
            Card(modifier = Modifier.fillMaxWidth().clickable { editing.value = w }) {
                Column(modifier = Modifier.padding(Space.S4), verticalArrangement = Arrangement.spacedBy(Space.S3)) {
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
                        // A blank source or area adds no chip. An area that does not parse is
                        // shown as its raw stored string, still in the moss accent.
                        w.source.takeIf { it.isNotBlank() }?.let { MetaChip(it) }
                        w.area.takeIf { it.isNotBlank() }?.let { MetaChip(LifeArea.fromOrNull(it)?.title ?: it, accent = c.moss) }
                    }
                }
            }
        }
    }
}

// A small label that is not clickable: the source or the area of a kept set.
@Composable
private fun MetaChip(text: String, accent: Color? = null) {
    val c = PadsTheme.colors
    // A null accent falls back to the muted ink colour, which is how the source chip is drawn.
    Text(
        text,
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(c.surfaceSunken).padding(horizontal = Space.S2, vertical = Space.S1),
        color = accent ?: c.inkMuted,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Add and edit sheet for one set of words. The delete dialog is drawn beside the sheet and shares
 * its confirm flag.
 */
@Composable
private fun WordsSheet(existing: WordsEntity?, onDismiss: () -> Unit, toast: (String) -> Unit) {
    val container = appContainer(); val scope = rememberCoroutineScope(); val c = PadsTheme.colors
    // These remember calls have no key on existing, so start values are read only when the sheet
    // enters composition. The caller removes the sheet on dismiss, so each opening starts again
    // from existing or from empty.
    var text by remember { mutableStateOf(existing?.text ?: "") }
    var source by remember { mutableStateOf(existing?.source ?: "") }
    // A missing or unparsable stored area starts as null, which selects the None chip.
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
            horizontalArrangement = Arrangement.spacedBy(Space.S2),
            verticalArrangement = Arrangement.spacedBy(Space.S2),
        ) {
            // None clears the link. The area chips are single-choice, and tapping the chosen area
            // again keeps it chosen rather than clearing it.
            PadsChip("None", area == null, { area = null })
            LifeArea.entries.forEach { a -> PadsChip(a.title, area == a, { area = a }) }
        }
        PrimaryButton(
            text = "Save",
            onClick = {
                scope.launch {
                    // Text and source are passed as typed, with no trimming here. The sheet closes
                    // and the toast shows only after saveWords has returned.
                    container.tools.saveWords(existing, text, source, area); onDismiss(); toast("Saved privately")
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = text.isNotBlank(),
        )
        if (existing != null) {
            DangerButton(label = "Delete", onClick = { confirm = true }, outline = true)
        }
    }

    // Shown only for an existing set. The dialog stays up until deleteWords returns, then its flag
    // is cleared, the sheet is dismissed and the toast shows.
    if (confirm && existing != null) {
        ConfirmDialog(
            title = "Delete these words?",
            body = "They will be removed from this phone.",
            confirmLabel = "Delete",
            onConfirm = {
                scope.launch {
                    container.tools.deleteWords(existing)
                    confirm = false
                    onDismiss(); toast("Deleted")
                }
            },
            onDismiss = { confirm = false },
        )
    }
}

// Season review ---------------------------------------------------------------------

@Composable
fun ReviewsScreen(actions: AppActions) {
    val container = appContainer()
    val c = PadsTheme.colors
    // Kept as State and handed to ReviewRows, which draws the rows inside the bordered card below.
    val reviews = container.tools.reviews.collectAsStateWithLifecycle(emptyList())
    Column(Modifier.fillMaxSize()) {
        TopBar(
            title = "Season review",
            onBack = actions.back,
            actions = { TalkButton { actions.talk(null, null) } },
        )
        LazyColumn(
            contentPadding = PaddingValues(start = Space.S4, end = Space.S4,
                bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            item { ReviewsHint(c) }
            item { StartReviewButton(actions) }
            // With no reviews, only the hint and the start button show. There is no label and no
            // empty card.
            if (reviews.value.isNotEmpty()) {
                item { SectionLabel("Completed reviews") }
                item {
                    // One bordered surface wraps all the completed rows, so they read as a single
                    // grouped card.
                    Surface(
                        color = c.bgSurface,
                        shape = PadsShapes.large,
                        border = BorderStroke(1.dp, c.border),
                    ) {
                        Column(Modifier.fillMaxWidth()) {
                            ReviewRows(reviews, c, actions)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Season review editor: a new review when [id] is 0, otherwise the stored review with that id.
 */
@Composable
fun ReviewScreen(id: Long, actions: AppActions) {
    val container = appContainer()
    val scope = rememberCoroutineScope()
    val c = PadsTheme.colors
    // rememberSaveable: the loaded flag and the typed text survive configuration changes.
    val loaded = rememberSaveable { mutableStateOf(id == 0L) }
    val wentWell = rememberSaveable { mutableStateOf("") }
    val learned = rememberSaveable { mutableStateOf("") }
    val carry = rememberSaveable { mutableStateOf("") }
    val setDown = rememberSaveable { mutableStateOf("") }
    // Per-area lines kept as one encoded string, decoded on each composition.
    val areaText = rememberSaveable { mutableStateOf("") }
    // existing, saving and confirm use plain remember. After recreation, existing is null again
    // until the effect fetches the review once more.
    val existing = remember { mutableStateOf<SeasonReviewEntity?>(null) }
    val saving = remember { mutableStateOf(false) }
    val confirm = remember { mutableStateOf(false) }
    val areaLines = SeasonReview.decodeAreas(areaText.value)

    LaunchedEffect(id) {
        if (id == 0L) return@LaunchedEffect
        // If no review is found the effect returns early and existing stays null. For a nonzero
        // id, Save then remains disabled and Delete never shows.
        val r = container.tools.getReview(id) ?: return@LaunchedEffect
        existing.value = r
        // Only fill the fields once, so text restored after recreation is not overwritten.
        if (!loaded.value) {
            wentWell.value = r.wentWell
            learned.value = r.learned
            carry.value = r.carryForward
            setDown.value = r.setDown
            areaText.value = r.areaLines
            loaded.value = true
        }
    }

    // A stored review keeps its own label, and a new one takes a label built from today's date.
    val label = existing.value?.label ?: SeasonReview.label(LocalDays.today())
    // Whitespace-only fields count as empty. For example, four blank answers plus one area line
    // "rest" still enable Save.
    val hasText = listOf(wentWell.value, learned.value, carry.value, setDown.value).any(String::isNotBlank) ||
        areaLines.values.any(String::isNotBlank)

    Column(Modifier.fillMaxSize()) {
        TopBar(label, actions.back) { TalkButton { actions.talk(null, null) } }
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Space.S4)
                .padding(bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3)
        ) {
            Text("Answer as much or as little as you like.", color = c.inkMuted, style = MaterialTheme.typography.bodyLarge)
            PadsTextField(wentWell.value, { wentWell.value = it }, "What went well", singleLine = false, maxLength = 800, minLines = 2)
            PadsTextField(learned.value, { learned.value = it }, "What I learned", singleLine = false, maxLength = 800, minLines = 2)
            PadsTextField(carry.value, { carry.value = it }, "What to carry forward", singleLine = false, maxLength = 800, minLines = 2)
            PadsTextField(setDown.value, { setDown.value = it }, "What to set down", singleLine = false, maxLength = 800, minLines = 2)
            SectionLabel("A line for each area (optional)")
            // Each area field edits one entry of the decoded map, and every change is re-encoded
            // into areaText through onAreaValueChanged.
            LifeArea.entries.forEach { a ->
                PadsTextField(
                    areaLines[a].orEmpty(),
                    { onAreaValueChanged(areaLines, a, areaText, it) },
                    a.title,
                    supportingText = a.summary,
                    maxLength = 240
                )
            }
            // Save needs four things: loading done, some text, no save in flight and, for a stored
            // review, the entity itself. After recreation loaded is already true but existing is
            // null until the fetch returns, so the last check keeps Save off until then.
            PrimaryButton(
                "Save",
                {
                    // While the save runs, Save is disabled, so a second tap cannot start
                    // another save. A null existing makes it a new review; otherwise the stored
                    // review is updated in place.
                    onSaveClicked(scope, saving, container, label, areaLines, actions, existing, wentWell, learned, carry, setDown)
                },
                Modifier.fillMaxWidth(),
                enabled = loaded.value && hasText && !saving.value && (id == 0L || existing.value != null)
            )
            // Delete is offered only after a stored review has been loaded.
            if (existing.value != null) {
                DangerButton("Delete this review", { confirm.value = true }, enabled = true)
            }
        }
    }

    if (confirm.value) {
        // The dialog needs the loaded entity for its label. If confirm is set but there is no
        // entity, nothing is shown.
        existing.value?.let { r ->
            ConfirmDialog(
                title = "Delete this review?",
                body = "\"${r.label}\" will be removed from this phone.",
                confirmLabel = "Delete",
                onConfirm = {
                    onDeleteConfirmed(scope, confirm, container, r, actions)
                },
                onDismiss = { confirm.value = false }
            )
        }
    }
}

// Small helpers that read and write the review screen's state slots and the callbacks that save
// or delete a season review.

private fun reviewLoaded(loaded: MutableState<Boolean>) = loaded.value
/**
 * Each getter and setter reads or writes one MutableState slot owned by ReviewScreen. The internal
 * getters are visible to the rest of the module.
 */
private fun setReviewLoaded(loaded: MutableState<Boolean>, value: Boolean) { loaded.value = value }
internal fun reviewWentWell(wentWell: MutableState<String>) = wentWell.value
private fun setReviewWentWell(wentWell: MutableState<String>, value: String) { wentWell.value = value }
internal fun reviewLearned(learned: MutableState<String>) = learned.value
private fun setReviewLearned(learned: MutableState<String>, value: String) { learned.value = value }
internal fun reviewCarry(carry: MutableState<String>) = carry.value
private fun setReviewCarry(carry: MutableState<String>, value: String) { carry.value = value }
internal fun reviewSetDown(setDown: MutableState<String>) = setDown.value
private fun setReviewSetDown(setDown: MutableState<String>, value: String) { setDown.value = value }
private fun reviewAreaText(areaText: MutableState<String>) = areaText.value
private fun setReviewAreaText(areaText: MutableState<String>, value: String) { areaText.value = value }
internal fun reviewExisting(existing: MutableState<SeasonReviewEntity?>) = existing.value
private fun setReviewExisting(existing: MutableState<SeasonReviewEntity?>, value: SeasonReviewEntity?) { existing.value = value }
private fun reviewSaving(saving: MutableState<Boolean>) = saving.value
private fun setReviewSaving(saving: MutableState<Boolean>, value: Boolean) { saving.value = value }
private fun reviewConfirm(confirm: MutableState<Boolean>) = confirm.value
private fun setReviewConfirm(confirm: MutableState<Boolean>, value: Boolean) { confirm.value = value }
private fun onAreaValueChanged(
    areaLines: Map<LifeArea, String>,
    a: LifeArea,
    areaText: MutableState<String>,
    v: String,
) {
    // Copies the current decoded map and replaces one area's line, so the other areas keep their
    // text. The result is encoded back into the single saveable string.
    val next = areaLines.toMutableMap().also { it[a] = v }
    setReviewAreaText(areaText, SeasonReview.encodeDraft(next))
}
private fun onSaveClicked(
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    container: AppContainer,
    label: String,
    areaLines: Map<LifeArea, String>,
    actions: AppActions,
    existing: MutableState<SeasonReviewEntity?>,
    wentWell: MutableState<String>,
    learned: MutableState<String>,
    carry: MutableState<String>,
    setDown: MutableState<String>,
) {
    // saving is set before the coroutine is launched and nothing in this function sets it back, so
    // Save stays disabled while persistReview runs.
    setReviewSaving(saving, true)
    scope.launch {
        // The label and the area map are values captured at the time of the tap, while existing
        // and the four answers are passed as holders.
        persistReview(container, label, areaLines, actions, existing, wentWell, learned, carry, setDown)
    }
}
private fun onDeleteConfirmed(
    scope: CoroutineScope,
    confirm: MutableState<Boolean>,
    container: AppContainer,
    r: SeasonReviewEntity,
    actions: AppActions,
) {
    // The dialog is closed before the removal is launched, so it does not wait on removeReview.
    setReviewConfirm(confirm, false)
    scope.launch { removeReview(container, r, actions) }
}
