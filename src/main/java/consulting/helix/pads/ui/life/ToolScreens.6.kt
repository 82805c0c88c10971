package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import consulting.helix.pads.data.db.SeasonReviewEntity
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.SeasonReview
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.ConfirmDialog
import consulting.helix.pads.ui.components.DangerButton
import consulting.helix.pads.ui.components.PadsTextField
import consulting.helix.pads.ui.components.PrimaryButton
import consulting.helix.pads.ui.components.SectionLabel
import consulting.helix.pads.ui.components.TalkButton
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import kotlinx.coroutines.launch

/**
 * Season review editor: a new review when [id] is 0, otherwise the stored review with that id.
 */
@Composable
fun ReviewScreen(id: Long, actions: AppActions) {
    val container = appContainer()
    val scope = rememberCoroutineScope()
    val c = PadsTheme.colors
    // rememberSaveable: the loaded flag and the typed text survive configuration changes.
    val loaded = rememberSaveable { mutableStateOf(id == 0L) }
    val wentWell = rememberSaveable { mutableStateOf("") }
    val learned = rememberSaveable { mutableStateOf("") }
    val carry = rememberSaveable { mutableStateOf("") }
    val setDown = rememberSaveable { mutableStateOf("") }
    // Per-area lines kept as one encoded string, decoded on each composition.
    val areaText = rememberSaveable { mutableStateOf("") }
    // Plain remember: after recreation this is null again until the effect refetches it, while the
    // saveable fields keep the typed text.
    val existing = remember { mutableStateOf<SeasonReviewEntity?>(null) }
    val saving = remember { mutableStateOf(false) }
    val confirm = remember { mutableStateOf(false) }
    val areaLines = SeasonReview.decodeAreas(areaText.value)

    // This reruns when id changes. If getReview returns null, loaded stays false for a nonzero id,
    // so Save is never enabled.
    LaunchedEffect(id) {
        if (id == 0L) return@LaunchedEffect
        val r = container.tools.getReview(id) ?: return@LaunchedEffect
        existing.value = r
        // Only fill the fields once, so text restored after recreation is not overwritten.
        if (!loaded.value) {
            wentWell.value = r.wentWell
            learned.value = r.learned
            carry.value = r.carryForward
            setDown.value = r.setDown
            areaText.value = r.areaLines
            loaded.value = true
        }
    }

    // A stored review keeps its own label. A new one is labelled from today's date on each
    // composition.
    val label = existing.value?.label ?: SeasonReview.label(LocalDays.today())
    // Whitespace-only answers do not count, so a review of only blank fields cannot be saved.
    val hasText = listOf(wentWell.value, learned.value, carry.value, setDown.value).any(String::isNotBlank) ||
        areaLines.values.any(String::isNotBlank)

    Column(Modifier.fillMaxSize()) {
        TopBar(label, actions.back) { TalkButton { actions.talk(null, null) } }
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Space.s4)
                .padding(bottom = Space.s6),
            verticalArrangement = Arrangement.spacedBy(Space.s3)
        ) {
            Text("Answer as much or as little as you like.", color = c.inkMuted, style = MaterialTheme.typography.bodyLarge)
            PadsTextField(wentWell.value, { wentWell.value = it }, "What went well", singleLine = false, maxLength = 800, minLines = 2)
            PadsTextField(learned.value, { learned.value = it }, "What I learned", singleLine = false, maxLength = 800, minLines = 2)
            PadsTextField(carry.value, { carry.value = it }, "What to carry forward", singleLine = false, maxLength = 800, minLines = 2)
            PadsTextField(setDown.value, { setDown.value = it }, "What to set down", singleLine = false, maxLength = 800, minLines = 2)
            SectionLabel("A line for each area (optional)")
            // Each edit rebuilds the whole map with only this area replaced and re-encodes it, so
            // the other areas' lines are kept.
            LifeArea.entries.forEach { a ->
                PadsTextField(
                    areaLines[a].orEmpty(),
                    { areaText.value = SeasonReview.encodeAreas(areaLines + (a to it)) },
                    a.title,
                    hint = a.summary,
                    maxLength = 240
                )
            }
            // Save stays off until the stored review has loaded. For an existing id, existing must
            // be set too, or the save would go out with id 0.
            PrimaryButton(
                "Save",
                {
                    scope.launch {
                        // While the save runs, Save is disabled, so a second tap cannot start
                        // another save.
                        saving.value = true
                        // 0 when nothing is stored yet; otherwise the stored review's id, so it is
                        // updated in place.
                        container.saveSeasonReview(
                            existing.value?.id ?: 0L,
                            label,
                            wentWell.value,
                            learned.value,
                            carry.value,
                            setDown.value,
                            areaLines
                        )
                        saving.value = false
                        actions.back()
                    }
                },
                Modifier.fillMaxWidth(),
                enabled = loaded.value && hasText && !saving.value && (id == 0L || existing.value != null)
            )
            if (existing.value != null) {
                DangerButton("Delete this review", { confirm.value = true }, enabled = true)
            }
        }
    }

    if (confirm.value) {
        // The dialog only shows while a stored review is present; with existing null nothing is
        // drawn.
        existing.value?.let { r ->
            ConfirmDialog(
                title = "Delete this review?",
                body = "\"${r.label}\" will be removed from this phone.",
                confirm = "Delete",
                onConfirm = {
                    confirm.value = false
                    scope.launch {
                        // The dialog is already closed before the delete starts, so it cannot be
                        // confirmed twice.
                        container.deleteSeasonReview(r)
                        actions.back()
                    }
                },
                onDismiss = { confirm.value = false }
            )
        }
    }
}
