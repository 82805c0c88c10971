package consulting.helix.pads.ui.toolbox

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import consulting.helix.pads.data.db.ResourceEntity
import consulting.helix.pads.ui.components.EmptyState
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import java.io.File
import kotlinx.coroutines.launch

@Composable
fun ResourceScreen(padId: Long, resourceId: Long, onBack: () -> Unit) {
    val container = LocalAppContainer.current
    val actions = LocalAppActions.current
    val scope = rememberCoroutineScope()
    // The resource is shown only if it belongs to this pad; a missing row or one from another pad
    // leaves it null, so the error state appears. New ids restart the load.
    val resource by produceState<ResourceEntity?>(null, padId, resourceId) { container.repository.getResource(resourceId)?.let { if (it.padId == padId) value = it } }

    Scaffold(
        containerColor = PadsTheme.colors.surface,
        topBar = { MomentumHeader("Resource", onBack = onBack) },
    ) { padding ->
        val r = resource
        if (r == null) {
            EmptyState(
                icon = Icons.Outlined.HelpOutline,
                title = "Couldn't open this resource.",
                desc = "It may have been deleted on another device. Nothing was changed.",
                modifier = Modifier.padding(padding),
            )
        } else {
            // Lives inside the loaded branch, so it resets to false if the resource turns null.
            var confirmDelete by remember { mutableStateOf(false) }
            ColumnScroll(Modifier.padding(padding).padding(horizontal = Space.s6, vertical = Space.s4), verticalArrangement = Arrangement.spacedBy(Space.s4)) {
                EyebrowRow { ResourceTypeChip(r) }
                TitleText(r.title, style = PadsTheme.type.title)
                when (r.type) {
                    // Only http and https links are opened; any other scheme, or a string that
                    // fails to parse, shows a toast instead.
                    ResourceType.LINK -> ActionButton(text = "Open link locally", modifier = Modifier.fillMaxWidth(), tertiary = true, onClick = {
                        val uri = runCatching { Uri.parse(r.uri) }.getOrNull()?.takeIf { it.scheme == "http" || it.scheme == "https" }
                        if (uri == null) actions.toast("This link can't be opened locally") else actions.openUri(uri) { actions.toast("No app available to open this link") }
                    })
                    ResourceType.TEXT -> TextContent(container, r)
                    ResourceType.IMAGE, ResourceType.AUDIO, ResourceType.VIDEO, ResourceType.FILE, ResourceType.PDF -> FileResourceContent(container, r)
                }
                ActionButton(text = "Delete", icon = Icons.Outlined.DeleteOutline, tertiary = true, destructive = true,
                    modifier = Modifier.padding(top = Space.s4), onClick = { confirmDelete = true })
                Text("Removing this removes it from every device. Already-shared copies can't be recalled.", style = PadsTheme.type.caption, color = PadsTheme.colors.textTertiary)
            }
            if (confirmDelete) {
                ConfirmDialog("Delete ${r.title}?", "It will be removed from every device via sync. Shared copies can't be recalled.",
                    confirmLabel = "Delete", destructive = true, onDismiss = { confirmDelete = false }) {
                    // Cleared before the delete starts, so the dialog closes at once and can't
                    // confirm twice.
                    confirmDelete = false
                    // Runs in this screen's scope, so it is cancelled if the screen leaves
                    // composition first.
                    scope.launch { container.resources.delete(r.id, actor(container)); actions.toast("Deleted") }
                }
            }
        }
    }
}

@Composable
private fun PdfViewer(file: File) {
    val c = PadsTheme.colors
    // A failed open is kept as a failed Result rather than thrown, so the message below can be
    // shown. A new file opens a new document.
    val doc = remember(file) { runCatching { PdfDoc(file) } }
    // Closes the document when this viewer leaves or the file changes. A failing close is ignored.
    DisposableEffect(doc) { onDispose { runCatching { doc.getOrNull()?.close() } } }
    val d = doc.getOrNull()
    if (d == null) {
        EmptyState("This PDF couldn't be opened", "It may be damaged or protected. Nothing was shared.")
        return
    }
    LazyColumn(
        contentPadding = PaddingValues(Space.s4),
        verticalArrangement = Arrangement.spacedBy(Space.s3),
    ) {
        item {
            Text("${d.pageCount} page${if (d.pageCount == 1) "" else "s"}", style = PadsTheme.type.label, color = c.textTertiary)
        }
        // At most 200 pages get rows, though the header above still shows the full page count.
        items(d.pageCount.coerceAtMost(200)) { i ->
            val bitmap = remember(d, i) { runCatching { d.renderPage(i, width = 1024) }.getOrNull() }
            if (bitmap != null) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "PDF page ${i + 1}",
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth,
                )
            } else {
                Text("Couldn't render page ${i + 1}", style = PadsTheme.type.caption, color = c.textTertiary)
            }
        }
    }
}
