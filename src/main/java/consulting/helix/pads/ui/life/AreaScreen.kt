/*
 * Shows one life area as a single scrolling list, with every sheet it opens placed after that
 * list. Goals and habits come from the shared view model and are filtered to this area here.
 * Reflections, notes and the plan come from flows made for this area. Money months come from a
 * flow that is not tied to an area. Each sheet is driven by one remembered flag or value: a list
 * item or button sets it, the matching block at the end shows the sheet while it is set, and the
 * sheet's onDismiss resets it.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.data.db.GoalEntity
import consulting.helix.pads.data.db.HabitEntity
import consulting.helix.pads.domain.GoalHorizon
import consulting.helix.pads.domain.GoalStatus
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.MoneyMonths
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.components.QuietButton
import consulting.helix.pads.ui.components.SectionLabel
import consulting.helix.pads.ui.components.TalkButton
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.padsViewModel
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import kotlinx.coroutines.launch

/**
 * One life area: its summary, goals, habits, reflection prompts and past answers, the
 * "Where things stand" notes, the steadying plan and, for Livelihood, the money picture.
 */
@Composable
fun AreaScreen(area: LifeArea, actions: AppActions) {
    val vm = padsViewModel { LifeViewModel(it) }
    val container = appContainer()
    val scope = rememberCoroutineScope()
    val c = PadsTheme.colors
    val goals by vm.goals.collectAsStateWithLifecycle()
    val habits by vm.habits.collectAsStateWithLifecycle()
    // remember(area) builds the flow only when the area changes, so recomposition does not hand a
    // new Flow to collectAsStateWithLifecycle and restart collection; emptyList() is shown until
    // the first emission.
    val reflections by remember(area) { container.life.reflections(area) }.collectAsStateWithLifecycle(emptyList())
    // notes and plan are kept as State objects and passed as they are, so their values are read
    // inside the items and sheets that use them.
    val notes = remember(area) { container.life.notes(area) }.collectAsStateWithLifecycle(emptyList())
    val plan = remember(area) { container.life.steadyingPlan(area) }.collectAsStateWithLifecycle(null)
    // Collected for every area, though only the Livelihood branch below shows it.
    val money = container.tools.money.collectAsStateWithLifecycle(emptyList())
    // None of these is keyed to the area; each opens or closes one sheet below, or, for more, is
    // handed to the summary item.
    val more = remember { mutableStateOf(false) }
    val addingGoal = remember { mutableStateOf(false) }
    // Non-null opens GoalSheet to edit that goal, while addingGoal opens it with no goal; both are
    // cleared together on dismiss.
    val editGoal = remember { mutableStateOf<GoalEntity?>(null) }
    val addingHabit = remember { mutableStateOf(false) }
    val editHabit = remember { mutableStateOf<HabitEntity?>(null) }
    // Holds the prompt being answered; non-null opens ReflectionSheet.
    val prompt = remember { mutableStateOf<String?>(null) }
    val writingNote = remember { mutableStateOf(false) }
    val showNotes = remember { mutableStateOf(false) }
    val editingPlan = remember { mutableStateOf(false) }
    // Month key of the open MoneySheet, or null when it is closed.
    val editingMoney = remember { mutableStateOf<String?>(null) }
    val showMoneyHistory = remember { mutableStateOf(false) }
    // Worked out again on each recomposition from today's date; MoneyItem shows this month and the
    // history sheet leaves it out.
    val thisMonth = MoneyMonths.key(LocalDays.today())
    // Goals store their area as a category value, so it is mapped through LifeArea.from before
    // comparing; habits already carry a LifeArea.
    val areaGoals = goals.filter { LifeArea.from(it.category) == area }
    val areaHabits = habits.filter { it.area == area }

    Column(Modifier.fillMaxSize()) {
        TopBar(area.title, actions.back) { TalkButton { actions.talk(null, null) } }
        LazyColumn(
            contentPadding = PaddingValues(start = Space.S4, end = Space.S4, bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            item { with(AreaItemContent(area, c, more)) { Content() } }

            item { SectionLabel("Goals") }
            // The "g" and "r" prefixes keep goal and reflection keys apart within one LazyColumn,
            // where keys must be unique: goal 3 and reflection 3 become "g3" and "r3".
            items(areaGoals, key = { "g${it.id}" }) { g ->
                PadsCard(onClick = { editGoal.value = g }) {
                    Text(g.title, style = MaterialTheme.typography.bodyLarge, color = c.ink)
                    // Blank labels are dropped, so the row has no dangling " · ", and it is empty
                    // when both labels are blank.
                    val meta = listOf(GoalStatus.from(g.status).label, GoalHorizon.from(g.horizon).label).filter { it.isNotBlank() }
                    Text(meta.joinToString(" · "), style = MaterialTheme.typography.bodySmall, color = c.inkMuted)
                }
            }
            item { QuietButton("Add a goal", { addingGoal.value = true }) }

            item { SectionLabel("Habits") }
            // The habits card appears only when this area has habits; the add button below always
            // shows.
            if (areaHabits.isNotEmpty()) item { with(HabitsCardItem(areaHabits, vm, editHabit)) { Content() } }
            item { QuietButton("Add a habit", { addingHabit.value = true }) }

            item { SectionLabel("Reflect") }
            item { PromptsItem(area, prompt)(this) }
            items(reflections, key = { "r${it.id}" }) { r ->
                PadsCard {
                    Text(r.prompt, style = MaterialTheme.typography.bodySmall, color = c.inkMuted)
                    Text(r.text, style = MaterialTheme.typography.bodyMedium, color = c.ink)
                    Text(LocalDays.shortLabel(LocalDays.dayOf(r.createdAt)), style = MaterialTheme.typography.bodySmall, color = c.inkMuted)
                    // The list shown comes only from the reflections flow, so the card goes away
                    // once that flow emits a list without it.
                    QuietButton("Delete", { scope.launch { container.life.deleteReflection(r.id); actions.toast("Deleted") } }, compact = true)
                }
            }

            item { NotesItem(notes, writingNote, showNotes)(this) }
            item { SteadyingPlanItem(plan, editingPlan)(this) }
            if (area == LifeArea.LIVELIHOOD) {
                item { MoneyItem(thisMonth, money, editingMoney, showMoneyHistory)(this) }
            }
        }
    }

    // Sheets sit outside the LazyColumn, so their state does not depend on list items staying
    // composed; when a sheet leaves composition, its remembered field state is dropped, and it
    // starts fresh the next time it opens.
    if (addingGoal.value || editGoal.value != null) {
        GoalSheet(area, editGoal.value, onDismiss = { addingGoal.value = false; editGoal.value = null }, toast = actions.toast)
    }
    if (addingHabit.value || editHabit.value != null) {
        HabitSheet(area, editHabit.value, onDismiss = { addingHabit.value = false; editHabit.value = null }, toast = actions.toast)
    }
    prompt.value?.let { p ->
        ReflectionSheet(area, p, onDismiss = { prompt.value = null }, toast = actions.toast)
    }
    if (writingNote.value) NoteSheet(area, onDismiss = { writingNote.value = false }, toast = actions.toast)
    // Receives the current list on each recomposition, so deletes made in the open sheet show once
    // the notes flow updates.
    if (showNotes.value) NotesSheet(notes.value, onDismiss = { showNotes.value = false }, toast = actions.toast)
    if (editingPlan.value) {
        SteadyingPlanSheet(area, plan.value, onDismiss = { editingPlan.value = false }, toast = actions.toast)
    }
    // existing is the saved entry for that month, or null if none, in which case the sheet starts
    // blank.
    editingMoney.value?.let { key ->
        MoneySheet(key, money.value.firstOrNull { it.monthKey == key }, onDismiss = { editingMoney.value = null }, toast = actions.toast)
    }
    if (showMoneyHistory.value) {
        MoneyHistorySheet(
            money.value, thisMonth,
            onOpen = { key -> showMoneyHistory.value = false; editingMoney.value = key },
            onDismiss = { showMoneyHistory.value = false },
        )
    }
}
