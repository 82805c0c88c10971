/*
 * Two screens built on flows from the app container. The safety plan screen gathers contacts, one
 * steadying plan per life area, anchors and the What matters statement, each collected with an
 * empty or null default. It renders a fallback text for every empty section, and its only actions
 * are navigation and opening talk. The wellbeing screen saves today's mood and energy through
 * app.checkIns, in coroutines launched from a remembered scope. It also reads the check-ins from
 * the last fortnight and feeds them to TrendsCalculator on every recomposition, showing a result
 * once enough days are logged.
 */
package consulting.helix.pads.ui.people

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChatBubbleOutline
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.domain.Energy
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.MoodTrend
import consulting.helix.pads.domain.TrendPeriod
import consulting.helix.pads.domain.TrendsCalculator
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.Routes
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.ChoiceRow
import consulting.helix.pads.ui.components.InfoNote
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.components.PadsChip
import consulting.helix.pads.ui.components.QuietButton
import consulting.helix.pads.ui.components.SectionLabel
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.home.MoodTiles
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import consulting.helix.pads.ui.toRecords
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

// ---------------------------------------------------------------------------
// Safety plan: who to call, coping steps, and what keeps you safe, gathered
// from what is already stored (contacts, steadying plans, anchors, What matters).
// ---------------------------------------------------------------------------
@Composable
fun SafetyPlanScreen(actions: AppActions) {
    val app = appContainer()
    // Until the flow emits, contacts is empty, so the no-contacts text and the add button render
    // first.
    val contacts by app.people.contacts.collectAsStateWithLifecycle(emptyList())
    // One steadying plan per life area, in area order; areas without a plan are left out.
    val plans by remember {
        // remember keeps one combined flow across recompositions, so collection is not restarted.
        // combine waits until every area's flow has emitted once, then re-emits whenever any of
        // them changes.
        combine(LifeArea.entries.map { app.life.steadyingPlan(it) }) { it.filterNotNull() }
    }.collectAsStateWithLifecycle(emptyList())
    val anchors by app.tools.anchors.collectAsStateWithLifecycle(emptyList())
    // whatMatters starts as null, which the statement check below treats as no statement.
    val whatMatters by app.tools.whatMatters.collectAsStateWithLifecycle(null)
    val c = PadsTheme.colors

    Column(Modifier.fillMaxSize()) {
        TopBar(title = "Safety plan", onBack = actions.back)
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Space.S4)
                .padding(bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            SectionLabel("Who to call")
            // The empty case adds both a note and a button, and the contacts loop below then draws
            // nothing.
            if (contacts.isEmpty()) {
                Text("No trusted contacts yet.", color = c.inkMuted, style = MaterialTheme.typography.bodyMedium)
                QuietButton(
                    "Add a trusted contact",
                    onClick = { actions.navigate(Routes.contact(0L)) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Each contact opens the support sheet with that contact already chosen.
            contacts.forEach { contact ->
                ChoiceRow(
                    title = contact.name,
                    onClick = { actions.talk(contact.id, null) },
                    icon = Icons.Rounded.ChatBubbleOutline,
                    subtitle = contact.role,
                )
            }
            // The Help row is drawn whatever the contact list holds.
            ChoiceRow(
                title = "Help",
                onClick = { actions.navigate(Routes.HELP) },
                icon = Icons.Rounded.Info,
                subtitle = "Emergency numbers, UK / AU / elsewhere.",
            )

            SectionLabel("Coping steps")
            // Empty when every area's plan is null, or before the combined flow has emitted.
            if (plans.isEmpty()) {
                Text(
                    "No steadying plans yet. You can write one in each area of Life.",
                    color = c.inkMuted, style = MaterialTheme.typography.bodyMedium,
                )
            }
            plans.forEach { plan ->
                PadsCard {
                    // plan.area is stored in a form that LifeArea.from maps back to an area, whose
                    // title heads the card.
                    Text(LifeArea.from(plan.area).title, color = c.ink, style = MaterialTheme.typography.titleMedium)
                    // Each filled field draws a label line and then a text line; a blank field
                    // draws neither.
                    listOf(
                        "What I notice" to plan.notice,
                        "First step" to plan.action,
                        "Who I talk to" to plan.talkTo,
                    ).filter { it.second.isNotBlank() }.forEach { (label, text) ->
                        Text(label, color = c.inkMuted, style = MaterialTheme.typography.labelMedium)
                        Text(text, color = c.ink, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }

            SectionLabel("What keeps you safe")
            // The ?. chain and orEmpty turn both a missing record and a missing statement into an
            // empty string, so one blank check covers those cases as well as whitespace-only text.
            val statement = whatMatters?.statement.orEmpty()
            // The fallback shows only when both sources are empty; a statement or a single anchor
            // hides it.
            if (statement.isBlank() && anchors.isEmpty()) {
                Text(
                    "Your anchors and what matters to you will show here once you add them in Life.",
                    color = c.inkMuted, style = MaterialTheme.typography.bodyMedium,
                )
            }
            if (statement.isNotBlank()) {
                PadsCard {
                    Text("What matters", color = c.inkMuted, style = MaterialTheme.typography.labelMedium)
                    Text(statement, color = c.ink, style = MaterialTheme.typography.bodyLarge)
                }
            }
            // Each anchor gets its own card, drawn after the statement card.
            anchors.forEach { anchor ->
                PadsCard { Text(anchor.text, color = c.ink, style = MaterialTheme.typography.bodyMedium) }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Wellbeing assessment: today's check-in (mood and energy, as on Home), then
// a private read of the last fortnight.
// ---------------------------------------------------------------------------
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun WellbeingScreen(actions: AppActions) {
    val app = appContainer()
    val scope = rememberCoroutineScope()
    // remember fixes today at first composition, so a screen left open past midnight keeps using
    // the earlier day for both queries.
    val today = remember { LocalDays.today() }
    // The flow is remembered so the query is built once, and todayCheckIn stays null until it
    // emits.
    val todayCheckIn by remember { app.checkIns.today(LocalDays.key(today)) }.collectAsStateWithLifecycle(null)
    // The fortnight includes today, so it starts 13 days back.
    val records by remember {
        app.checkIns.since(LocalDays.key(today.minusDays((TrendPeriod.FORTNIGHT.days - 1).toLong())))
    }.collectAsStateWithLifecycle(emptyList())
    // Not remembered: the trend is recomputed on each recomposition from the current records, so
    // it follows every new emission of records.
    val trend = TrendsCalculator.moodTrend(records.toRecords(), TrendPeriod.FORTNIGHT, today)
    val c = PadsTheme.colors

    Column(Modifier.fillMaxSize()) {
        TopBar(title = "Wellbeing assessment", onBack = actions.back)
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Space.S4)
                .padding(bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            Text(
                "A private check-in. Only you see the result.",
                color = c.inkMuted, style = MaterialTheme.typography.bodyLarge,
            )
            // The same mood tiles as Home's check-in.
            MoodTiles(todayCheckIn) { m -> scope.launch { app.checkIns.saveMood(m) } }
            // Energy is stored on today's check-in, so it is offered once a mood is logged.
            todayCheckIn?.let { checkIn ->
                SectionLabel("Energy")
                // FlowRow wraps the chips onto further lines when they don't fit the width, with
                // S2 gaps in both directions.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2), verticalArrangement = Arrangement.spacedBy(Space.S2)) {
                    // A chip is selected when the stored energy string equals the enum name.
                    // Tapping saves the new energy with the existing note and with tags parsed
                    // from their comma-joined string, so "a,,b" becomes {a, b}.
                    Energy.entries.forEach { e ->
                        PadsChip(label = e.label, selected = checkIn.energy == e.name, onClick = {
                            // Tags and note already on the check-in are kept.
                            val tags = checkIn.tags.split(",").filter { it.isNotBlank() }.toSet()
                            scope.launch { app.checkIns.updateExtras(e, tags, checkIn.note) }
                        })
                    }
                }
            }

            SectionLabel("Your last fortnight")
            // Below MoodTrend.MIN_DAYS logged days, the result card is replaced by a count of the
            // days logged so far.
            if (!trend.hasEnoughData) {
                Text(
                    "Check in on ${MoodTrend.MIN_DAYS} days to see your result. So far: ${trend.checkInDays} of the last 14.",
                    color = c.inkMuted, style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                PadsCard {
                    Text(
                        "${trend.checkInDays} check-ins in the last 14 days",
                        color = c.ink, style = MaterialTheme.typography.titleMedium,
                    )
                    // Each insight string becomes its own paragraph under the count.
                    trend.insights.forEach { Text(it, color = c.ink, style = MaterialTheme.typography.bodyMedium) }
                }
            }
            // The note is shown in both branches, with or without enough data.
            InfoNote(
                "These are observations, not a diagnosis. If you're struggling, reach out to someone you trust.",
                icon = Icons.Rounded.Info,
            )
        }
    }
}
