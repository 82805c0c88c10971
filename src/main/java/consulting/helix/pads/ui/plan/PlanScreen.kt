/*
 * Shows the plan screen: a view model supplies task and weight lists as lifecycle-aware state, and
 * a saved tab choice switches between a task list or board, a weight list, and a date-grouped
 * upcoming view. Rows and cards report taps through onOpen callbacks that store only an entity id.
 * After the main layout, that id is looked up in the current lists to show a detail sheet. The
 * floating add button picks what to add from the current tab, and FlowChips is a small shared
 * wrapping layout.
 */
package consulting.helix.pads.ui.plan

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Anchor
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.ViewKanban
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import consulting.helix.pads.data.db.TaskEntity
import consulting.helix.pads.data.db.WeightEntity
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.TaskState
import consulting.helix.pads.domain.WeightStatus
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.Dot
import consulting.helix.pads.ui.components.Segmented
import consulting.helix.pads.ui.components.TalkButton
import consulting.helix.pads.ui.components.TickCircle
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import java.time.LocalDate

/** My Plan — the Tasks | Weights | Upcoming segments. */
@Composable
fun PlanScreen(actions: AppActions, initialTab: String? = null) {
    val container = appContainer()
    // The factory builds PlanViewModel from the app container; viewModel() keeps one instance per
    // owner, so the initializer does not run again on recomposition.
    val vm: PlanViewModel = viewModel(factory = viewModelFactory { initializer { PlanViewModel(container) } })
    val tasks by vm.tasks.collectAsStateWithLifecycle()
    val weights by vm.weights.collectAsStateWithLifecycle()

    // initialTab only seeds the first value: "weights" selects WEIGHTS, and any other string or
    // null gives TASKS. After that rememberSaveable keeps the user's choice, so a later change to
    // initialTab does not move the tab.
    var tab by rememberSaveable {
        mutableStateOf(if (initialTab == "weights") PlanTab.WEIGHTS else PlanTab.TASKS)
    }
    // The board flag is only read on the Tasks tab, but it keeps its value while other tabs are
    // shown.
    var board by rememberSaveable { mutableStateOf(false) }
    // -1L means no sheet is open. Storing the id rather than the entity lets the value be saved
    // and lets the sheet show the latest copy from the list. If the entity leaves the list, no
    // sheet is drawn, but the id stays set.
    var openTask by rememberSaveable { mutableLongStateOf(-1L) }
    var openWeight by rememberSaveable { mutableLongStateOf(-1L) }
    var showArchived by rememberSaveable { mutableStateOf(false) }
    val c = PadsTheme.colors

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            TopBar("My Plan", actions = {
                if (tab == PlanTab.TASKS) IconButton(onClick = { board = !board }) {
                    Icon(if (board) Icons.Default.ViewList else Icons.Default.ViewKanban, "Toggle board", tint = c.ink)
                }
                TalkButton({ actions.talk(null, null) })
            })
            // segmented control
            Segmented(PlanTab.entries.map { it to it.label }, tab, { tab = it },
                Modifier.padding(horizontal = Space.S4).padding(bottom = Space.S4))

            // Every branch reads the same tasks list except Weights, so a change from the view
            // model updates whichever view is showing.
            when (tab) {
                PlanTab.TASKS -> if (board) {
                    Board(tasks, onOpen = { openTask = it.id })
                } else {
                    // Tick taps go straight to vm.toggle, while opening a row only sets openTask;
                    // the sheet itself is drawn outside this Column.
                    TaskList(tasks, showArchived, { showArchived = !showArchived },
                        onToggle = vm::toggle, onOpen = { openTask = it.id })
                }
                PlanTab.WEIGHTS -> WeightList(weights, onOpen = { openWeight = it.id })
                // Upcoming shares openTask with the task views, so the same TaskSheet opens from
                // either place.
                PlanTab.UPCOMING -> Upcoming(tasks, onOpen = { openTask = it.id })
            }
        }

        // FAB: context-aware add (task on Tasks/Upcoming, weight on Weights)
        ExtendedFloatingActionButton(
            onClick = { actions.add(if (tab == PlanTab.WEIGHTS) AddType.WEIGHT else AddType.TASK) },
            text = { Text(if (tab == PlanTab.WEIGHTS) "Set something down" else "Add", style = MaterialTheme.typography.labelLarge) },
            icon = { Icon(Icons.Default.Add, null) },
            containerColor = c.primary, contentColor = c.onPrimary,
            shape = RoundedCornerShape(24.dp),
            modifier = Modifier.align(Alignment.BottomEnd).padding(Space.S4),
        )
    }

    // detail sheets; resolve the open entity by id so the sheet tracks live updates
    tasks.firstOrNull { it.id == openTask }?.let { t -> TaskSheet(t, { openTask = -1L }, actions.toast) }
    // The sheets are composed after the Box, so they are drawn above the screen and the add
    // button.
    weights.firstOrNull { it.id == openWeight }?.let { w ->
        WeightSheet(w, { openWeight = -1L },
            {
                // The third callback clears openWeight before calling actions.talk with null and
                // 1, so the weight sheet is gone before the talk action starts.
                openWeight = -1L
                actions.talk(null, 1)
            }, actions.toast)
    }
}

/**
 * Builds the grey line under a task title by joining its parts with " · ". A task with a blank
 * tag, no dueDay and a threeDay that is not today's key yields only its state label. With a tag
 * and a due day it yields label, tag and the relative day label, in that order.
 */
private fun subtitle(t: TaskEntity, today: LocalDate): String {
    val parts = mutableListOf(TaskState.from(t.state).label)
    if (t.tag.isNotBlank()) parts += t.tag
    t.dueDay?.let { parts += LocalDays.relativeLabel(LocalDays.parse(it), today) }
    // threeDay is compared as a day key string with today's key, so a task marked on an earlier
    // day no longer shows "Today's Three".
    if (t.threeDay == LocalDays.key(today)) parts += "Today's Three"
    return parts.joinToString(" · ")
}

@Composable
private fun TaskList(
    tasks: List<TaskEntity>, showArchived: Boolean, toggleArchived: () -> Unit,
    onToggle: (TaskEntity) -> Unit, onOpen: (TaskEntity) -> Unit,
) {
    val c = PadsTheme.colors
    val today = LocalDays.today()
    // Every state other than DONE and ARCHIVED counts as open, so the three lists split the tasks
    // with no overlap.
    val open = tasks.filter { TaskState.from(it.state) !in setOf(TaskState.DONE, TaskState.ARCHIVED) }
    val done = tasks.filter { TaskState.from(it.state) == TaskState.DONE }
    val archived = tasks.filter { TaskState.from(it.state) == TaskState.ARCHIVED }

    LazyColumn(contentPadding = PaddingValues(start = Space.S4, end = Space.S4, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(Space.S1)) {
        // The empty message depends only on open tasks, so it still shows when done or archived
        // tasks exist. When there are open tasks, all their rows sit inside one lazy item, so they
        // are composed together rather than one by one.
        if (open.isEmpty()) item {
            Column(Modifier.fillMaxWidth().padding(Space.S10), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Default.Bolt, null, tint = c.warm, modifier = Modifier.size(30.dp))
                Spacer(Modifier.height(Space.S3))
                Text("Plan is clear. Talk to add the next.", color = c.inkMuted, style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center)
            }
        } else item { open.forEach { t -> TaskRow(t, today, onToggle, onOpen) } }

        // The Done header and rows appear only when at least one task is DONE, and those rows keep
        // their tick so they can be toggled back.
        if (done.isNotEmpty()) {
            item { Text("Done", color = PadsTheme.colors.inkMuted, style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.padding(top = Space.S6, bottom = Space.S1)) }
            item { done.forEach { t -> TaskRow(t, today, onToggle, onOpen) } }
        }
        if (archived.isNotEmpty()) {
            item {
                // The whole header row is the tap target that flips showArchived. The count is
                // shown even while the list is collapsed.
                Row(Modifier.fillMaxWidth().padding(top = Space.S6, bottom = Space.S1).clip(RoundedCornerShape(12.dp))
                    .clickable { toggleArchived() }, verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Inventory2, null, tint = c.inkMuted, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(Space.S2))
                    Text("Archived (${archived.size})", color = c.inkMuted, style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(1f))
                    Icon(if (showArchived) Icons.Default.ExpandLess else Icons.Default.ExpandMore, null, tint = c.inkMuted)
                }
            }
            // Archived rows get a null onToggle, so TaskRow draws a spacer in place of the tick
            // and they can only be opened.
            if (showArchived) item { archived.forEach { t -> TaskRow(t, today, null, onOpen) } }
        }
    }
}

@Composable
private fun TaskRow(t: TaskEntity, today: LocalDate, onToggle: ((TaskEntity) -> Unit)?, onOpen: (TaskEntity) -> Unit) {
    val c = PadsTheme.colors
    val done = TaskState.from(t.state) == TaskState.DONE
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The tick's label names the task and the state a tap would set, for example "Mark Call
        // back not done" for a done task titled "Call back".
        if (onToggle != null) {
            TickCircle(done, { onToggle(t) }, label = "Mark ${t.title} ${if (done) "not done" else "done"}")
        } else Spacer(Modifier.width(Space.S3))
        // Only the text column opens the task, so a tap on the tick never also opens the sheet.
        Column(Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).clickable { onOpen(t) }
            .padding(horizontal = Space.S1, vertical = Space.S2)) {
            Text(t.title, color = if (done) c.inkMuted else c.ink, style = MaterialTheme.typography.bodyMedium)
            Text(subtitle(t, today), color = c.inkMuted, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Draws one 240dp column for each state in TaskState.board, filtering the full task list for each
 * one. Tasks whose state is not in that list do not appear on the board.
 */
@Composable
private fun Board(tasks: List<TaskEntity>, onOpen: (TaskEntity) -> Unit) {
    val c = PadsTheme.colors
    LazyRow(contentPadding = PaddingValues(horizontal = Space.S4), horizontalArrangement = Arrangement.spacedBy(Space.S3)) {
        items(TaskState.board) { st ->
            val col = tasks.filter { TaskState.from(it.state) == st }
            Column(Modifier.width(240.dp).fillMaxSize()
                .clip(RoundedCornerShape(20.dp)).background(PadsTheme.colors.cardTint(c.line)).padding(Space.S3)) {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = Space.S2)) {
                    Text(st.label, style = MaterialTheme.typography.labelLarge, color = c.ink, modifier = Modifier.weight(1f))
                    Text("${col.size}", color = c.inkMuted, style = MaterialTheme.typography.labelSmall)
                }
                // The card list takes the height left under the header through weight and scrolls
                // on its own, so a long column does not stretch the row.
                Column(Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(Space.S2)) {
                    col.forEach { t ->
                        Surface(shape = RoundedCornerShape(14.dp), color = PadsTheme.colors.surface,
                            modifier = Modifier.fillMaxWidth().clickable { onOpen(t) }) {
                            Column(Modifier.padding(Space.S3)) {
                                Text(t.title, color = PadsTheme.colors.ink, style = MaterialTheme.typography.bodySmall)
                                if (t.tag.isNotBlank()) Text(t.tag, color = PadsTheme.colors.harbour, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                    // An empty column shows its state label in lower case, for example "No done
                    // work yet." for a state labelled "Done".
                    if (col.isEmpty()) Text("No ${st.label.lowercase()} work yet.", color = PadsTheme.colors.inkMuted, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

@Composable
private fun WeightList(weights: List<WeightEntity>, onOpen: (WeightEntity) -> Unit) {
    val c = PadsTheme.colors
    LazyColumn(contentPadding = PaddingValues(start = Space.S4, end = Space.S4, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(Space.S3)) {
        // The explanation line is always the first item, even when there are no weights.
        item { Text("Mournful Weight is the drag on your attention. \"Look forward\" moves it ahead of you.", color = c.inkMuted, style = MaterialTheme.typography.bodySmall) }
        if (weights.isEmpty()) item { Text("Nothing set down yet. Add a worry and move past it.", color = c.inkMuted, style = MaterialTheme.typography.bodySmall) }
        // Rows are keyed by weight id, so Compose keeps each row's state when the list order
        // changes.
        items(weights, key = { it.id }) { w ->
            val attn = WeightStatus.from(w.status) != WeightStatus.RESOLVED
            Surface(shape = RoundedCornerShape(16.dp), color = PadsTheme.colors.cardTint(c.warm),
                modifier = Modifier.fillMaxWidth().clickable { onOpen(w) }) {
                Row(Modifier.padding(Space.S4), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Anchor, null, tint = c.warmAccent)
                    Spacer(Modifier.width(Space.S3))
                    Column(Modifier.weight(1f)) {
                        Text(w.title, color = c.ink, style = MaterialTheme.typography.bodyMedium)
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = Space.S1)) {
                            Dot(color = if (attn) c.warm else c.inkMuted, size = 8.dp)
                            Spacer(Modifier.width(Space.S1))
                            Text(if (attn) "Still holding your attention" else "Looking forward",
                                color = c.inkMuted, style = MaterialTheme.typography.labelSmall)
                        }
                        // The local day it was set down, as "YYYY-MM-DD".
                        Text("Set down ${LocalDays.key(LocalDays.dayOf(w.createdAt))}", color = c.inkMuted, style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(top = 2.dp))
                    }
                }
            }
        }
    }
}

/**
 * Lists tasks that have a due day, grouped under relative headings in date order. Archived tasks
 * are left out, but done tasks are kept.
 */
@Composable
private fun Upcoming(tasks: List<TaskEntity>, onOpen: (TaskEntity) -> Unit) {
    val c = PadsTheme.colors
    val today = LocalDays.today()
    // The sort compares the dueDay strings, which matches date order for "YYYY-MM-DD" keys.
    val items = tasks.filter { it.dueDay != null && TaskState.from(it.state) != TaskState.ARCHIVED }
        .sortedBy { it.dueDay }
    // linkedMapOf keeps insertion order, and since items are already sorted, headings appear in
    // date order from Earlier to Later. Groups with no tasks are never created.
    val groups = linkedMapOf<String, MutableList<TaskEntity>>()
    items.forEach { t ->
        val d = LocalDays.parse(t.dueDay!!)
        // The checks run in order, so each date lands in the first bucket that fits. Yesterday
        // gives "Earlier" and today plus one gives "Tomorrow". Today plus three and today plus
        // seven both give "This week", and today plus eight gives "Later".
        val key = when {
            d.isBefore(today) -> "Earlier"
            d == today -> "Today"
            d == today.plusDays(1) -> "Tomorrow"
            !d.isAfter(today.plusDays(7)) -> "This week"
            else -> "Later"
        }
        groups.getOrPut(key) { mutableListOf() }.add(t)
    }
    LazyColumn(contentPadding = PaddingValues(start = Space.S4, end = Space.S4, bottom = 96.dp)) {
        // The empty message shows only when no task has a due day outside ARCHIVED.
        if (groups.isEmpty()) item { Text("Nothing dated. Add a due date to see it here.", color = c.inkMuted, style = MaterialTheme.typography.bodySmall) }
        groups.forEach { (label, list) ->
            item { Text(label, color = PadsTheme.colors.inkMuted, style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = Space.S5, bottom = Space.S1)) }
            // Each group's rows share one lazy item and get a null onToggle, so there is no tick
            // here and rows only open the sheet.
            item { list.forEach { t -> TaskRow(t, today, null, onOpen) } }
        }
        // The trailing spacer adds a little room below the last group.
        item { Spacer(Modifier.height(Space.S5)) }
    }
}

/** Wraps chips into rows with [Space.S2] gaps in both directions. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FlowChips(content: @Composable () -> Unit) {
    // content runs inside the FlowRow, so each element it emits becomes one flowing child.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2), verticalArrangement = Arrangement.spacedBy(Space.S2)) { content() }
}
