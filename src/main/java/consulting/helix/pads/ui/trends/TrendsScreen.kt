/*
 * Draws the mood trends screen: a row of period buttons sits above a lazy list of cards built from
 * the view model's current state. The view model exposes two flows, the chosen period and the
 * computed state, and both are collected in a lifecycle-aware way. Tapping a period button hands
 * the view model and that period to SetPeriodAction. The private helpers draw the shared pieces:
 * proportion bars, a dot-per-day chart and stacked per-bucket bars. Each chart gets its own
 * accessibility description.
 */
package consulting.helix.pads.ui.trends

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import consulting.helix.pads.domain.Mood
import consulting.helix.pads.domain.MoodTrend
import consulting.helix.pads.domain.TrendPeriod
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.TalkButton
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space

/**
 * Cards depend on the state. Before state exists, no list items are shown at all. With too little
 * data, a single prompt replaces the mood, mix and energy cards. The habits card appears only when
 * habits exist, while the observations card and privacy note always follow.
 */
@Composable
fun TrendsScreen(actions: AppActions) {
    val container = appContainer()
    // viewModel() returns the instance already held by the current owner, so the initializer runs
    // only when none exists yet and later recompositions reuse it.
    val vm: TrendsViewModel = viewModel(factory = viewModelFactory { initializer { TrendsViewModel(container) } })
    // The State object itself is kept because the mood card items take it, while the delegated
    // period below drives button highlighting.
    val periodState = vm.period.collectAsStateWithLifecycle()
    val period by periodState
    val state by vm.state.collectAsStateWithLifecycle()
    val c = PadsTheme.colors

    Column(Modifier.fillMaxSize()) {
        TopBar(title = "Trends", onBack = actions.back, actions = { TalkButton(onClick = { actions.talk(null, null) }) })

        LazyRow(
            contentPadding = PaddingValues(horizontal = Space.S4),
            horizontalArrangement = Arrangement.spacedBy(Space.S2),
        ) {
            // One button is made per TrendPeriod entry, and the entry equal to the current period
            // gets accent border, fill and text colors.
            items(TrendPeriod.entries) { p ->
                val selected = p == period
                OutlinedButton(
                    onClick = SetPeriodAction(vm, p),
                    border = BorderStroke(1.dp, if (selected) c.accent else c.border),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = if (selected) c.accent else c.surfaceRaised,
                        contentColor = if (selected) c.accentInk else c.ink,
                    ),
                ) { Text(p.label) }
            }
        }

        // A delegated property cannot be smart-cast, so it is copied to a local before the null
        // check.
        val s = state
        LazyColumn(
            contentPadding = PaddingValues(Space.S4),
            verticalArrangement = Arrangement.spacedBy(Space.S5),
        ) {
            // Returning from the list builder emits no items, so the list stays empty until the
            // first state arrives.
            if (s == null) return@LazyColumn
            if (!s.mood.hasEnoughData) {
                item {
                    Text(
                        text = "Log a few check-ins to see how your mood moves over time.",
                        modifier = Modifier.fillMaxWidth(),
                        style = MaterialTheme.typography.bodyMedium,
                        color = PadsTheme.colors.inkMuted,
                        textAlign = TextAlign.Center,
                    )
                }
            } else {
                // The returned content is called with this item's LazyItemScope as its receiver.
                item { MoodCardItem(c, s, periodState).invoke(this) }

                item { MoodMixCardItem(c, s, periodState).invoke(this) }

                // Energy shares are taken out of logged energy values, which can differ from
                // checkInDays. The card is left out when no energy was logged.
                val energyTotal = s.mood.energyCounts.values.sum()
                if (energyTotal > 0) item { EnergyCardItem(c, s, energyTotal).invoke(this) }
            }

            // HabitsCardContent is invoked with the Column's scope as its receiver, and it
            // supplies the card's rows.
            if (s.habits.isNotEmpty()) item {
                Card(Modifier.fillMaxWidth()) {
                    Column(
                        modifier = Modifier.padding(Space.S4),
                        verticalArrangement = Arrangement.spacedBy(Space.S3),
                    ) {
                        HabitsCardContent(c, s).invoke(this)
                    }
                }
            }

            item {
                val insights = s.mood.insights
                Card(Modifier.fillMaxWidth()) {
                    Column(
                        modifier = Modifier.padding(Space.S4),
                        verticalArrangement = Arrangement.spacedBy(Space.S3),
                    ) {
                        Text("Gentle observations", style = MaterialTheme.typography.titleSmall)
                        // An empty insight list shows a prompt instead of leaving the card with
                        // only its title and disclaimer.
                        if (insights.isEmpty()) {
                            Text("Log a few more check-ins and we'll start noticing things.",
                                style = MaterialTheme.typography.bodySmall, color = c.inkMuted)
                        } else {
                            insights.forEach { i ->
                                Text(text = "· $i", style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                        Text(
                            "These are observations, not predictions or advice. If you're struggling, consider reaching out to someone you trust or a local helpline.",
                            style = MaterialTheme.typography.bodySmall, color = c.inkMuted,
                            textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }

            item {
                Text(
                    "Everything is stored only on your device. Privacy over profit — always.",
                    style = MaterialTheme.typography.labelSmall, color = c.inkMuted,
                    textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(top = Space.S2),
                )
            }
        }
    }
}

/**
 * Shows how large count is relative to total. The wide form puts the label and "count of total"
 * above a full-width bar. The compact form puts a fixed 72dp label, a bar that takes the remaining
 * width and a 32dp count in one line.
 */
@Composable
internal fun DistRow(label: String, count: Int, total: Int, color: androidx.compose.ui.graphics.Color, wide: Boolean = false) {
    val c = PadsTheme.colors
    // A zero total gives 0 rather than dividing by zero, and the clamp keeps the bar within its
    // track. For example, 3 of 12 gives 0.25, while 5 of 4 gives 1.0.
    val fraction = if (total > 0) (count.toFloat() / total).coerceIn(0f, 1f) else 0f
    if (wide) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row {
                Text(label, color = c.ink, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                Text("$count of $total", color = c.inkMuted, style = MaterialTheme.typography.bodySmall)
            }
            Bar(fraction, color)
        }
    } else {
        Row(horizontalArrangement = Arrangement.spacedBy(Space.S3), verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = c.ink, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.width(72.dp))
            Box(Modifier.weight(1f)) { Bar(fraction, color) }
            Text(count.toString(), color = c.inkMuted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.width(32.dp))
        }
    }
}

/**
 * Draws a rounded 12dp track in the sunken surface color and overlays a fill that spans the given
 * fraction of the track's width.
 */
@Composable
private fun Bar(fraction: Float, color: androidx.compose.ui.graphics.Color) {
    val c = PadsTheme.colors
    Box(
        Modifier.fillMaxWidth().height(12.dp).clip(CircleShape).background(c.surfaceSunken),
    ) {
        // No fill is drawn at zero, so an empty bar shows only its track.
        if (fraction > 0f) Box(Modifier.fillMaxWidth(fraction).height(12.dp).clip(CircleShape).background(color))
    }
}

/**
 * Plots one dot per day in the band of that day's mood. Dots are linked by faint lines, and
 * missing days leave gaps. The text labels are drawn in a 56dp left gutter.
 */
@Composable
internal fun DailyChart(trend: MoodTrend) {
    val c = PadsTheme.colors
    val textMeasurer = rememberTextMeasurer()
    val labelStyle = MaterialTheme.typography.bodySmall.copy(color = c.inkMuted)
    val chartDesc = "Mood each day. " +
        Mood.entries.joinToString(", ") { "${it.label} ${trend.counts[it] ?: 0}" } +
        ". Days without a check-in are gaps."
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(156.dp)
            .semantics { contentDescription = chartDesc },
    ) {
        val leftPad = 56.dp.toPx()
        // The height minus 8dp margins at top and bottom is split into four bands, and each row
        // sits at a band's center. At 156dp, rowGap is 35dp and row 0 sits at 25.5dp.
        val rowGap = (size.height - 16.dp.toPx()) / 4f
        val n = trend.daily.size
        // This is the spacing between days across the width left after the gutter and an 8dp right
        // margin. At 360dp wide with 7 days it is 296/6 ≈ 49.3dp. A single day gets 0, so its dot
        // sits at the gutter edge.
        val step = if (n > 1) (size.width - leftPad - 8.dp.toPx()) / (n - 1) else 0f

        // Each label is centered on its row, and a dashed guide line runs from the gutter to the
        // right edge.
        Mood.entries.forEachIndexed { idx, m ->
            val y = 8.dp.toPx() + idx * rowGap + rowGap / 2
            with(textMeasurer) {
                val layout = measure(m.label, labelStyle)
                drawText(layout, topLeft = Offset(0f, y - layout.size.height / 2f))
            }
            drawLine(
                color = c.line,
                start = Offset(leftPad, y), end = Offset(size.width, y),
                strokeWidth = 1.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 8f)),
            )
        }
        // Faint connectors, then dots over them.
        var prev: Offset? = null
        // A null day clears prev, so no connector is drawn across a missing day.
        trend.daily.forEachIndexed { i, m ->
            if (m == null) { prev = null; return@forEachIndexed }
            // The row is chosen by the mood's ordinal, which matches the order the labels were
            // drawn in from Mood.entries.
            val y = 8.dp.toPx() + m.ordinal * rowGap + rowGap / 2
            val p = Offset(leftPad + i * step, y)
            prev?.let {
                drawLine(
                    color = c.lineStrong.copy(alpha = 0.5f),
                    start = it, end = p, strokeWidth = 1.25f.dp.toPx(),
                )
            }
            prev = p
        }
        // Dots shrink when there are more than 14 days so that neighbours crowd less.
        val r = (if (n > 14) 4.5f else 6f).dp.toPx()
        // This second pass runs after every connector is drawn, so each dot is painted over the
        // lines.
        trend.daily.forEachIndexed { i, m ->
            if (m == null) return@forEachIndexed
            val y = 8.dp.toPx() + m.ordinal * rowGap + rowGap / 2
            drawCircle(color = c.mood(m), radius = r, center = Offset(leftPad + i * step, y))
        }
    }
}

/**
 * Draws one stacked column per bucket in equal-width slots. The column is built bottom-up from BAD
 * through FLAT and OK to GREAT. Each segment's height is that mood's share of the bucket's days.
 * The description names weeks for QUARTER and months for any other period.
 */
@Composable
internal fun BucketChart(trend: MoodTrend) {
    val c = PadsTheme.colors
    val unit = if (trend.period == TrendPeriod.QUARTER) "week" else "month"
    val chartDesc = "Mood mix per $unit"
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(150.dp)
            .semantics { contentDescription = chartDesc },
    ) {
        // The floor of 1 keeps the slot width finite when there are no buckets. The bar is inset
        // 3dp on each side of its slot and is at least 2px wide, and its corner radius never
        // exceeds half the bar width.
        val n = trend.buckets.size.coerceAtLeast(1)
        val slot = size.width / n
        val barW = (slot - 6.dp.toPx()).coerceAtLeast(2f)
        val radius = kotlin.math.min(4.dp.toPx(), barW / 2)
        trend.buckets.forEachIndexed { i, b ->
            var y = size.height
            listOf(Mood.BAD, Mood.FLAT, Mood.OK, Mood.GREAT).forEach { m ->
                val days = b.counts[m] ?: 0
                // For example, with b.days of 7, a count of 2 and a height of 150dp, the segment
                // is about 42.9dp tall.
                val h = days.toFloat() / b.days * size.height
                // Written as a negated comparison so that NaN, which comes from 0 days out of 0,
                // is skipped along with zero heights.
                if (!(h > 0f)) return@forEach
                // The running top moves up by each segment, so the next mood stacks above it. Each
                // segment is drawn 1dp shorter, with a floor of 1px, which leaves a thin gap
                // between segments.
                y -= h
                drawRoundRect(
                    color = c.mood(m),
                    topLeft = Offset(i * slot + 3.dp.toPx(), y),
                    size = androidx.compose.ui.geometry.Size(barW, (h - 1.dp.toPx()).coerceAtLeast(1f)),
                    cornerRadius = CornerRadius(radius, radius),
                )
            }
        }
    }
}
