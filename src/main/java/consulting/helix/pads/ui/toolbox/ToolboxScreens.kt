/*
 * Renders the toolbox screens: a list that mixes built-in guides with files the user imported, a
 * reader for one guide, and a viewer for one stored file. ToolboxScreen collects the stored
 * resources and keeps the selected category and an importing flag, then hands them to
 * toolboxItems, which builds the rows of the lazy list. Picking a document imports it under
 * MY_FILES and navigates to its resource route. ResourceScreen loads the entity by id, opens its
 * file through the vault on the IO dispatcher, then shows PdfViewer or AudioPlayer, and calls
 * vault.closeAll when it leaves composition. All list texts come from a static composition local
 * whose default is a ToolboxStrings instance.
 */
package consulting.helix.pads.ui.toolbox

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.data.db.ResourceEntity
import consulting.helix.pads.domain.Guide
import consulting.helix.pads.domain.Guides
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.Routes
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.ConfirmDialog
import consulting.helix.pads.ui.components.EmptyState
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.components.PadsChip
import consulting.helix.pads.ui.components.QuietButton
import consulting.helix.pads.ui.components.SectionLabel
import consulting.helix.pads.ui.components.TalkButton
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.theme.PadsColors
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Guides + your files. */
@Composable
fun ToolboxScreen(actions: AppActions) {
    val container = appContainer()
    // Starts as an empty list until the flow emits, so the "My files" chip is absent on the first
    // frames even when files exist.
    val files by container.toolbox.resources.collectAsStateWithLifecycle(emptyList())
    // Saved across recreation. "All" is the value that turns filtering off for both guides and
    // files.
    var cat by rememberSaveable { mutableStateOf("All") }
    // While true, the import row is disabled and shows a progress bar. It is set before the import
    // starts and cleared when the import returns, whether it succeeded or failed.
    var importing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val c = PadsTheme.colors

    // ImportRow launches this picker. A null uri means the user cancelled, and then nothing
    // changes.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri ->
        if (uri != null) {
            importing = true
            scope.launch {
                // Runs in the screen's coroutine scope and yields a Result whose success value is
                // the new resource id.
                val result = container.toolbox.import(uri, MY_FILES)
                importing = false
                result.onSuccess { id ->
                    // Land in "My files" and open it.
                    cat = MY_FILES
                    actions.navigate(Routes.resource(id))
                }.onFailure { actions.toast(it.message ?: "This file couldn't be added.") }
            }
        }
    }

    // The order is "All", then every guide category, then MY_FILES, but only if at least one
    // stored resource carries that category.
    val categories = buildList {
        add("All")
        addAll(Guides.categories)
        if (files.any { it.category == MY_FILES }) add(MY_FILES)
    }
    // Guides and files use the same filter. With cat = MY_FILES, only guides whose category string
    // equals "My files" would remain.
    val guides = Guides.all.filter { cat == "All" || it.category == cat }
    val myFiles = files.filter { cat == "All" || it.category == cat }

    Column(Modifier.fillMaxSize()) {
        TopBar(title = "Toolbox", actions = { TalkButton { actions.talk(null, null) } })
        LazyColumn(
            contentPadding = PaddingValues(start = Space.S4, end = Space.S4, bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            // The category setter is passed as a lambda so chips in the list can change this
            // screen's state.
            toolboxItems(guides, myFiles, c, categories, cat, { cat = it }, actions, picker, importing)
        }
    }
}

/**
 * Used as the category given to imported resources, as the chip label and as the default catFiles
 * label, so these three must stay equal.
 */
private const val MY_FILES = "My files"

// Content of the toolbox list: header, category row, guides, imported files,
// a placeholder when both lists are empty, then the import row and its hint.
private fun LazyListScope.toolboxItems(
    guides: List<Guide>,
    myFiles: List<ResourceEntity>,
    c: PadsColors,
    categories: List<String>,
    cat: String,
    onCat: (String) -> Unit,
    actions: AppActions,
    picker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    importing: Boolean,
) {
    // Strings come from LocalStrings. Without a provider, staticCompositionLocalOf falls back to a
    // default ToolboxStrings().
    item { SectionLabel(LocalStrings.current.toolboxTitle) }
    // Choosing a category hands it back through onCat.
    item { CategoryRow(categories, cat, onCat) }
    // Guide ids are the lazy keys, so they must be unique among guides; LazyColumn rejects
    // duplicate keys.
    items(guides, key = { it.id }) { g -> ToolboxGuideItem(g, c, actions) }
    // File keys are prefixed so they never collide with guide ids
    items(myFiles, key = { "f" + it.id }) { r -> ToolboxFileItem(r, c, actions) }
    // The placeholder appears only when both filtered lists are empty, not when just one of them
    // is.
    if (guides.isEmpty() && myFiles.isEmpty()) {
        item {
            Text(
                LocalStrings.current.toolboxEmpty, fontSize = 12.sp,
                modifier = Modifier.padding(16.dp),
            )
        }
    }
    // The import row and hint come last in every category, including "All".
    item { ImportRow(importing, picker) }
    item { ImportHintRow(c) }
}

@Composable
private fun ToolboxGuideItem(g: Guide, c: PadsColors, actions: AppActions) {
    val s = LocalStrings.current
    // The guide's own category is reduced to one of three labels, which is shown as the row's meta
    // line.
    val cat    = g.mapCategory(s.catDocs, s.catNetwork, s.catRecovery)
    ResourceRow(Ic.Doc, c.sandSoft, g.title, cat) { actions.navigate(Routes.guide(g.id)) }
}

@Composable
private fun ToolboxFileItem(r: ResourceEntity, c: PadsColors, actions: AppActions) {
    val s = LocalStrings.current
    // Every file row shows the catFiles label, whatever category string the entity holds.
    ResourceRow(Ic.Doc, c.harbourSoft, r.title, s.catFiles) { actions.navigate(Routes.resource(r.id)) }
}

@Composable
private fun ImportRow(importing: Boolean, picker: ManagedActivityResultLauncher<Array<String>, Uri?>) {
    val s = LocalStrings.current
    val colors = MaterialTheme.colorScheme
    // Clipping comes before background and clickable so both the fill and the touch ripple follow
    // the rounded corners. The final padding sits inside the clickable area.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp).clip(RoundedCornerShape(12.dp))
            .background(colors.surface).border(1.dp, colors.outline, RoundedCornerShape(12.dp))
            .clickable(enabled = !importing) {
                // The filter allows PDFs and any audio type, the two kinds the repository keeps. The
                // launcher returns a nullable Uri, so its result handler must cope with null.
                picker.launch(arrayOf("application/pdf", "audio/*"))
            }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // While importing, a thin weighted progress bar takes the row's whole width and replaces
        // the label and icons.
        if (importing) {
            LinearProgressIndicator(
                modifier = Modifier.weight(1f).height(3.dp),
                color = colors.primary, trackColor = colors.background,
            )
        } else {
            // The icons pass null as their content description, so only the text is read out.
            Icon(Ic.Plus, null, tint = colors.primary, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(12.dp))
            Text(
                s.importFromDevice, fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold, color = colors.primary,
                modifier = Modifier.weight(1f),
            )
            Icon(Ic.Chevron, null, tint = colors.primary, modifier = Modifier.size(14.dp))
        }
    }
}

@Composable
private fun ImportHintRow(c: PadsColors) {
    val s = LocalStrings.current
    Text(
        s.toolboxImportHint, fontSize = 9.sp, color = c.dim,
        textAlign = TextAlign.Center, lineHeight = 13.sp,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
    )
    // Leaves space below the hint as the list's last item.
    Spacer(Modifier.height(16.dp))
}

/** The toolbox list's texts. */
private class ToolboxStrings(
    val toolboxTitle: String = "Guides and your files",
    val toolboxEmpty: String = "Nothing in this category yet.",
    val catDocs: String = "Practical",
    val catNetwork: String = "People",
    val catRecovery: String = "Wellbeing",
    val catFiles: String = MY_FILES,
    val importFromDevice: String = "Add a PDF or recording from this phone",
    val toolboxImportHint: String = "PDF and audio files up to 25 MB, encrypted and kept only on this phone.",
)

/**
 * Static local: the value is read once per composition, and changing a provided value recomposes
 * everything below it.
 */
private val LocalStrings = staticCompositionLocalOf { ToolboxStrings() }

/** Icons of the toolbox list. */
private object Ic {
    /**
     * Shared by guide and file rows. Only the background tint tells the two kinds apart.
     */
    val Doc = Icons.Rounded.Description
    val Plus = Icons.Rounded.Add
    val Chevron = Icons.AutoMirrored.Rounded.KeyboardArrowRight
}

/** Groups a guide's category under one of three labels: [recovery] for the mind and health,
 *  [network] for the people around you, [docs] for the rest. */
private fun Guide.mapCategory(docs: String, network: String, recovery: String): String = when (category) {
    "When my mind is racing", "Health and capacity" -> recovery
    "Preparing for marriage", "Family relationships" -> network
    else -> docs
}

/** One chip per category, scrolling sideways; the selected one is highlighted. */
@Composable
private fun CategoryRow(categories: List<String>, selected: String, onSelect: (String) -> Unit) {
    // Scrolls sideways, so any number of chips fits on one line.
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(Space.S2),
    ) {
        // A chip is selected when its label equals the current category string. Tapping it passes
        // that label back through onSelect.
        categories.forEach { cat -> PadsChip(label = cat, selected = cat == selected, onClick = { onSelect(cat) }) }
    }
}

// ---------- Shared ----------

@Composable
private fun ResourceRow(
    icon: ImageVector,
    tint: Color,
    title: String,
    meta: String,
    onClick: () -> Unit,
) {
    // Shared card for guides and files: a 48 dp tinted tile with the icon, then the title and a
    // muted meta line.
    val colors = PadsTheme.colors
    PadsCard(padding = Space.S4, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Space.S3)) {
            Box(
                Modifier.size(48.dp).clip(RoundedCornerShape(14.dp)).background(tint),
                contentAlignment = Alignment.Center,
            ) { Icon(icon, null, tint = colors.ink) }
            // Weight 1f gives the text column all the width left beside the icon tile.
            Column(Modifier.weight(1f)) {
                Text(title, color = colors.ink, style = MaterialTheme.typography.bodyMedium)
                Text(meta, color = colors.inkMuted, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
fun GuideScreen(id: String, actions: AppActions) {
    // byId can yield null. In that case the top bar reads "Toolbox" and a not-found state replaces
    // the body.
    val g = Guides.byId(id)
    // Saved across recreation. Once set to true, nothing here sets it back, so the guide stays
    // expanded.
    var more by rememberSaveable { mutableStateOf(false) }
    val c = PadsTheme.colors
    Column(Modifier.fillMaxSize()) {
        TopBar(g?.category ?: "Toolbox", onBack = actions.back, actions = { TalkButton(onClick = { actions.talk(null, null) }) })
        // The early return stops this composable after the top bar, so nothing below reads the
        // null guide.
        if (g == null) { EmptyState("Not found", "This guide isn't available."); return }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = Space.S4).padding(bottom = Space.S6), verticalArrangement = Arrangement.spacedBy(Space.S5)) {
            Text(g.title, style = MaterialTheme.typography.headlineSmall, color = c.ink)
            PadsCard { Text("The short version", style = MaterialTheme.typography.bodySmall, color = c.inkMuted); Text(g.summary, style = MaterialTheme.typography.bodyLarge, color = c.ink) }
            // The extra paragraphs and the further-reading line appear only after "Read more". The
            // button is hidden when more is empty.
            if (more) {
                g.more.forEach { Text(it, style = MaterialTheme.typography.bodyLarge, color = c.ink) }
                g.furtherReading?.let { Text("Further reading: $it", style = MaterialTheme.typography.bodyMedium, color = c.inkMuted) }
            } else if (g.more.isNotEmpty()) {
                QuietButton("Read more", onClick = { more = true }, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

/**
 * The full-screen resource viewer: loads a stored entity and its file, then
 * shows a viewer, an error, or a delete confirmation.
 */
@Composable
fun ResourceScreen(id: Long, actions: AppActions) {
    val container = appContainer()
    val scope = rememberCoroutineScope()
    // Keyed on id, so a new id loads again. The value is null until get returns, and stays null if
    // get yields null.
    val resource = produceState<ResourceEntity?>(initialValue = null, id) {
        value = container.toolbox.get(id)
    }.value

    // Whether the "remove this file?" dialog is open.
    var confirmDelete by remember { mutableStateOf(false) }

    val c = PadsTheme.colors
    val r = resource

    // Release the toolbox's resources when the screen goes away.
    DisposableEffect(Unit) {
        // Keyed on Unit, so closeAll runs once, when this screen leaves composition, not when the
        // id changes.
        onDispose { container.toolbox.vault.closeAll() }
    }

    Column(Modifier.fillMaxSize()) {
        TopBar(
            title = resource?.title.orEmpty(), onBack = actions.back,
            actions = {
                if (resource != null) {
                    // The delete action appears only once the entity has loaded.
                    IconButton(onClick = { confirmDelete = true }) {
                        DeleteIcon(tint = c.onCard)
                    }
                }
            },
        )
        if (r != null) {
            // Keyed on r.id. runCatching turns any exception from openToCache into a failed
            // Result. The extension comes from the MIME type, so "application/pdf" gives "pdf",
            // and an unknown type gives "bin".
            val file = produceState<Result<File>?>(initialValue = null, r.id) {
                value = withContext(Dispatchers.IO) {
                    runCatching {
                        container.toolbox.vault.openToCache(r.fileName, MimeTypeMap.getSingleton().getExtensionFromMimeType(r.mimeType) ?: "bin")
                    }
                }
            }.value
            // Three distinct states: still opening, failed to open (an error),
            // and opened fine.
            when {
                // A null Result means the file is still being opened, so a spinner is centred.
                file == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = c.primary)
                }
                file.isFailure -> EmptyState(
                    title = "This file couldn't be opened",
                    body = "It may be damaged. You can remove it and add it again.",
                )
                // getOrThrow can't throw here, because failures are caught by the branch above.
                // Any kind other than "PDF" goes to the audio player.
                r.kind == "PDF" -> PdfViewer(file.getOrThrow())
                else -> AudioPlayer(file.getOrThrow(), r.title)
            }
        }
    }
    // The dialog needs a loaded entity, because its text and the delete call use r.
    if (confirmDelete && r != null) {
        ConfirmDialog(
            title = "Remove this file?",
            body = "\"${r.title}\" will be deleted from this phone.",
            confirmLabel = "Remove",
            onConfirm = {
                scope.launch {
                    // The dialog is hidden first. The delete is awaited, and only then does the
                    // screen navigate back.
                    confirmDelete = false
                    container.toolbox.delete(r)
                    actions.back()
                }
            },
            onDismiss = { confirmDelete = false },
        )
    }
}

@Composable
private fun DeleteIcon(tint: Color) {
    // Has a content description, unlike the list icons, because it is the only label of the delete
    // button.
    Icon(Icons.Rounded.Delete, contentDescription = "Remove this file", tint = tint)
}

@Composable
private fun PdfViewer(file: File) {
    val c = PadsTheme.colors
    // One PdfDoc per file. runCatching turns a failing constructor into a failed Result instead of
    // a crash.
    val doc = remember(file) { runCatching { PdfDoc(file) } }
    // Closes the document when the viewer leaves or when the file changes and a new doc replaces
    // it. Errors while closing are ignored.
    DisposableEffect(doc) { onDispose { runCatching { doc.getOrNull()?.close() } } }
    val d = doc.getOrNull()
    if (d == null) {
        EmptyState("This PDF couldn't be opened", "It may be damaged or protected. Nothing was shared.")
        return
    }
    LazyColumn(
        contentPadding = PaddingValues(Space.S4),
        verticalArrangement = Arrangement.spacedBy(Space.S3),
    ) {
        item {
            // Pluralises the count: 1 gives "1 page", 3 gives "3 pages". The count is the
            // document's full page count.
            Text("${d.pageCount} page${if (d.pageCount == 1) "" else "s"}", style = MaterialTheme.typography.labelMedium, color = c.textTertiary)
        }
        // At most 200 page items are built. A 350-page PDF shows "350 pages" but renders only the
        // first 200.
        items(d.pageCount.coerceAtMost(200)) { i ->
            // Null while the page renders; a failed Result when it couldn't be rendered.
            val page by produceState<Result<Bitmap>?>(null, d, i) { value = runCatching { d.render(i, widthPx = 1024) } }
            val bitmap = page?.getOrNull()
            if (bitmap != null) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "PDF page ${i + 1}",
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth,
                )
            } else if (page != null) {
                // Reached only for a failed render, because a null page (still rendering) draws
                // nothing.
                Text("Couldn't render page ${i + 1}", style = MaterialTheme.typography.bodySmall, color = c.textTertiary)
            }
        }
    }
}
