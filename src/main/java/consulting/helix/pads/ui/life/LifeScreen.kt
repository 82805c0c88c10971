/*
 * Builds the Life tab as one scrolling LazyColumn fed by three flows: goals and habits from
 * LifeViewModel, and reviews from the app container's tools. Each is collected with lifecycle, so
 * collection pauses while the screen is not started. Navigation and talking go through AppActions,
 * and the screen itself writes nothing. Habit editing runs through editHabit: the habits card
 * receives it, and while it holds a habit, a HabitSheet for that habit's area is drawn after the
 * list; dismissal sets it back to null.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Anchor
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FormatQuote
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.data.db.HabitEntity
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.Routes
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.components.SectionLabel
import consulting.helix.pads.ui.components.TalkButton
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.padsViewModel
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space

/**
 * The Life tab: the five areas with their counts, every habit with today's mark, the tools
 * (What matters, Anchors, Words to keep, Season reviews) and the season review list.
 */
@Composable
fun LifeScreen(actions: AppActions) {
    val vm = padsViewModel { LifeViewModel(it) }
    val container = appContainer()
    val c = PadsTheme.colors
    val goals = vm.goals.collectAsStateWithLifecycle()
    val habits = vm.habits.collectAsStateWithLifecycle()
    // The empty default means the review rows stay hidden until the flow first emits a non-empty
    // list.
    val reviews = container.tools.reviews.collectAsStateWithLifecycle(emptyList())
    // remember keeps the value across recompositions; null means no habit sheet is open.
    val editHabit = remember { mutableStateOf<HabitEntity?>(null) }

    Column(Modifier.fillMaxSize()) {
        // Opens talk with no contact chosen, unlike the contact rows on the safety plan screen,
        // which pass a contact id.
        TopBar("Life") { TalkButton { actions.talk(null, null) } }
        LazyColumn(
            contentPadding = PaddingValues(start = Space.S4, end = Space.S4, bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            item { LifeIntro(c) }
            // Two area cards a row; the fifth sits alone.
            LifeArea.entries.chunked(2).forEach { row ->
                item { with(LifeAreaItem(row, c, actions, goals, habits)) { Content() } }
            }
            // The habits label and card are both skipped when the list is empty. The check reads
            // the current value, so the section appears as soon as habits arrive.
            if (habits.value.isNotEmpty()) {
                item { SectionLabel("Habits") }
                item { with(HabitsCardItem(habits.value, vm, editHabit)) { Content() } }
            }
            item { SectionLabel("Tools") }
            item {
                // The card gets only S1 padding because each ToolRow pads itself with S4
                // horizontally and S3 vertically.
                PadsCard(padding = Space.S1) {
                    ToolRow(Icons.Rounded.Favorite, c.primarySoft, "What matters", "A sentence, a few values and the hats you wear") {
                        actions.navigate(Routes.WHAT_MATTERS)
                    }
                    ToolRow(Icons.Rounded.Anchor, c.harbourSoft, "Anchors", "Up to four small things that steady your day") {
                        actions.navigate(Routes.ANCHORS)
                    }
                    ToolRow(Icons.Rounded.FormatQuote, c.sandSoft, "Words to keep", "Lines to read again, from art, poems or speeches") {
                        actions.navigate(Routes.WORDS)
                    }
                    ToolRow(Icons.Rounded.CalendarMonth, c.skySoft, "Season reviews", "Look back every few months") {
                        actions.navigate(Routes.REVIEWS)
                    }
                }
            }
            item { SectionLabel("Season review") }
            item { ReviewsHint(c) }
            item { StartReviewButton(actions) }
            // The review card is added only for a non-empty list, and ReviewRows receives the
            // State itself rather than its value.
            if (reviews.value.isNotEmpty()) {
                item { PadsCard(padding = Space.S1) { ReviewRows(reviews, c, actions) } }
            }
        }
    }

    // Editing a habit from the overview; it keeps its own area.
    editHabit.value?.let { h ->
        HabitSheet(LifeArea.from(h.category), h, onDismiss = { editHabit.value = null }, toast = actions.toast)
    }
}
