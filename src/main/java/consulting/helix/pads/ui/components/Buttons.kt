package consulting.helix.pads.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space

/** The look of a [PadsButton]; each maps to one of the buttons below. */
enum class ButtonVariant { Primary, Secondary, Quiet, Ghost }

private val ButtonShape = RoundedCornerShape(16.dp)

/** Compact buttons sit inside rows and headers, so they drop to a smaller height and padding. */
private fun Modifier.buttonHeight(compact: Boolean) = if (compact) this else heightIn(min = Space.TapMin)

private fun padding(compact: Boolean) =
    if (compact) PaddingValues(horizontal = Space.S3, vertical = Space.S1) else ButtonDefaults.ContentPadding

/** Label with an optional leading icon, shared by every button here. */
@Composable
private fun ButtonLabel(text: String, icon: ImageVector?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon has no content description because the label already names the action.
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(Space.S2))
        }
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

@Composable
private fun filledColors(container: Color, content: Color): ButtonColors {
    val c = PadsTheme.colors
    return ButtonDefaults.buttonColors(
        containerColor = container,
        contentColor = content,
        disabledContainerColor = c.surfaceSunken,
        disabledContentColor = c.inkMuted,
    )
}

/** The main action of a screen or sheet, filled in the primary colour. */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: ImageVector? = null,
) {
    val c = PadsTheme.colors
    Button(
        onClick = onClick,
        modifier = modifier.buttonHeight(false),
        enabled = enabled,
        shape = ButtonShape,
        colors = filledColors(c.primary, c.onPrimary),
    ) { ButtonLabel(text, icon) }
}

/** A softer filled action beside the main one. */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    icon: ImageVector? = null,
    compact: Boolean = false,
) {
    val c = PadsTheme.colors
    Button(
        onClick = onClick,
        modifier = Modifier.buttonHeight(compact),
        shape = ButtonShape,
        colors = filledColors(c.primarySoft, c.onPrimarySoft),
        contentPadding = padding(compact),
    ) { ButtonLabel(text, icon) }
}

/** An outlined, low-emphasis action. */
@Composable
fun QuietButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    compact: Boolean = false,
    leadingIcon: ImageVector? = null,
) {
    val c = PadsTheme.colors
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.buttonHeight(compact),
        enabled = enabled,
        shape = ButtonShape,
        border = BorderStroke(1.dp, if (enabled) c.lineStrong else c.line),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = c.ink, disabledContentColor = c.inkMuted),
        contentPadding = padding(compact),
    ) { ButtonLabel(text, leadingIcon) }
}

/** A text-only action with no container. */
@Composable
fun GhostButton(text: String, onClick: () -> Unit, icon: ImageVector? = null) {
    val c = PadsTheme.colors
    TextButton(
        onClick = onClick,
        modifier = Modifier.buttonHeight(false),
        shape = ButtonShape,
        colors = ButtonDefaults.textButtonColors(contentColor = c.primary),
    ) { ButtonLabel(text, icon) }
}

/**
 * A destructive action. Filled on the soft danger colour, or only outlined in danger when [outline]
 * is set. The confirm step is left to the caller.
 */
@Composable
fun DangerButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    compact: Boolean = false,
    outline: Boolean = false,
    fullWidth: Boolean = false,
) {
    val c = PadsTheme.colors
    val m = (if (fullWidth) modifier.fillMaxWidth() else modifier).buttonHeight(compact)
    if (outline) {
        OutlinedButton(
            onClick = onClick,
            modifier = m,
            enabled = enabled,
            shape = ButtonShape,
            border = BorderStroke(1.dp, if (enabled) c.danger else c.line),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = c.danger, disabledContentColor = c.inkMuted),
            contentPadding = padding(compact),
        ) { ButtonLabel(label, null) }
    } else {
        Button(
            onClick = onClick,
            modifier = m,
            enabled = enabled,
            shape = ButtonShape,
            colors = filledColors(c.dangerSoft, c.danger),
            contentPadding = padding(compact),
        ) { ButtonLabel(label, null) }
    }
}

/** One button whose look is picked by [variant]. */
@Composable
fun PadsButton(
    label: String,
    onClick: () -> Unit,
    leadingIcon: ImageVector? = null,
    variant: ButtonVariant = ButtonVariant.Primary,
) {
    when (variant) {
        ButtonVariant.Primary -> PrimaryButton(label, onClick, icon = leadingIcon)
        ButtonVariant.Secondary -> SecondaryButton(label, onClick, icon = leadingIcon)
        ButtonVariant.Quiet -> QuietButton(label, onClick, leadingIcon = leadingIcon)
        ButtonVariant.Ghost -> GhostButton(label, onClick, icon = leadingIcon)
    }
}

/** The top-bar button that opens the "talk to someone" support sheet. */
@Composable
fun TalkButton(onClick: () -> Unit) {
    val c = PadsTheme.colors
    IconButton(onClick = onClick) {
        Icon(Icons.Rounded.Forum, contentDescription = "Talk to someone", tint = c.primary)
    }
}
