/*
 * Shared Compose building blocks for sheet-based flows: a modal bottom sheet container, a
 * selectable choice row, a confirm dialog and a sheet heading. Each one reads colours from
 * PadsTheme.colors and spacing from Space, so all of them restyle together with the theme. Callers
 * place SheetTitle and ChoiceRow inside PadsSheet's content lambda, where the items stack in a
 * scrolling column. ChoiceRow keeps no selection state: the caller passes `selected` and reacts in
 * onClick. PadsSheet and ConfirmDialog both report closing through onDismiss, so the caller
 * controls whether they stay in composition.
 */
package consulting.helix.pads.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space

/**
 * The bottom sheet every pad flow lives inside. `skipPartiallyExpanded` opens
 * the sheet fully instead of half-peeking.
 */
@Composable
fun PadsSheet(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    val c = PadsTheme.colors
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.surfaceRaised,
        contentColor = c.ink,
        scrimColor = if (c.isDark) Color(0x8F000000) else Color(0x521D2A33),
        dragHandle = { BottomSheetDefaults.DragHandle(color = c.lineStrong) },
    ) {
        // verticalScroll comes before padding, so the padding sits inside the scrolling content.
        // navigationBarsPadding then imePadding keep the last item clear of the system bar and
        // keyboard. Because the bar insets are consumed first, the keyboard padding does not stack
        // on top of them.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Space.S5)
                .padding(bottom = Space.S6)
                .navigationBarsPadding()
                .imePadding(),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) { content() }
    }
}

/**
 * One tappable choice row inside a step sheet. Selected rows flip to
 * `primarySoft` so the user always knows the current value.
 */
@Composable
fun ChoiceRow(
    title: String,
    onClick: () -> Unit,
    icon: ImageVector? = null,
    selected: Boolean = false,
    trailing: String? = null,
    /** Optional second line shown under the title. */
    subtitle: String? = null,
) {
    val c = PadsTheme.colors
    val shape = RoundedCornerShape(16.dp)
    // Background, border colour and text colour all come from `selected`. The border width below
    // switches from 1dp to 2dp on the same flag.
    val bg = if (selected) c.primarySoft else c.surface
    val border = if (selected) c.primary else c.line
    val fg = if (selected) c.onPrimarySoft else c.ink

    // clip comes before background and clickable, so the fill and the ripple follow the 16dp
    // corners. padding comes after clickable, so the padded area is also tappable. heightIn keeps
    // short rows at least Space.TapComfort tall.
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = Space.TapComfort)
            .clip(shape).background(bg).border(if (selected) 2.dp else 1.dp, border, shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Space.S4, vertical = Space.S3),
        horizontalArrangement = Arrangement.spacedBy(Space.S3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has a null content description, so screen readers announce only the text. Its
        // tint matches the row's text colour.
        if (icon != null) Icon(icon, null, Modifier.size(20.dp), if (selected) c.onPrimarySoft else c.ink)
        // weight(1f) gives the text column the remaining width and pushes the trailing text to the
        // end edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = fg, style = MaterialTheme.typography.bodyMedium)
            if (subtitle != null) {
                Text(subtitle, color = c.inkMuted, style = MaterialTheme.typography.bodySmall)
            }
        }
        if (trailing != null) Text(trailing, color = c.inkMuted, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Destructive-confirm dialog on the danger container colour.
 */
@Composable
fun ConfirmDialog(
    title: String,
    body: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    dismissLabel: String = "Cancel",
) {
    val c = PadsTheme.colors
    // Tapping outside or pressing back calls onDismiss, the same as the dismiss button. Neither
    // callback hides the dialog here, so the caller must stop composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, style = MaterialTheme.typography.titleLarge) },
        text = { Text(body, style = MaterialTheme.typography.bodyMedium) },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                // The confirm label is tinted c.danger against the dangerSoft container. The
                // dismiss label below stays muted.
                Text(confirmLabel, color = c.danger, style = MaterialTheme.typography.labelLarge)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(dismissLabel, color = c.inkMuted, style = MaterialTheme.typography.labelLarge)
            }
        },
        containerColor = c.dangerSoft,
        titleContentColor = c.ink,
        textContentColor = c.ink,
    )
}

/** Heading used at the top of every step sheet. */
@Composable
fun SheetTitle(title: String, body: String? = null) {
    val c = PadsTheme.colors
    // This small bottom padding adds to the parent's spacedBy gap when used inside PadsSheet.
    Column(Modifier.padding(bottom = Space.S1)) {
        Text(title, color = c.ink, style = MaterialTheme.typography.titleLarge)
        if (body != null) {
            Text(body, color = c.inkMuted, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
