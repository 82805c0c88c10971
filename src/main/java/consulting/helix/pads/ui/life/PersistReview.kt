/*
 * Saves a season review from the form's current state values, then shows a confirmation and goes
 * back; the state holders here are only read, never written.
 */
package consulting.helix.pads.ui.life

import androidx.compose.runtime.MutableState
import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.SeasonReviewEntity
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.ui.AppActions

suspend fun persistReview(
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
    // Because this call suspends until saving returns, the toast and back navigation follow only a
    // save that completed without throwing.
    container.tools.saveReview(
        existing.value,
        label,
        wentWell.value,
        learned.value,
        carry.value,
        setDown.value,
        areaLines,
    )
    actions.toast("Saved privately")
    actions.back()
}
