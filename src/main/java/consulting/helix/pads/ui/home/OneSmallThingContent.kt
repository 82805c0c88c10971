/*
 * Shows a habit as one row: a text column with its area label and name, then a button showing
 * today's state for that habit. Tapping the button hands the whole HabitUi to
 * HomeViewModel.setHabit, and text colours come from the passed PadsColors.
 */
package consulting.helix.pads.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import consulting.helix.pads.ui.HabitUi
import consulting.helix.pads.ui.components.HabitStateButton
import consulting.helix.pads.ui.theme.PadsColors
import consulting.helix.pads.ui.theme.Space

/**
 * Content of the "One small thing" card: the habit's area and name,
 * with a button that marks the habit for today.
 */
@Suppress("FunctionName")
@Composable
internal fun ColumnScope.OneSmallThingContent(
    ui: HabitUi,
    model: HomeViewModel,
    colors: PadsColors,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Space.S3),
    ) {
        // Weight 1f gives the text column all the width the button leaves, which keeps the button
        // at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "One small thing · ${ui.area.title}",
                style = MaterialTheme.typography.bodySmall,
                color = colors.inkMuted,
            )
            Text(
                ui.habit.name,
                style = MaterialTheme.typography.bodyMedium,
                color = colors.ink,
            )
        }
        // The button shows ui.today and reuses the habit name as its description.
        HabitStateButton(
            state = ui.today,
            onClick = { model.setHabit(ui) },
            description = ui.habit.name,
        )
    }
}
