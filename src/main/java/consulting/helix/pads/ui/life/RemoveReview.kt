/*
 * Deletes a season review, then confirms with a toast and navigates back, both only after the
 * delete call returns.
 */
package consulting.helix.pads.ui.life

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.SeasonReviewEntity
import consulting.helix.pads.ui.AppActions

suspend fun removeReview(
    container: AppContainer,
    review: SeasonReviewEntity,
    actions: AppActions,
) {
    container.tools.deleteReview(review)
    actions.toast("Deleted")
    actions.back()
}
