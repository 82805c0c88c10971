package consulting.helix.pads.ui.life

import androidx.compose.runtime.MutableState
import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.SeasonReviewEntity
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.SeasonReview
import consulting.helix.pads.ui.AppActions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Small helpers that read and write the review screen's state slots and the callbacks that save
// or delete a season review.

private fun reviewLoaded(loaded: MutableState<Boolean>) = loaded.value
private fun setReviewLoaded(loaded: MutableState<Boolean>, value: Boolean) { loaded.value = value }
/**
 * Readers marked internal can be used elsewhere in the module, but every setter is private, so
 * only this file writes these slots.
 */
internal fun reviewWentWell(wentWell: MutableState<String>) = wentWell.value
private fun setReviewWentWell(wentWell: MutableState<String>, value: String) { wentWell.value = value }
internal fun reviewLearned(learned: MutableState<String>) = learned.value
private fun setReviewLearned(learned: MutableState<String>, value: String) { learned.value = value }
internal fun reviewCarry(carry: MutableState<String>) = carry.value
private fun setReviewCarry(carry: MutableState<String>, value: String) { carry.value = value }
internal fun reviewSetDown(setDown: MutableState<String>) = setDown.value
private fun setReviewSetDown(setDown: MutableState<String>, value: String) { setDown.value = value }
private fun reviewAreaText(areaText: MutableState<String>) = areaText.value
private fun setReviewAreaText(areaText: MutableState<String>, value: String) { areaText.value = value }
internal fun reviewExisting(existing: MutableState<SeasonReviewEntity?>) = existing.value
private fun setReviewExisting(existing: MutableState<SeasonReviewEntity?>, value: SeasonReviewEntity?) { existing.value = value }
private fun reviewSaving(saving: MutableState<Boolean>) = saving.value
private fun setReviewSaving(saving: MutableState<Boolean>, value: Boolean) { saving.value = value }
private fun reviewConfirm(confirm: MutableState<Boolean>) = confirm.value
private fun setReviewConfirm(confirm: MutableState<Boolean>, value: Boolean) { confirm.value = value }
private fun onAreaValueChanged(
    areaLines: Map<LifeArea, String>,
    a: LifeArea,
    areaText: MutableState<String>,
    v: String,
) {
    // The map is copied, so the caller's areaLines stays unchanged. Only area a gets the new
    // value, and the whole map is re-encoded into the single areaText slot.
    val next = areaLines.toMutableMap().also { it[a] = v }
    setReviewAreaText(areaText, SeasonReview.encodeDraft(next))
}
private fun onSaveClicked(
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    container: AppContainer,
    label: String,
    areaLines: Map<LifeArea, String>,
    actions: AppActions,
    existing: MutableState<SeasonReviewEntity?>,
    wentWell: MutableState<String>,
    learned: MutableState<String>,
    carry: MutableState<String>,
    setDown: MutableState<String>,
) {
    // The saving flag is raised before the launch, so it is already true when the coroutine
    // starts.
    setReviewSaving(saving, true)
    // The save runs in the caller's scope and stops if that scope is cancelled.
    scope.launch {
        saveReviewDraft(container, label, areaLines, actions, existing, wentWell, learned, carry, setDown)
    }
}
private fun onDeleteConfirmed(
    scope: CoroutineScope,
    confirm: MutableState<Boolean>,
    container: AppContainer,
    r: SeasonReviewEntity,
    actions: AppActions,
) {
    // The dialog is closed first, so it does not stay open while the delete runs.
    setReviewConfirm(confirm, false)
    scope.launch { deleteReview(container, r, actions) }
}
