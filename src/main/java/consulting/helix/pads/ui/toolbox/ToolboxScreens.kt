package consulting.helix.pads.ui.toolbox

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.domain.Guides
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.TalkButton
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import kotlinx.coroutines.launch

/** Guides + your files. */
@Composable
fun ToolboxScreen(actions: AppActions) {
    val container = appContainer()
    val files by container.toolbox.resources.collectAsStateWithLifecycle(emptyList())
    // The category survives configuration changes, while `importing` is plain remembered state and
    // resets to false.
    var cat by rememberSaveable { mutableStateOf("All") }
    var importing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val c = PadsTheme.colors

    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri ->
        if (uri != null) {
            importing = true
            scope.launch {
                // The picker callback only starts the coroutine, so `importing` stays true while
                // this import suspends.
                val (title, mime) = container.toolbox.import(uri)
                // Land in "My files" and open it.
                cat = MY_FILES
                importing = false
                actions.openFile(uri.toString(), mime, title)
            }
        }
    }

    val categories = buildList {
        add("All")
        addAll(Guides.categories)
        // The "My files" chip appears only once some resource has that exact category, so an empty
        // list shows no such chip.
        if (files.any { it.category == MY_FILES }) add(MY_FILES)
    }
    // "All" matches every item; a category with no guides leaves this list empty.
    val guides = Guides.all.filter { cat == "All" || it.category == cat }
    val myFiles = files.filter { cat == "All" || it.category == cat }

    Column(Modifier.fillMaxSize()) {
        TopBar(title = "Toolbox", actions = { TalkButton { actions.talk(null, null) } })
        LazyColumn(
            contentPadding = PaddingValues(start = Space.S4, end = Space.S4, bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            toolboxContent(guides, myFiles, c, categories, cat, { cat = it }, actions, picker, importing)
        }
    }
}

/**
 * Both the chip label and the string compared against each resource's category.
 */
private const val MY_FILES = "My files"
