package consulting.helix.pads.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.data.db.CheckInEntity
import consulting.helix.pads.data.db.TaskEntity
import consulting.helix.pads.domain.CHECK_IN_TAGS
import consulting.helix.pads.domain.Energy
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.Mood
import consulting.helix.pads.domain.MoodTrend
import consulting.helix.pads.domain.TaskState
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.Routes
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.components.PadsChip
import consulting.helix.pads.ui.components.PadsTextField
import consulting.helix.pads.ui.components.PrimaryButton
import consulting.helix.pads.ui.components.SecondaryButton
import consulting.helix.pads.ui.components.TalkButton
import consulting.helix.pads.ui.components.TickCircle
import consulting.helix.pads.ui.padsViewModel
import consulting.helix.pads.ui.plan.ThreePickerSheet
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space

/**
 * Home: greeting, today's check-in and its extras, Today's Three, "On my mind", the one small
 * thing and the month card. The Home tab owns the settings route, so its only way in is here.
 */
@Composable
fun HomeScreen(actions: AppActions) {
    val vm = padsViewModel { HomeViewModel(it) }
    val today by vm.today.collectAsStateWithLifecycle()
    val name by vm.name.collectAsStateWithLifecycle()
    val checkIn by vm.checkIn.collectAsStateWithLifecycle()
    val habits by vm.habits.collectAsStateWithLifecycle()
    // These stay State objects: each item reads .value itself.
    val three = vm.three.collectAsStateWithLifecycle()
    val anchors = vm.anchors.collectAsStateWithLifecycle()
    val weights = vm.weights.collectAsStateWithLifecycle()
    val month = vm.month.collectAsStateWithLifecycle()
    val picking = remember { mutableStateOf(false) }
    val c = PadsTheme.colors

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(Space.S4),
        verticalArrangement = Arrangement.spacedBy(Space.S4),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(LocalDays.longLabel(today), color = c.inkMuted, style = MaterialTheme.typography.bodyMedium)
                    // The name is optional, so a blank one gives a plain greeting.
                    Text(if (name.isBlank()) "Hello" else "Hello, $name", color = c.ink,
                         style = MaterialTheme.typography.headlineMedium)
                }
                TalkButton { actions.talk(null, null) }
                IconButton(onClick = { actions.navigate(Routes.SETTINGS) }) {
                    Icon(Icons.Rounded.Settings, contentDescription = "Settings", tint = c.inkMuted)
                }
            }
        }
        item { PadsCard { MoodTiles(checkIn, vm::setMood) } }
        // The repository only adds extras to an existing check-in, so they wait for a mood.
        checkIn?.let { ci ->
            item { PadsCard { CheckInExtras(ci) { e, tags, note -> vm.saveExtras(e, tags, note) } } }
        }
        TodaysThreeItem(vm, actions, three, picking, anchors)
        item { WeightsItem(actions, c, weights) }
        // The one small thing: the first habit scheduled today.
        habits.firstOrNull { it.scheduledToday }?.let { h -> item { OneSmallThingItem(h, vm, c) } }
        item { MonthItem(actions, month) }
    }

    if (picking.value) {
        ThreePickerSheet(
            onDismiss = { picking.value = false },
            onFull = { actions.toast("Three is plenty. Remove one first.") },
        )
    }
}

/** Today's mood, one tile per [Mood]; the tile of today's check-in is selected. */
@Composable
internal fun MoodTiles(checkIn: CheckInEntity?, onMood: (Mood) -> Unit) {
    val c = PadsTheme.colors
    Text("How are you today?", color = c.ink, style = MaterialTheme.typography.titleLarge)
    Row(horizontalArrangement = Arrangement.spacedBy(Space.S2)) {
        Mood.entries.forEach { m ->
            val selected = checkIn?.mood == m.name
            val shape = RoundedCornerShape(20.dp)
            Box(
                Modifier.weight(1f).height(Space.MoodTile).clip(shape).background(c.moodSoft(m))
                    .border(if (selected) 2.dp else 0.dp, if (selected) c.mood(m) else c.moodSoft(m), shape)
                    .selectable(selected = selected, role = Role.RadioButton, onClick = { onMood(m) }),
                contentAlignment = Alignment.Center,
            ) {
                Text(m.label, color = c.ink, style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}

/** Energy, tags and a note for today's check-in, saved together. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CheckInExtras(checkIn: CheckInEntity, onSave: (Energy?, Set<String>, String) -> Unit) {
    val c = PadsTheme.colors
    // Seeded from the stored check-in once per day, so a mood change does not wipe unsaved edits.
    var energy by remember(checkIn.localDay) { mutableStateOf(Energy.from(checkIn.energy)) }
    var tags by remember(checkIn.localDay) { mutableStateOf(checkIn.tags.split(",").filter { it.isNotBlank() }.toSet()) }
    var note by remember(checkIn.localDay) { mutableStateOf(checkIn.note) }
    Text("Energy", color = c.ink, style = MaterialTheme.typography.titleMedium)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2)) {
        // Tapping the chosen level again clears it.
        Energy.entries.forEach { e -> PadsChip(label = e.label, selected = energy == e, onClick = { energy = if (energy == e) null else e }) }
    }
    Text("Tags", color = c.ink, style = MaterialTheme.typography.titleMedium)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2), verticalArrangement = Arrangement.spacedBy(Space.S2)) {
        CHECK_IN_TAGS.forEach { t -> PadsChip(label = t, selected = t in tags, onClick = { tags = if (t in tags) tags - t else tags + t }) }
    }
    PadsTextField(note, { note = it }, label = "Note", singleLine = false, minLines = 2, maxLength = 280)
    PrimaryButton(text = "Save", onClick = { onSave(energy, tags, note) })
}

/** Today's Three: tick, remove, pick from the list, or take an anchor as one. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TodaysThreeCard(
    tasks: List<TaskEntity>,
    onToggle: (TaskEntity) -> Unit,
    onRemove: (TaskEntity) -> Unit,
    onAddPick: () -> Unit,
    anchorSuggestions: List<String>,
    onAddAnchor: (String) -> Unit,
) {
    val c = PadsTheme.colors
    PadsCard {
        Text("Today's Three", color = c.ink, style = MaterialTheme.typography.titleLarge)
        tasks.forEach { t ->
            val done = TaskState.from(t.state) == TaskState.DONE
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The label names the action a tap will perform, so it flips with the done state.
                TickCircle(done, { onToggle(t) }, label = "Mark ${t.title} ${if (done) "not done" else "done"}")
                Text(t.title, color = if (done) c.inkMuted else c.ink, style = MaterialTheme.typography.bodyMedium,
                     modifier = Modifier.weight(1f))
                IconButton(onClick = { onRemove(t) }) {
                    Icon(Icons.Rounded.Close, contentDescription = "Remove ${t.title}", tint = c.inkMuted)
                }
            }
        }
        SecondaryButton("Pick from my list", onAddPick, icon = Icons.Rounded.Add, compact = true)
        if (anchorSuggestions.isNotEmpty()) {
            Text("From your anchors", color = c.inkMuted, style = MaterialTheme.typography.bodySmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2), verticalArrangement = Arrangement.spacedBy(Space.S2)) {
                anchorSuggestions.forEach { a -> PadsChip(label = a, onClick = { onAddAnchor(a) }) }
            }
        }
    }
}

/** The last 30 days of mood at a glance; a tap opens Trends. [month] is null until it loads. */
@Composable
internal fun MonthCard(month: MoodTrend?, onClick: () -> Unit) {
    val c = PadsTheme.colors
    PadsCard(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("This month", color = c.ink, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null, tint = c.inkMuted)
        }
        if (month != null) {
            MoodDistributionBar(month)
            Text("Checked in ${month.checkInDays} of ${month.period.days} days", color = c.inkMuted,
                 style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** One bar split by each mood's share of the check-in days; [height] is in dp. */
@Composable
internal fun MoodDistributionBar(trend: MoodTrend, height: Int = 14) {
    val c = PadsTheme.colors
    val desc = "Mood mix: " + Mood.entries.joinToString(", ") { "${it.label} ${trend.counts[it] ?: 0}" }
    Row(Modifier.fillMaxWidth().height(height.dp).clip(CircleShape).background(c.surfaceSunken)
        .semantics { contentDescription = desc }) {
        Mood.entries.forEach { m ->
            val n = trend.counts[m] ?: 0
            // weight() must be positive, so a mood with no days gets no segment.
            if (n > 0) Box(Modifier.weight(n.toFloat()).fillMaxHeight().background(c.mood(m)))
        }
    }
}
