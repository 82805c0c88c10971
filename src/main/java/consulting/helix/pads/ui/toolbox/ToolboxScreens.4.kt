package consulting.helix.pads.ui.toolbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import consulting.helix.pads.domain.Guides
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.components.EmptyState
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.components.QuietButton
import consulting.helix.pads.ui.components.TalkButton
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space

@Composable
fun GuideScreen(id: String, actions: AppActions) {
    val g = Guides.byId(id)
    // Saved across configuration changes, so an expanded guide stays expanded after rotation. It
    // starts collapsed and nothing sets it back to false.
    var more by rememberSaveable { mutableStateOf(false) }
    val c = PadsTheme.colors
    Column(Modifier.fillMaxSize()) {
        TopBar(g?.category ?: "Toolbox", onBack = actions.back, trailing = { TalkButton(onClick = { actions.talk(null, null) }) })
        // Column is inline, so this return leaves GuideScreen itself. The top bar above still
        // renders, titled "Toolbox" when the id matches no guide.
        if (g == null) { EmptyState("Not found", "This guide isn't available."); return }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = Space.s4).padding(bottom = Space.s6), verticalArrangement = Arrangement.spacedBy(Space.s5)) {
            Text(g.title, style = MaterialTheme.typography.headlineSmall, color = c.ink)
            PadsCard { Text("The short version", style = MaterialTheme.typography.bodySmall, color = c.inkMuted); Text(g.summary, style = MaterialTheme.typography.bodyLarge, color = c.ink) }
            if (more) {
                g.more.forEach { Text(it, style = MaterialTheme.typography.bodyLarge, color = c.ink) }
                g.furtherReading?.let { Text("Further reading: $it", style = MaterialTheme.typography.bodyMedium, color = c.inkMuted) }
            } else if (g.more.isNotEmpty()) {
                // Shown only while collapsed and only when there is extra text, so a guide with an
                // empty more list never offers the button.
                QuietButton("Read more", onClick = { more = true }, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
