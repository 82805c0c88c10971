package consulting.helix.pads.ui.toolbox

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import consulting.helix.pads.data.db.ResourceEntity
import consulting.helix.pads.domain.Guide
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.theme.PadsColors

// Content of the toolbox list: header, category row, guides, imported files,
// a placeholder when both lists are empty, then the import row and its hint.
private fun LazyListScope.toolboxItems(
    guides: List<Guide>,
    myFiles: List<ResourceEntity>,
    c: PadsColors,
    categories: List<String>,
    cat: MutableState<String>,
    actions: AppActions,
    picker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    importing: MutableState<Boolean>,
) {
    item { SectionLabel(LocalStrings.current.toolboxTitle, c) }
    // Choosing a category writes it back into cat.
    item { CategoryRow(categories, cat.value) { cat.value = it } }
    // Guide ids must be unique within the list, because a lazy list throws on duplicate keys.
    items(guides, key = { it.id }) { g -> ToolboxGuideItem(g, c, actions) }
    // File keys are prefixed so they never collide with guide ids
    items(myFiles, key = { "f" + it.id }) { r -> ToolboxFileItem(r, c, actions) }
    // The placeholder shows only when both lists are empty. The import row below stays visible so
    // files can still be added.
    if (guides.isEmpty() && myFiles.isEmpty()) {
        item {
            Text(
                LocalStrings.current.toolboxEmpty, fontSize = 12.sp,
                modifier = Modifier.padding(16.dp),
            )
        }
    }
    item { ImportRow(importing.value, picker) }
    item { ImportHintRow(c) }
}

@Composable
private fun ToolboxGuideItem(g: Guide, c: PadsColors, actions: AppActions) {
    val s = LocalStrings.current
    val cat    = g.mapCategory(s.catDocs, s.catNetwork, s.catRecovery)
    GuideCard(g.title, Ic.Doc, cat, c) { actions.openGuide(g.id) }
}

@Composable
private fun ToolboxFileItem(r: ResourceEntity, c: PadsColors, actions: AppActions) {
    val s = LocalStrings.current
    // Imported files always get the files label, whatever their type.
    GuideCard(r.title, Ic.Doc, s.catFiles, c) { actions.openResource(r) }
}

@Composable
private fun ImportRow(importing: Boolean, picker: ManagedActivityResultLauncher<Array<String>, Uri?>) {
    val s = LocalStrings.current
    val colors = MaterialTheme.colorScheme
    // Clicks are disabled while an import runs, so a second picker cannot be launched until the
    // current import finishes.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp).clip(RoundedCornerShape(12.dp))
            .background(colors.surface).border(1.dp, colors.outline, RoundedCornerShape(12.dp))
            .clickable(enabled = !importing) {
                // The filter allows PDFs, plain text and any image type. The launcher returns a
                // nullable Uri, so its result handler must cope with null.
                picker.launch(arrayOf("application/pdf", "text/plain", "image/*"))
            }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // While importing, the progress bar takes the full row width in place of the label and
        // chevron.
        if (importing) {
            LinearProgressIndicator(
                modifier = Modifier.weight(1f).height(3.dp),
                color = colors.primary, trackColor = colors.background,
            )
        } else {
            Icon(Ic.Plus, null, tint = colors.primary, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(12.dp))
            // The weight pushes the chevron to the row's right edge.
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
    // This leaves 16dp of space below the last item in the list.
    Spacer(Modifier.height(16.dp))
}
