package consulting.helix.pads.ui.toolbox

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import consulting.helix.pads.data.db.ResourceEntity
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.ConfirmDialog
import consulting.helix.pads.ui.components.EmptyState
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.theme.PadsTheme

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The full-screen resource viewer: loads a stored entity and its file, then
 * shows a viewer, an error, or a delete confirmation.
 */
@Composable
fun ResourceScreen(id: Long, actions: AppActions) {
    val container = appContainer()
    val scope = rememberCoroutineScope()
    // Keyed on id, so a new id reloads. The value stays null until the lookup finishes, and the
    // delete button and viewer wait for it.
    val resource = produceState<ResourceEntity?>(initialValue = null, id) {
        value = container.toolbox.get(id)
    }.value

    // Whether the "remove this file?" dialog is open.
    var confirmDelete by remember { mutableStateOf(false) }

    val c = PadsTheme.colors
    val r = resource

    // Release the toolbox's resources when the screen goes away.
    DisposableEffect(Unit) {
        // Keyed on Unit, so this runs only when the screen leaves composition, not when id
        // changes.
        onDispose { container.toolbox.releaseResources() }
    }

    Column(Modifier.fillMaxSize()) {
        TopBar(
            title = resource?.title.orEmpty(), onBack = actions.back,
            actions = {
                if (resource != null) {
                    IconButton(onClick = { confirmDelete = true }) {
                        DeleteIcon(tint = c.onCard)
                    }
                }
            },
        )
        if (r != null) {
            // Opened on the IO dispatcher and keyed on r.id. Null means still opening; a failed
            // Result means it could not be opened.
            val file = produceState<Result<java.io.File>?>(initialValue = null, r.id) {
                value = withContext(Dispatchers.IO) { container.toolbox.openResourceFile(r) }
            }.value
            // Three distinct states: still opening, failed to open (an error),
            // and opened fine.
            when {
                file == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = c.primary)
                }
                file.isFailure -> EmptyState(
                    title = "This file couldn't be opened",
                    body = "It may be damaged. You can remove it and add it again.",
                )
                // The failure branch comes first, so getOrThrow only sees a success here. The
                // match is exact and case-sensitive; any other kind goes to the audio player.
                r.kind == "PDF" -> PdfViewer(file.getOrThrow())
                else -> AudioPlayer(file.getOrThrow(), r.title)
            }
        }
    }
    if (confirmDelete && r != null) {
        ConfirmDialog(
            title = "Remove this file?",
            body = "\"${r.title}\" will be deleted from this phone.",
            confirmLabel = "Remove",
            onConfirm = {
                scope.launch {
                    // The dialog closes first, and back runs only after delete returns.
                    confirmDelete = false
                    container.toolbox.delete(r)
                    actions.back()
                }
            },
            onDismiss = { confirmDelete = false },
        )
    }
}
