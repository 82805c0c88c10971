/*
 * Adds one lazy-list item showing TodaysThreeCard, fed with the current tasks and anchors, with
 * its callbacks routed to HomeViewModel, AppActions and the picking flag.
 */
package consulting.helix.pads.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import consulting.helix.pads.data.db.AnchorEntity
import consulting.helix.pads.data.db.TaskEntity
import consulting.helix.pads.ui.AppActions

internal fun LazyListScope.TodaysThreeItem(
    vm: HomeViewModel,
    actions: AppActions,
    three: State<List<TaskEntity>>,
    picking: MutableState<Boolean>,
    anchors: State<List<AnchorEntity>>,
) {
    // The state values are read inside the item, so only this item recomposes when the tasks or
    // anchors change.
    item {
        TodaysThreeCard(
            tasks = three.value,
            onToggle = remember(vm) { { t -> vm.toggleDone(t) } },
            onRemove = remember(vm) { vm::unpin },
            onAddPick = remember { { picking.value = true } },
            // Anchors whose text isn't already one of today's three (case-insensitive)
            anchorSuggestions = anchors.value.map { it.text }
                .filter { a -> three.value.none { it.title.equals(a, ignoreCase = true) } },
            onAddAnchor = remember(vm, actions) {
                { given: String ->
                    vm.addFromAnchor(given) { actions.toast("Three is plenty. Remove one first.") }
                }
            },
        )
    }
}
