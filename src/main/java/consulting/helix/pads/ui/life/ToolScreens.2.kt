package consulting.helix.pads.ui.life

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.data.db.AnchorEntity
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.Caption
import consulting.helix.pads.ui.components.ConfirmDialog
import consulting.helix.pads.ui.components.DangerButton
import consulting.helix.pads.ui.components.GhostButton
import consulting.helix.pads.ui.components.PIcon
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.components.PadsIcons
import consulting.helix.pads.ui.components.PadsSheet
import consulting.helix.pads.ui.components.PadsTextField
import consulting.helix.pads.ui.components.PrimaryButton
import consulting.helix.pads.ui.components.PrivacyNote
import consulting.helix.pads.ui.components.SheetTitle
import consulting.helix.pads.ui.components.TalkButton
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import kotlinx.coroutines.launch

@Composable
fun AnchorsScreen(actions: AppActions) {
    val container = appContainer()
    val scope = rememberCoroutineScope()
    val c = PadsTheme.colors
    // Starts as an empty list, so the first-anchor card can show briefly until the flow emits
    // stored anchors.
    val anchors by container.tools.anchors.collectAsStateWithLifecycle(emptyList())
    var editing by remember { mutableStateOf<AnchorEntity?>(null) }
    var adding by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize()) {
        TopBar("Anchors", onBack = actions.back, actions = { TalkButton { actions.talk(null, null) } })
        LazyColumn(
            contentPadding = PaddingValues(start = Space.S4, end = Space.S4, bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            item { PrivacyNote("Stored on this phone only. Never sent to our servers.") }
            if (anchors.isEmpty()) {
                item {
                    SectionCard(PadsIcons.HomeAnchors, "Add your first anchor", "A tiny habit you return to. Keep it simple.") {
                        PrimaryButton("Add anchor", onClick = { adding = true })
                    }
                }
            } else {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(Space.S3)) {
                        anchors.forEach { a ->
                            PadsCard(Modifier.clickable { editing = a }) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    PIcon(PadsIcons.HomeAnchors, "Anchor", tint = c.textMuted)
                                    Spacer(Modifier.width(Space.S3))
                                    Text(a.text, style = MaterialTheme.typography.bodyLarge, color = c.textPrimary)
                                }
                            }
                        }
                    }
                }
                // The add button shows only below four anchors; at four or more a note replaces
                // it. Nothing here blocks saving past four.
                if (anchors.size < 4) item {
                    GhostButton("Add another anchor", onClick = { adding = true })
                } else item {
                    Text("Up to four anchors is the sweet spot.", style = MaterialTheme.typography.labelSmall,
                        color = c.textMuted, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                }
            }
            item {
                Caption("Talk about this with Pads anytime. Small support, not therapy.")
            }
        }
    }

    // Sheet for adding a new anchor or editing the selected one.
    if (adding || editing != null) {
        // Captured once so the lambdas below keep the anchor this sheet opened with, even after
        // editing is cleared.
        val existing = editing
        // Keyed by id so opening a different anchor refills the field, while adding (null key)
        // starts empty.
        var text by remember(existing?.id) { mutableStateOf(existing?.text ?: "") }
        var confirm by remember { mutableStateOf(false) }
        // This state lives only while the sheet is shown, so reopening the sheet starts with
        // saving and confirm false again.
        var saving by remember { mutableStateOf(false) }
        // Clears both flags because either one alone keeps the sheet open.
        PadsSheet(onDismiss = { adding = false; editing = null }) {
            SheetTitle(if (existing == null) "New anchor" else "Anchor", "Something small that steadies your day.")
            PadsTextField(text, { text = it },
                label = "Anchor", placeholder = "A walk before lunch", maxLength = 60)
            PrimaryButton(
                "Save",
                enabled = text.isNotBlank() && !saving,
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    saving = true
                    scope.launch {
                        // The sheet closes only after the write returns, and saving stays true
                        // until then so repeated taps cannot add the same anchor twice.
                        if (existing == null) container.tools.addAnchor(text)
                        else container.tools.updateAnchor(existing.copy(text = text))
                        adding = false; editing = null
                    }
                },
            )
            if (existing != null) DangerButton("Remove anchor", onClick = { confirm = true }, enabled = true)
        }
        // Removal is launched without waiting, so the sheet closes at once, before the row is
        // gone.
        if (confirm && existing != null) ConfirmDialog(
            title = "Remove this anchor?",
            message = "\"${existing.text}\" will be removed from this phone.",
            confirmText = "Remove",
            onConfirm = {
                scope.launch { container.tools.removeAnchor(existing.id) }
                confirm = false; editing = null
            },
            onDismiss = { confirm = false },
        )
    }
}
