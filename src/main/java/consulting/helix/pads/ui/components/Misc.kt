package consulting.helix.pads.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.PhoneAndroid
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import consulting.helix.pads.domain.HabitDayState
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space

/**
 * The PADS mark: four rounded stones stacked into a cairn, drawn to fill [modifier]'s size
 * (best at 4:3). Purely decorative, so it has no semantics.
 */
@Composable
fun Cairn(modifier: Modifier = Modifier) {
    val c = PadsTheme.colors
    // Bottom to top: width and height as fractions of the canvas, a small sideways nudge, colour.
    val stones = listOf(
        Stone(0.86f, 0.27f, 0f, c.harbour),
        Stone(0.66f, 0.24f, 0.03f, c.primary),
        Stone(0.48f, 0.21f, -0.03f, c.sand),
        Stone(0.30f, 0.18f, 0.01f, c.clay),
    )
    Canvas(modifier) {
        val gap = size.height * 0.02f
        var bottom = size.height
        stones.forEach { s ->
            val w = size.width * s.width
            val h = size.height * s.height
            val left = (size.width - w) / 2f + size.width * s.nudge
            drawRoundRect(
                color = s.color,
                topLeft = Offset(left, bottom - h),
                size = Size(w, h),
                cornerRadius = CornerRadius(h / 2f, h / 2f),
            )
            bottom -= h + gap
        }
    }
}

private class Stone(val width: Float, val height: Float, val nudge: Float, val color: Color)

/**
 * Today's state of one habit: empty, done (tick) or skipped (dash). A tap hands over to [onClick],
 * which moves the state on. [description] names the habit for screen readers.
 */
@Composable
fun HabitStateButton(state: HabitDayState, onClick: () -> Unit, description: String) {
    val c = PadsTheme.colors
    val (bg, fg) = when (state) {
        HabitDayState.NOT_LOGGED -> c.surfaceRaised to c.inkMuted
        HabitDayState.DONE -> c.primary to c.onPrimary
        HabitDayState.SKIPPED -> c.surfaceSunken to c.inkMuted
    }
    Box(
        modifier = Modifier
            .size(Space.TapMin)
            .clip(CircleShape)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics {
                contentDescription = description
                stateDescription = state.label
            },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(bg)
                .border(1.5.dp, if (state == HabitDayState.DONE) c.primary else c.lineStrong, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            when (state) {
                HabitDayState.NOT_LOGGED -> Unit
                HabitDayState.DONE -> Icon(Icons.Rounded.Check, contentDescription = null, tint = fg, modifier = Modifier.size(20.dp))
                HabitDayState.SKIPPED -> Icon(Icons.Rounded.Remove, contentDescription = null, tint = fg, modifier = Modifier.size(20.dp))
            }
        }
    }
}

/** A weight's impact (1 to 3) as three small stones, the first [impact] of them filled. */
@Composable
fun ImpactStones(impact: Int, modifier: Modifier = Modifier, large: Boolean = true) {
    val c = PadsTheme.colors
    val w = if (large) 18.dp else 12.dp
    val h = if (large) 12.dp else 8.dp
    Row(
        modifier = modifier.semantics { contentDescription = "Impact $impact of 3" },
        horizontalArrangement = Arrangement.spacedBy(if (large) Space.S1 else 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        for (i in 1..3) {
            Box(Modifier.size(w, h).clip(RoundedCornerShape(50)).background(if (i <= impact) c.sand else c.line))
        }
    }
}

/**
 * A round tick box for a task. [label] names the action a tap performs and is the content
 * description screen readers and tests find it by.
 */
@Composable
fun TickCircle(done: Boolean, onClick: () -> Unit, label: String) {
    val c = PadsTheme.colors
    Box(
        modifier = Modifier
            .size(Space.TapMin)
            .clip(CircleShape)
            .toggleable(value = done, role = Role.Checkbox, onValueChange = { onClick() })
            .semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .size(24.dp)
                .clip(CircleShape)
                .background(if (done) c.primary else c.surfaceRaised)
                .border(1.5.dp, if (done) c.primary else c.lineStrong, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            if (done) Icon(Icons.Rounded.Check, contentDescription = null, tint = c.onPrimary, modifier = Modifier.size(16.dp))
        }
    }
}

/** A plain filled circle, e.g. a status marker. */
@Composable
fun Dot(color: Color, size: Dp) {
    Box(Modifier.size(size).clip(CircleShape).background(color))
}

/** A contact's initials in a soft circle. */
@Composable
fun Avatar(initials: String) {
    val c = PadsTheme.colors
    Box(
        Modifier.size(40.dp).clip(CircleShape).background(c.primarySoft),
        contentAlignment = Alignment.Center,
    ) {
        Text(initials, color = c.onPrimarySoft, style = MaterialTheme.typography.labelLarge)
    }
}

/** A small pill that tells where an item lives: private, or kept on this phone. */
@Composable
fun PrivacyBadge(kind: BadgeKind = BadgeKind.PRIVATE) {
    val c = PadsTheme.colors
    val (icon, text) = when (kind) {
        BadgeKind.PRIVATE -> Icons.Rounded.Lock to "Private"
        BadgeKind.ON_DEVICE -> Icons.Rounded.PhoneAndroid to "On this phone"
    }
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(c.primarySoft)
            .padding(horizontal = Space.S2, vertical = Space.S1),
        horizontalArrangement = Arrangement.spacedBy(Space.S1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = c.onPrimarySoft, modifier = Modifier.size(14.dp))
        Text(text, color = c.onPrimarySoft, style = MaterialTheme.typography.labelSmall)
    }
}
