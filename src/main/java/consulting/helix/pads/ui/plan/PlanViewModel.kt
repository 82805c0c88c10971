/*
 * Holds the tasks and weights from c.plan as UI state flows, and runs toggles in viewModelScope.
 */
package consulting.helix.pads.ui.plan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.TaskEntity
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PlanViewModel(private val c: AppContainer) : ViewModel() {

    /**
     * Keeps its upstream subscription for 5 seconds after the last collector leaves, and holds an
     * empty list until data arrives.
     */
    val tasks = c.plan.tasks.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val weights = c.plan.weights.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * The launched job is cancelled if the view model is cleared.
     */
    fun toggle(t: TaskEntity) = viewModelScope.launch { c.plan.toggleDone(t) }
}
