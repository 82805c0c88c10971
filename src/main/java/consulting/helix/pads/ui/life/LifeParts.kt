/*
 * Stateless Compose pieces for the Life area screens. Each takes entities or a prepared HabitUi
 * plus callbacks, and draws with colours read from PadsTheme.colors. None of them changes data
 * itself; writes are left to the lambdas they are given. The money, note and plan cards share one
 * pattern: when the entity is null or the list is empty they show an invitation text, otherwise
 * the stored values, and the same check switches their button labels between writing and editing.
 * Field lists drop blank values, so only filled lines appear, and the tint mapping gives each area
 * its soft colour.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import consulting.helix.pads.data.db.AreaNoteEntity
import consulting.helix.pads.data.db.MoneyPictureEntity
import consulting.helix.pads.data.db.SteadyingPlanEntity
import consulting.helix.pads.domain.HabitDayState
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.MoneyMonths
import consulting.helix.pads.ui.HabitUi
import consulting.helix.pads.ui.components.HabitStateButton
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.components.QuietButton
import consulting.helix.pads.ui.theme.PadsColors
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space

/** The soft background of an area's cards; text on it uses `colors.ink`. */
fun LifeArea.tint(colors: PadsColors): Color = when (this) {
    // The when has one branch per area and no else, so a new LifeArea entry stops this from
    // compiling until it gets a tint.
    LifeArea.WELLBEING -> colors.primarySoft
    LifeArea.HOME -> colors.sandSoft
    LifeArea.LIVELIHOOD -> colors.harbourSoft
    LifeArea.CHARACTER -> colors.skySoft
    LifeArea.COMMUNITY -> colors.claySoft
}

/** A small decorative ring for an area. It carries no progress and no semantics. */
@Composable
fun AreaRing(area: LifeArea) {
    val c = PadsTheme.colors
    // Clip comes before background, so the tint is drawn inside the 32 dp circle; the 3 dp border
    // is ink at 35% alpha on the same circle shape.
    Box(Modifier.size(32.dp).clip(CircleShape).background(area.tint(c)).border(3.dp, c.ink.copy(alpha = 0.35f), CircleShape))
}

/** One habit: name, schedule, this week's days, and today's state as a button. */
@Composable
fun HabitRow(h: HabitUi, onToggle: () -> Unit, onEdit: () -> Unit) {
    val c = PadsTheme.colors
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Space.S3),
    ) {
        Column(
            Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).clickable(role = Role.Button, onClick = onEdit),
            verticalArrangement = Arrangement.spacedBy(Space.S1),
        ) {
            Text(h.habit.name, color = c.ink, style = MaterialTheme.typography.bodyMedium)
            Text(h.scheduleLabel, color = c.inkMuted, style = MaterialTheme.typography.bodySmall)
            // Days after today are null and drawn faint.
            Row(horizontalArrangement = Arrangement.spacedBy(Space.S1)) {
                // One dot per entry of week, in list order, so the dot count follows the list
                // length; a null entry is transparent and shows only its 1 dp line-coloured
                // border.
                h.week.forEach { s ->
                    val fill = when (s) {
                        HabitDayState.DONE -> c.primary
                        HabitDayState.SKIPPED -> c.sand
                        HabitDayState.NOT_LOGGED -> c.surfaceSunken
                        null -> Color.Transparent
                    }
                    Box(Modifier.size(8.dp).clip(CircleShape).background(fill).border(1.dp, c.line, CircleShape))
                }
            }
        }
        // The habit name is passed as the description, so each row's button carries the name of
        // its own habit.
        HabitStateButton(state = h.today, onClick = onToggle, description = h.habit.name)
    }
}

/** This month's money picture, or an invitation to write one. */
@Composable
fun MoneyCard(
    currentPicture: MoneyPictureEntity?,
    priorPicturesCount: Int,
    onEdit: () -> Unit,
    onShowHistory: () -> Unit,
) {
    val c = PadsTheme.colors
    PadsCard {
        Text("Money picture", color = c.ink, style = MaterialTheme.typography.titleMedium)
        // A null picture picks the invitation text here and the "Write this month" label below, so
        // both switch together.
        if (currentPicture == null) {
            Text(
                "One private note a month: what comes in, what goes out, what you owe. Rough numbers are fine.",
                color = c.inkMuted, style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // monthKey is formatted through MoneyMonths.label as the small heading above the
            // filled lines.
            Text(MoneyMonths.label(currentPicture.monthKey), color = c.inkMuted, style = MaterialTheme.typography.bodySmall)
            MoneyLines(currentPicture)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Space.S2)) {
            QuietButton(if (currentPicture == null) "Write this month" else "Edit this month", onEdit, compact = true)
            // Shown only for a count above zero, and the count is printed in the label, so 3 reads
            // "Earlier months (3)".
            if (priorPicturesCount > 0) QuietButton("Earlier months ($priorPicturesCount)", onShowHistory, compact = true)
        }
    }
}

/** The filled lines of a money picture, one per field. */
@Composable
internal fun ColumnScope.MoneyLines(m: MoneyPictureEntity) {
    // The ColumnScope receiver means this can only be called inside a column, such as the card
    // content in MoneyCard, where its Text lines stack.
    val c = PadsTheme.colors
    // Pairs keep this fixed order, and blank values (empty or whitespace only) are dropped. A
    // picture with only owed filled draws a single "Owed: …" line, and an all-blank one draws
    // nothing under the month label.
    listOf(
        "Coming in" to m.comingIn,
        "Going out" to m.goingOut,
        "Owed" to m.owed,
        "Saving for" to m.savingFor,
        "Next step" to m.nextStep,
    ).filter { it.second.isNotBlank() }.forEach { (k, v) ->
        Text("$k: $v", color = c.ink, style = MaterialTheme.typography.bodyMedium)
    }
}

/** The latest "Where things stand" note, with write and show-all actions. */
@Composable
fun WhereThingsStandCard(
    notes: List<AreaNoteEntity>,
    onWriteNote: () -> Unit,
    onShowNotes: () -> Unit,
) {
    val c = PadsTheme.colors
    // The first note is the newest one.
    val latest = notes.firstOrNull()
    PadsCard {
        Text("Where things stand", color = c.ink, style = MaterialTheme.typography.titleMedium)
        if (latest == null) {
            Text("A short note on how this area is right now.", color = c.inkMuted, style = MaterialTheme.typography.bodyMedium)
        } else {
            Text(latest.text, color = c.ink, style = MaterialTheme.typography.bodyMedium)
            // createdAt is reduced to a day by LocalDays.dayOf before shortLabel formats it, so
            // the line shows a day label.
            Text(LocalDays.shortLabel(LocalDays.dayOf(latest.createdAt)), color = c.inkMuted, style = MaterialTheme.typography.bodySmall)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Space.S2)) {
            QuietButton("Write a note", onWriteNote, compact = true)
            // Writing is always offered. The show-all button appears only for a non-empty list,
            // and its count is the list size, so five notes read "All notes (5)".
            if (notes.isNotEmpty()) QuietButton("All notes (${notes.size})", onShowNotes, compact = true)
        }
    }
}

/** What to notice, a first step and who to talk to, or an invitation to write them. */
@Composable
fun SteadyingPlanCard(plan: SteadyingPlanEntity?, onEdit: () -> Unit) {
    val c = PadsTheme.colors
    PadsCard {
        Text("Steadying plan", color = c.ink, style = MaterialTheme.typography.titleMedium)
        if (plan == null) {
            Text(
                "For when this area wobbles: what to notice, a first step, and who to talk to.",
                color = c.inkMuted, style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // Plan fields keep this order and blank ones are dropped, so a plan whose three fields
            // are all blank shows just the title and the Edit plan button.
            listOf("Notice" to plan.notice, "First step" to plan.action, "Talk to" to plan.talkTo)
                .filter { it.second.isNotBlank() }
                .forEach { (k, v) -> Text("$k: $v", color = c.ink, style = MaterialTheme.typography.bodyMedium) }
        }
        QuietButton(if (plan == null) "Make a plan" else "Edit plan", onEdit, compact = true)
    }
}

/** A tappable row: tinted icon tile, label and a line under it. */
@Composable
fun ColumnScope.ToolRow(
    icon: ImageVector,
    tint: Color,
    label: String,
    sub: String,
    onClick: () -> Unit,
) {
    val colors = PadsTheme.colors
    // clickable comes before padding, so the whole padded row, not just its content, takes the
    // tap.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Space.S4, vertical = Space.S3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Space.S3),
    ) {
        // The icon has no content description because the label beside it names the row.
        Box(
            Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(tint),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, tint = colors.ink) }
        // weight(1f) gives the text all the width left after the 40 dp tile and the S3 spacing.
        Column(Modifier.weight(1f)) {
            Text(label, color = colors.ink, style = MaterialTheme.typography.bodyMedium)
            Text(sub, color = colors.inkMuted, style = MaterialTheme.typography.bodySmall)
        }
    }
}
